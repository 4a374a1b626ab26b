-- Stand-in schema for "Закрытие дня" (PCdccMain) (package ru.dorrara.fxpdoc.cdcc): what its first
-- form reads when it opens: EditCdccController, the actions of the end of day PVEod. Tables carry
-- the columns of the entities' @Column lists and of the given SQL. Re-runnable.

-- V_EOD (PVEod) - actions of closing and opening the day; its base tables are not in the code, so a table
CREATE TABLE IF NOT EXISTS V_EOD (
    IEOAID               NUMBER(4),
    IEOAPRIO             NUMBER(4),
    CEOADEFINT           VARCHAR2(100),
    CEOADISP             VARCHAR2(1),
    CEOANAME             VARCHAR2(250),
    CEOAPARTLY           VARCHAR2(1),
    CEOADYNAMIC          VARCHAR2(1),
    CEOASTAT_B           CLOB,
    CEOASTAT_V           CLOB,
    CEOASTAT_S           CLOB,
    CEOASTAT_T           CLOB,
    CEOASTAT_D           CLOB,
    IEOARIGHTMAKE        NUMBER(38),
    IEOARIGHTROLL        NUMBER(38)
);

-- CDCC: what the day-closing form asks of the operating day (ODB_DAY) for a chosen date.
DELIMITER $$

CREATE OR REPLACE PACKAGE CDCC AS
    FUNCTION Prev_Date (pDate DATE) RETURN DATE;
    FUNCTION Next_Date (pDate DATE) RETURN DATE;
    FUNCTION Is_WorkDay (pDate DATE) RETURN INT;
    FUNCTION Lock_Handle (pDate DATE) RETURN VARCHAR2;
    FUNCTION Exec_Dynamic RETURN INT;
    PROCEDURE Open_Day (pActionDate DATE, pPrevDate DATE);
    PROCEDURE Close_Day (pActionDate DATE, pNextDate DATE);
END;
$$

CREATE OR REPLACE PACKAGE BODY CDCC AS
    -- The operating day before the date; the day before it where none is kept.
    FUNCTION Prev_Date (pDate DATE) RETURN DATE AS
        d DATE;
    BEGIN
        SELECT MAX (DODBDAY) INTO d FROM ODB_DAY WHERE DODBDAY < DATE (pDate);
        RETURN NVL (d, DATE (pDate) - INTERVAL 1 DAY);
    END;

    -- The operating day after the date; the day after it where none is kept yet.
    FUNCTION Next_Date (pDate DATE) RETURN DATE AS
        d DATE;
    BEGIN
        SELECT MIN (DODBDAY) INTO d FROM ODB_DAY WHERE DODBDAY > DATE (pDate);
        RETURN NVL (d, DATE (pDate) + INTERVAL 1 DAY);
    END;

    -- 1 where the date is a kept operating day, else 0.
    FUNCTION Is_WorkDay (pDate DATE) RETURN INT AS
        n INT;
    BEGIN
        SELECT COUNT(*) INTO n FROM ODB_DAY WHERE DODBDAY = DATE (pDate);
        RETURN CASE WHEN n > 0 THEN 1 ELSE 0 END;
    END;

    -- The name of the lock the closing of the date takes (per branch and day).
    FUNCTION Lock_Handle (pDate DATE) RETURN VARCHAR2 AS
    BEGIN
        RETURN 'CDCC.' || NVL (XXI_CONTEXT.Get_IDSmr (), '*') || '.' || TO_CHAR (pDate, 'YYYYMMDD');
    END;

    -- The number of shown actions whose status is computed anew (dynamic ones).
    FUNCTION Exec_Dynamic RETURN INT AS
        n INT;
    BEGIN
        SELECT COUNT(*) INTO n FROM V_EOD WHERE CEOADISP = 'Y' AND CEOADYNAMIC = 'Y';
        RETURN n;
    END;

    -- Opens again the closed operating day before the current one (ok 1). The form must stand on
    -- the current operating day, and the day before it must be closed; else ok 0 and why.
    PROCEDURE Open_Day (pActionDate DATE, pPrevDate DATE) AS
        vErr VARCHAR2(500);
    BEGIN
        IF pActionDate IS NULL OR DATE (pActionDate) <> UTIL."Current_Date" () THEN
            vErr := CONCAT ('Открыть предыдущий день можно только из текущего операционного дня ', DATE_FORMAT (UTIL."Current_Date" (), '%d.%m.%Y'));
        ELSIF NOT EXISTS (SELECT 1 FROM ODB_DAY WHERE DODBDAY = DATE (pPrevDate) AND CODBSTATE = 'C') THEN
            vErr := CONCAT ('День ', DATE_FORMAT (pPrevDate, '%d.%m.%Y'), ' не закрыт');
        ELSE
            UPDATE ODB_DAY SET CODBSTATE = 'O' WHERE DODBDAY = DATE (pPrevDate);
            COMMIT;
        END IF;
        SELECT CASE WHEN vErr IS NULL THEN 1 ELSE 0 END AS ok, vErr AS ErrorMessage FROM DUAL;
    END;

    -- Closes the current operating day and opens the next one (kept already or made, ok 1); the
    -- documents of the day not posted yet move to the next day (the user agreed to it, UNSETTLED_TRN).
    -- The form must stand on the current operating day; else ok 0 and why.
    PROCEDURE Close_Day (pActionDate DATE, pNextDate DATE) AS
        vErr VARCHAR2(500);
    BEGIN
        IF pActionDate IS NULL OR DATE (pActionDate) <> UTIL."Current_Date" () THEN
            vErr := CONCAT ('Закрыть можно только текущий операционный день ', DATE_FORMAT (UTIL."Current_Date" (), '%d.%m.%Y'));
        ELSE
            UPDATE ODB_DAY SET CODBSTATE = 'C' WHERE DODBDAY = DATE (pActionDate);
            INSERT INTO ODB_DAY (DODBDAY, CODBSTATE) SELECT DATE (pNextDate), 'O' FROM DUAL
                WHERE NOT EXISTS (SELECT 1 FROM ODB_DAY WHERE DODBDAY = DATE (pNextDate));
            UPDATE ODB_DAY SET CODBSTATE = 'O' WHERE DODBDAY = DATE (pNextDate);
            UPDATE V_XPDOC SET DTRNCREATE = DATE (pNextDate) WHERE DTRNTRAN_T IS NULL AND DTRNCREATE <= DATE (pActionDate);
            COMMIT;
        END IF;
        SELECT CASE WHEN vErr IS NULL THEN 1 ELSE 0 END AS ok, vErr AS ErrorMessage FROM DUAL;
    END;
END;
$$

DELIMITER ;

-- EOD_ACC_TMP (PEodAccTmp): accounts with meaningless rests left at the closing of a day; none ship
CREATE TABLE IF NOT EXISTS EOD_ACC_TMP (
    CACC   VARCHAR2(25) NOT NULL,
    CCCY   VARCHAR2(3) NOT NULL,
    DDATE  DATE
);

-- EOD_ACTIVE_ACTION: the actions of the end of day being run now (by a session); none ship
CREATE TABLE IF NOT EXISTS EOD_ACTIVE_ACTION (
    IEOAID     NUMBER(4) NOT NULL,
    ISESSION   NUMBER(38) NOT NULL,
    DSTART     DATE
);

DELIMITER $$

-- EODG: the end of day's state; CheckActiveActions: whether some action of it runs now (the
-- day-changing buttons of the form ask it through SYS.DIUTIL.bool_to_int).
CREATE OR REPLACE PACKAGE EODG AS
    FUNCTION CheckActiveActions RETURN INT;
END;
$$

CREATE OR REPLACE PACKAGE BODY EODG AS
    FUNCTION CheckActiveActions RETURN INT AS
        n INT;
    BEGIN
        SELECT COUNT(*) INTO n FROM EOD_ACTIVE_ACTION;
        RETURN CASE WHEN n > 0 THEN 1 ELSE 0 END;
    END;
END;
$$

DELIMITER ;

-- For the given macro that calls it without parentheses (EODG.CheckActiveActions).
CREATE OR REPLACE VIEW EODG AS
    SELECT EODG.CheckActiveActions () AS CheckActiveActions FROM DUAL;

-- EOA_ALL_ACT: every action the end of day knows; EOA: those in the day-closing list, in the
-- order they run (IEOAPRIO 1, 2, …), run (IEOAFLAG 1) and shown (CEOADISP Y) or not
-- (ViewEoaController, PEoa, PEoaLov). None ship.
CREATE TABLE IF NOT EXISTS EOA_ALL_ACT (
    IEOAID      NUMBER(4) NOT NULL PRIMARY KEY,
    CEOADEFINT  VARCHAR2(100),
    CEOANAME    VARCHAR2(250),
    CEOADYNAMIC VARCHAR2(1)
);
CREATE TABLE IF NOT EXISTS EOA (
    IEOAID      NUMBER(4) NOT NULL PRIMARY KEY,
    IEOAPRIO    NUMBER(4) NOT NULL,
    IEOAFLAG    NUMBER(1),
    CEOADISP    VARCHAR2(1),
    CEOANAME    VARCHAR2(250),
    CEOADEFINT  VARCHAR2(100),
    CEOADYNAMIC VARCHAR2(1)
);

DELIMITER $$

-- EOA_LIST: changes of the day-closing list (plsql/ViewEoaController.xml "PEoa.*"); each gives
-- back Prio, the place of the row the list should stand on after it.
CREATE OR REPLACE PACKAGE EOA_LIST AS
    PROCEDURE Ins (pId NUMBER, pPrio NUMBER);
    PROCEDURE Del (pId NUMBER);
    PROCEDURE Upd (pId NUMBER, pFlag NUMBER, pDisp VARCHAR2);
    PROCEDURE Move (pId NUMBER, pNewPrio NUMBER);
END;
$$

CREATE OR REPLACE PACKAGE BODY EOA_LIST AS
    -- Puts the known action at the place given (the rows from there on move down one), at the
    -- end where none is given; it is run and shown.
    PROCEDURE Ins (pId NUMBER, pPrio NUMBER) AS
        vPrio NUMBER(4);
    BEGIN
        SELECT NVL (pPrio, NVL (MAX (IEOAPRIO), 0) + 1) INTO vPrio FROM EOA;
        UPDATE EOA SET IEOAPRIO = IEOAPRIO + 1 WHERE IEOAPRIO >= vPrio ORDER BY IEOAPRIO DESC;
        INSERT INTO EOA (IEOAID, IEOAPRIO, IEOAFLAG, CEOADISP, CEOANAME, CEOADEFINT, CEOADYNAMIC)
            SELECT IEOAID, vPrio, 1, 'Y', CEOANAME, CEOADEFINT, CEOADYNAMIC FROM EOA_ALL_ACT WHERE IEOAID = pId;
        COMMIT;
        SELECT vPrio AS Prio FROM DUAL;
    END;

    -- Takes the action out of the list; the rows after it move up one.
    PROCEDURE Del (pId NUMBER) AS
        vPrio NUMBER(4);
    BEGIN
        SELECT MAX (IEOAPRIO) INTO vPrio FROM EOA WHERE IEOAID = pId;
        DELETE FROM EOA WHERE IEOAID = pId;
        UPDATE EOA SET IEOAPRIO = IEOAPRIO - 1 WHERE IEOAPRIO > vPrio ORDER BY IEOAPRIO;
        COMMIT;
        SELECT LEAST (vPrio, (SELECT NVL (MAX (IEOAPRIO), 0) FROM EOA)) AS Prio FROM DUAL;
    END;

    -- Whether the action is run and shown.
    PROCEDURE Upd (pId NUMBER, pFlag NUMBER, pDisp VARCHAR2) AS
    BEGIN
        UPDATE EOA SET IEOAFLAG = pFlag, CEOADISP = pDisp WHERE IEOAID = pId;
        COMMIT;
        SELECT IEOAPRIO AS Prio FROM EOA WHERE IEOAID = pId;
    END;

    -- Moves the action to the place given (the end where none is given); the rows between shift.
    PROCEDURE Move (pId NUMBER, pNewPrio NUMBER) AS
        vOld NUMBER(4);
        vNew NUMBER(4);
    BEGIN
        SELECT MAX (IEOAPRIO) INTO vOld FROM EOA WHERE IEOAID = pId;
        SELECT NVL (pNewPrio, MAX (IEOAPRIO)) INTO vNew FROM EOA;
        UPDATE EOA SET IEOAPRIO = 0 WHERE IEOAID = pId;
        IF vNew < vOld THEN
            UPDATE EOA SET IEOAPRIO = IEOAPRIO + 1 WHERE IEOAPRIO >= vNew AND IEOAPRIO < vOld ORDER BY IEOAPRIO DESC;
        ELSE
            UPDATE EOA SET IEOAPRIO = IEOAPRIO - 1 WHERE IEOAPRIO > vOld AND IEOAPRIO <= vNew ORDER BY IEOAPRIO;
        END IF;
        UPDATE EOA SET IEOAPRIO = vNew WHERE IEOAID = pId;
        COMMIT;
        SELECT vNew AS Prio FROM DUAL;
    END;
END;
$$

DELIMITER ;

-- EOD_LOG / EODD_LOG: what the day's actions logged (by action, day, chapter; EODD_LOG by the
-- action's definition), a level (E, W, I) a message (ViewEodLogController). None ship.
CREATE TABLE IF NOT EXISTS EOD_LOG (
    IEODID      NUMBER(4) NOT NULL,
    DEODDATE    DATE NOT NULL,
    CEODCHAPTER VARCHAR2(1),
    CLEVEL      VARCHAR2(1),
    APP_ID      VARCHAR2(35),
    CMESSAGE    VARCHAR2(2000)
);
CREATE TABLE IF NOT EXISTS EODD_LOG (
    IEODID      NUMBER(4) NOT NULL,
    DEODDATE    DATE NOT NULL,
    CEODDEFINT  VARCHAR2(100),
    CEODCHAPTER VARCHAR2(1),
    CLEVEL      VARCHAR2(1),
    APP_ID      VARCHAR2(35),
    CMESSAGE    VARCHAR2(2000)
);

DELIMITER $$

-- EOD_BATCH.GET_EOD_DATE: the day the end of day is done for, the current operating day;
-- IDOC_RESERVE.LastDay: the last day reserves were made for before a date, the end of the month
-- before it (the day-closing preferences' macro RESERVE_LAST_DAY).
-- EOD_BATCH.ForAccGrp: the accounts an action's chapter can be run or undone for (the accounts of
-- the session's branch open on the operating day), a JSON array of objects {cAcc, cCur}: the given
-- 'SELECT cAcc, cCur FROM TABLE (EOD_BATCH.ForAccGrp)' of cdcc's run for an account group.
CREATE OR REPLACE PACKAGE EOD_BATCH AS
    FUNCTION GET_EOD_DATE RETURN DATE;
    FUNCTION ForAccGrp RETURN LONGTEXT;
END;
$$

CREATE OR REPLACE PACKAGE BODY EOD_BATCH AS
    FUNCTION GET_EOD_DATE RETURN DATE AS
    BEGIN
        RETURN UTIL."Current_Date" ();
    END;

    FUNCTION ForAccGrp RETURN LONGTEXT AS
        vList LONGTEXT;
    BEGIN
        SELECT JSON_ARRAYAGG (JSON_OBJECT ('cAcc', CACCACC, 'cCur', CACCCUR)) INTO vList FROM XACC
         WHERE IDSMR = NVL (XXI_CONTEXT.Get_IDSmr (), IDSMR) AND NVL (DACCOPEN, GET_EOD_DATE ()) <= GET_EOD_DATE ()
           AND NVL (DACCCLOSE, GET_EOD_DATE ()) >= GET_EOD_DATE ();
        RETURN NVL (vList, '[]');
    END;
END;
$$

CREATE OR REPLACE PACKAGE IDOC_RESERVE AS
    FUNCTION LastDay (pDate DATE) RETURN DATE;
END;
$$

CREATE OR REPLACE PACKAGE BODY IDOC_RESERVE AS
    FUNCTION LastDay (pDate DATE) RETURN DATE AS
    BEGIN
        RETURN LAST_DAY (pDate - INTERVAL 1 MONTH);
    END;
END;
$$

DELIMITER ;

-- AU_EOD (PAuEod): the audit of the end of day, a row each time an action's chapter is run or
-- undone (EOD_RUN, the "Аудит закрытия дня" list, the status cells' tooltip AUDIT_INFO).
CREATE TABLE IF NOT EXISTS AU_EOD (
    IDSMR          VARCHAR2(3) NOT NULL,
    IEODID         NUMBER(4),
    DEODDATE       DATE,
    CEODCHAPTER    VARCHAR2(1) NOT NULL,
    CAUDOPERATION  VARCHAR2(1),
    DAUDDATE       DATETIME,
    CAUDUSER       VARCHAR2(32),
    IEODNUM        NUMBER(12),
    CAUDPROGRAM    VARCHAR2(64),
    CAUDMACHINE    VARCHAR2(64),
    CAUDIP_ADDRESS VARCHAR2(30),
    IAUDSESSION    NUMBER(38),
    CEODOWNER      VARCHAR2(30),
    CEODDEFINT     VARCHAR2(100)
);

DELIMITER $$

-- EOD_RUN: running (pForward 1) or undoing (0) one action of the day-closing list for the
-- current operating day (plsql/EditCdccController.xml "Close_Day_Cdcc", "Open_Day_Cdcc", the
-- "…_Chapter" ones for the chapter pChapter alone): each chapter it has (a status cell not null)
-- becomes done (X) or not done (x), with an AU_EOD row and a line of its log. Refused (ok 0, ErrorMessage) for another day, or without the action's right
-- (IEOARIGHTMAKE to run, IEOARIGHTROLL to undo) where it names one.
-- Run_All ("Close_Day_Cdcc_Cascade", "Open_Day_Cdcc_Cascade"): every shown action (CEOADISP 'Y') for
-- each closed day from pFrom to pTo (the form's day to the last closed one), run by priority day
-- after day, or undone in the reverse order from the last day back; refused where a day of the range
-- is not closed or an action's right is missing (nothing done then).
-- Recalc ("RECALC", after the account group RCA is chosen): each shown dynamic action's chapters done
-- anew for the current operating day over the group's accounts: one audit row an account under
-- CTABLE 'EOD_DYNAMIC', ID_NUM '<action>/<yyyymmdd>/<chapter>' (what the step's log lists), the
-- chapter's status 'X<accounts>'; the group is used up.
CREATE OR REPLACE PACKAGE EOD_RUN AS
    PROCEDURE Run_Action (pDate DATE, pId NUMBER, pForward INT, pChapter VARCHAR2);
    PROCEDURE Run_All (pFrom DATE, pTo DATE, pForward INT);
    PROCEDURE Recalc (pDate DATE);
    PROCEDURE Fill_AccGrp (pDate DATE, pId NUMBER, pForward INT);
END;
$$

CREATE OR REPLACE PACKAGE BODY EOD_RUN AS
    -- The error where the user lacks the right the action names for the direction, else NULL.
    FUNCTION Right_Error (pId NUMBER, pForward INT) RETURN VARCHAR2 AS
        vRight NUMBER(38);
        vName VARCHAR2(250);
    BEGIN
        SELECT MAX (CASE WHEN pForward = 1 THEN IEOARIGHTMAKE ELSE IEOARIGHTROLL END), MAX (CEOANAME)
          INTO vRight, vName FROM V_EOD WHERE IEOAID = pId;
        IF vRight IS NOT NULL AND ODB_ACCESS_1.Is_Action (vRight) = 0 THEN
            RETURN CONCAT ('Нет права ', vRight, ' на процедуру «', vName, '»');
        END IF;
        RETURN NULL;
    END;

    -- The action's chapters done or undone for the day, audited and logged (no checks, no commit).
    PROCEDURE Do_Action (pDate DATE, pId NUMBER, pForward INT, pChapter VARCHAR2) AS
        vDef VARCHAR2(100);
        vName VARCHAR2(250);
        vSt VARCHAR2(1) := CASE WHEN pForward = 1 THEN 'X' ELSE 'x' END;
    BEGIN
        SELECT MAX (CEOADEFINT), MAX (CEOANAME) INTO vDef, vName FROM V_EOD WHERE IEOAID = pId;
        INSERT INTO AU_EOD (IDSMR, IEODID, DEODDATE, CEODCHAPTER, CAUDOPERATION, DAUDDATE, CAUDUSER, CAUDMACHINE, IAUDSESSION, CEODDEFINT)
            SELECT NVL (XXI_CONTEXT.Get_IDSmr (), '1'), pId, DATE (pDate), c.ch, CASE WHEN pForward = 1 THEN 'I' ELSE 'D' END,
                   SYSDATE, UTIL.User_Name (), SUBSTRING_INDEX (USER (), '@', -1), CONNECTION_ID (), vDef
              FROM V_EOD e JOIN (SELECT 'B' AS ch FROM DUAL UNION ALL SELECT 'V' FROM DUAL UNION ALL SELECT 'S' FROM DUAL
                                 UNION ALL SELECT 'T' FROM DUAL UNION ALL SELECT 'D' FROM DUAL) c
                ON (c.ch = 'B' AND e.CEOASTAT_B IS NOT NULL) OR (c.ch = 'V' AND e.CEOASTAT_V IS NOT NULL) OR (c.ch = 'S' AND e.CEOASTAT_S IS NOT NULL)
                OR (c.ch = 'T' AND e.CEOASTAT_T IS NOT NULL) OR (c.ch = 'D' AND e.CEOASTAT_D IS NOT NULL)
             WHERE e.IEOAID = pId AND c.ch = NVL (pChapter, c.ch);
        UPDATE V_EOD SET CEOASTAT_B = CASE WHEN NVL (pChapter, 'B') = 'B' THEN NVL2 (CEOASTAT_B, vSt, NULL) ELSE CEOASTAT_B END,
               CEOASTAT_V = CASE WHEN NVL (pChapter, 'V') = 'V' THEN NVL2 (CEOASTAT_V, vSt, NULL) ELSE CEOASTAT_V END,
               CEOASTAT_S = CASE WHEN NVL (pChapter, 'S') = 'S' THEN NVL2 (CEOASTAT_S, vSt, NULL) ELSE CEOASTAT_S END,
               CEOASTAT_T = CASE WHEN NVL (pChapter, 'T') = 'T' THEN NVL2 (CEOASTAT_T, vSt, NULL) ELSE CEOASTAT_T END,
               CEOASTAT_D = CASE WHEN NVL (pChapter, 'D') = 'D' THEN NVL2 (CEOASTAT_D, vSt, NULL) ELSE CEOASTAT_D END
         WHERE IEOAID = pId;
        INSERT INTO EODD_LOG (IEODID, DEODDATE, CEODDEFINT, CLEVEL, APP_ID, CMESSAGE)
            VALUES (pId, DATE (pDate), vDef, 'I', 'CDCC', CONCAT (CASE WHEN pForward = 1 THEN 'Выполнено: ' ELSE 'Отменено: ' END, vName, CASE WHEN pChapter IS NOT NULL THEN CONCAT (', раздел ', pChapter) END));
    END;

    PROCEDURE Run_Action (pDate DATE, pId NUMBER, pForward INT, pChapter VARCHAR2) AS
        vErr VARCHAR2(500);
    BEGIN
        IF DATE (pDate) <> UTIL."Current_Date" () THEN
            vErr := CONCAT ('Процедуры выполняются только за текущий операционный день ', DATE_FORMAT (UTIL."Current_Date" (), '%d.%m.%Y'));
        ELSE
            vErr := Right_Error (pId, pForward);
        END IF;
        IF vErr IS NULL THEN
            Do_Action (pDate, pId, pForward, pChapter);
            COMMIT;
        END IF;
        SELECT CASE WHEN vErr IS NULL THEN 1 ELSE 0 END AS ok, vErr AS ErrorMessage FROM DUAL;
    END;

    PROCEDURE Run_All (pFrom DATE, pTo DATE, pForward INT) AS
        vErr VARCHAR2(500);
        vDay DATE;
    BEGIN
        IF pFrom IS NULL OR pTo IS NULL OR DATE (pFrom) > DATE (pTo) OR EXISTS (SELECT 1 FROM ODB_DAY
                WHERE DODBDAY BETWEEN DATE (pFrom) AND DATE (pTo) AND CODBSTATE <> 'C') THEN
            vErr := CONCAT ('Все процедуры выполняются и отменяются только за закрытые дни, по ', DATE_FORMAT (CLSDAY.Closed_Date (), '%d.%m.%Y'));
        END IF;
        FOR a IN (SELECT IEOAID FROM V_EOD WHERE CEOADISP = 'Y') LOOP
            IF vErr IS NULL THEN vErr := Right_Error (a.IEOAID, pForward); END IF;
        END LOOP;
        IF vErr IS NULL THEN
            FOR d IN (SELECT DODBDAY FROM ODB_DAY WHERE DODBDAY BETWEEN DATE (pFrom) AND DATE (pTo)
                       ORDER BY CASE WHEN pForward = 1 THEN DODBDAY END, DODBDAY DESC) LOOP
                FOR a IN (SELECT IEOAID FROM V_EOD WHERE CEOADISP = 'Y'
                           ORDER BY CASE WHEN pForward = 1 THEN IEOAPRIO END, IEOAPRIO DESC) LOOP
                    Do_Action (d.DODBDAY, a.IEOAID, pForward, NULL);
                END LOOP;
            END LOOP;
            COMMIT;
        END IF;
        SELECT CASE WHEN vErr IS NULL THEN 1 ELSE 0 END AS ok, vErr AS ErrorMessage FROM DUAL;
    END;

    -- Before a chapter is run (undone) for an account group ("EOD_BATCH.FillRcaAndSetAccGrpWhere"):
    -- the checks of Run_Action, then the group RCA emptied for the accounts the user chooses among
    -- EOD_BATCH.ForAccGrp; gives ok, ErrorMessage, the action's name and the direction (1 run, 0 undo).
    PROCEDURE Fill_AccGrp (pDate DATE, pId NUMBER, pForward INT) AS
        vErr VARCHAR2(500);
    BEGIN
        IF pDate IS NULL OR DATE (pDate) <> UTIL."Current_Date" () THEN
            vErr := CONCAT ('Процедуры выполняются только за текущий операционный день ', DATE_FORMAT (UTIL."Current_Date" (), '%d.%m.%Y'));
        ELSE
            vErr := Right_Error (pId, pForward);
        END IF;
        IF vErr IS NULL THEN
            DELETE FROM RCA;
            COMMIT;
        END IF;
        SELECT CASE WHEN vErr IS NULL THEN 1 ELSE 0 END AS ok, vErr AS ErrorMessage, MAX (CEOANAME) AS CEOANAME, pForward AS ACTION_FORWARD
          FROM V_EOD WHERE IEOAID = pId;
    END;

    PROCEDURE Recalc (pDate DATE) AS
        vErr VARCHAR2(500);
        vId NUMBER(12);
        vSt VARCHAR2(20);
    BEGIN
        IF pDate IS NULL OR DATE (pDate) <> UTIL."Current_Date" () THEN
            vErr := CONCAT ('Динамика пересчитывается только за текущий операционный день ', DATE_FORMAT (UTIL."Current_Date" (), '%d.%m.%Y'));
        ELSE
            SELECT NVL (MAX (IACTION_ID), 0) INTO vId FROM V_AU_ACTION;
            SELECT CONCAT ('X', COUNT(*)) INTO vSt FROM RCA;
            INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, IAUDSESSION, CTABLE, ID_NUM, ID_ANUM)
                SELECT vId + ROW_NUMBER () OVER (ORDER BY e.IEOAID, c.ch, r.CACCACC), SYSDATE, 'U', UTIL.User_Name (), CONNECTION_ID (), 'EOD_DYNAMIC',
                       CONCAT (e.IEOAID, '/', DATE_FORMAT (pDate, '%Y%m%d'), '/', c.ch), CONCAT (r.CACCACC, '/', r.CACCCUR)
                  FROM V_EOD e JOIN (SELECT 'B' AS ch FROM DUAL UNION ALL SELECT 'V' FROM DUAL UNION ALL SELECT 'S' FROM DUAL
                                     UNION ALL SELECT 'T' FROM DUAL UNION ALL SELECT 'D' FROM DUAL) c
                    ON (c.ch = 'B' AND e.CEOASTAT_B IS NOT NULL) OR (c.ch = 'V' AND e.CEOASTAT_V IS NOT NULL) OR (c.ch = 'S' AND e.CEOASTAT_S IS NOT NULL)
                    OR (c.ch = 'T' AND e.CEOASTAT_T IS NOT NULL) OR (c.ch = 'D' AND e.CEOASTAT_D IS NOT NULL)
                  CROSS JOIN RCA r WHERE e.CEOADISP = 'Y' AND e.CEOADYNAMIC = 'Y';
            UPDATE V_EOD SET CEOASTAT_B = NVL2 (CEOASTAT_B, vSt, NULL), CEOASTAT_V = NVL2 (CEOASTAT_V, vSt, NULL), CEOASTAT_S = NVL2 (CEOASTAT_S, vSt, NULL),
                   CEOASTAT_T = NVL2 (CEOASTAT_T, vSt, NULL), CEOASTAT_D = NVL2 (CEOASTAT_D, vSt, NULL)
             WHERE CEOADISP = 'Y' AND CEOADYNAMIC = 'Y';
            DELETE FROM RCA;
            COMMIT;
        END IF;
        SELECT CASE WHEN vErr IS NULL THEN 1 ELSE 0 END AS ok, vErr AS ErrorMessage FROM DUAL;
    END;
END;
$$

DELIMITER ;

-- AU_ACTION (PEodLogD): the audit trail (auview's V_AU_ACTION) as the dynamic steps' log reads it:
-- a dynamic action's step of a day (and chapter) audits its accounts (ID_ANUM 'account/currency')
-- under CTABLE 'EOD_DYNAMIC' and ID_NUM '<action>/<yyyymmdd>[/<chapter>]' (plsql/ViewEodLogDController.xml).
-- CACC, CCUR: the parts of ID_ANUM, as PEodLogD's columnDefinitions compute them.
CREATE OR REPLACE VIEW AU_ACTION AS
    SELECT v.*, SUBSTR (v.ID_ANUM, 1, INSTR (v.ID_ANUM, '/') - 1) AS CACC, SUBSTR (v.ID_ANUM, INSTR (v.ID_ANUM, '/') + 1) AS CCUR
      FROM V_AU_ACTION v;
