-- Stand-in schema for "Реестр массовых платежей" (PVXtrrMain.showViewVXtrr) (package
-- ru.dorrara.fxpdoc.trrlist): what its first form reads when it opens: ViewVXtrrController (through
-- ActionShowTrrlist), rows of PVXtrr. Tables carry the columns of the entities' @Column lists and
-- of the given SQL. Re-runnable.

-- XTRR, read as V_XTRR (PVXtrr) - registers of mass payments
CREATE TABLE IF NOT EXISTS XTRR (
    ID                   NUMBER(38),
    DTRRREG              DATE,
    DTRRDOC              DATE,
    ITRRBATNUM           NUMBER(4),
    ITRRDOCNUM           NUMBER(16),
    ITRRCUS              NUMBER(12),
    CTRRMFOO             VARCHAR2(9),
    CTRRACCD             VARCHAR2(25),
    CTRRCUR              VARCHAR2(3),
    MTRRSUM              NUMBER(20,2),
    ITRRCNT              NUMBER(38),
    CTRRCLIENT_NAME      VARCHAR2(300),
    CTRRCLIENT_INN       VARCHAR2(12),
    CTRRCLIENT_KPP       VARCHAR2(9),
    CTRRMFOA             VARCHAR2(9),
    CTRRACCA             VARCHAR2(25),
    CTRROWNA             VARCHAR2(300),
    CTRRINNA             VARCHAR2(12),
    CTRRKPPA             VARCHAR2(9),
    CTRRPURP             VARCHAR2(1024),
    CTRRIDOPEN           VARCHAR2(30),
    ITRRPRIORITY         NUMBER(1),
    CTRRSTATE            VARCHAR2(1),
    ITRRBNKID            NUMBER(38),
    CTRNSTATE1           VARCHAR2(1),
    CTRNSTATE2           VARCHAR2(1),
    CTRNSTATE3           VARCHAR2(1),
    CTRNSTATE4           VARCHAR2(1),
    CTRNSTATE5           VARCHAR2(1),
    ITRRNUM              NUMBER(38),
    ITRRANUM             NUMBER(38),
    ITRRNUMANC           NUMBER(38),
    ITRRANUMANC          NUMBER(38),
    CNALFLAG             VARCHAR2(1)
);

-- The tax requisites V_XTRR carries for PVXtrr (read by the register's query)
ALTER TABLE XTRR ADD COLUMN IF NOT EXISTS (
    CDOCINDEX    VARCHAR2(25),
    CCREATSTATUS VARCHAR2(2),
    CBUDCODE     VARCHAR2(20),
    COKATOCODE   VARCHAR2(11),
    CNALPURP     VARCHAR2(2),
    CNALPERIOD   VARCHAR2(10),
    CNALDOCNUM   VARCHAR2(15),
    CNALDOCDATE  VARCHAR2(10),
    CNALTYPE     VARCHAR2(2)
);

-- TRR_DETAIL (PTrrDetail) - the recipients of a register of mass payments (ID_TRR = V_XTRR.ID),
-- with the document paid to each (ITRRNUM, ITRRANUM) once there is one
CREATE TABLE IF NOT EXISTS TRR_DETAIL (
    ID         NUMBER(38) NOT NULL PRIMARY KEY,
    ID_TRR     NUMBER(38) NOT NULL,
    ITRRDOCNUM NUMBER(38),
    MTRRSUMC   NUMBER(20,2),
    CTRRMFOA   VARCHAR2(9),
    CTRRACCA   VARCHAR2(25),
    CTRRINNA   VARCHAR2(12),
    CTRROWNA   VARCHAR2(300),
    CTRRPURP   VARCHAR2(1024),
    ITRRNUM    NUMBER(38),
    ITRRANUM   NUMBER(38)
);

-- The transactions' information (CTTI, trrlist.PTrrCtti/PBnkCtti) of a register of mass payments:
-- TRR_CTTI by the register (ID_TRR; ITRRNUM/ITRRANUM: the payment made for an enrolment by ED108,
-- state 6), BNK$CTTI (settleca.sql) by the bank's document it came with (ID_BNK = V_XTRR.ITRRBNKID)
CREATE TABLE IF NOT EXISTS TRR_CTTI (
    ID_TRR               NUMBER(38) NOT NULL,
    DTRANSACTIONDATE     DATE,
    IPAYERDOCNO          NUMBER(16),
    DPAYERDOCDATE        DATE,
    CPAYER_ACC           VARCHAR2(25),
    CPAYEE_ACC           VARCHAR2(25),
    MTRANSACTIONSUM      NUMBER(20,2),
    CDOCINDEX            VARCHAR2(25),
    COPERATIONID         VARCHAR2(40),
    CTRANSACTIONPURPOSE  VARCHAR2(1024),
    CPAYER_INN           VARCHAR2(12),
    CPAYER_TRADENAME     VARCHAR2(300),
    CPAYER_PERSONALID    VARCHAR2(40),
    CPAYER_PERSONNAME    VARCHAR2(300),
    CPAYER_PERSONADDRESS VARCHAR2(300),
    CPAYEE_INN           VARCHAR2(12),
    CPAYEE_TRADENAME     VARCHAR2(300),
    CPAYEE_PERSONALID    VARCHAR2(40),
    CPAYEE_PERSONNAME    VARCHAR2(300),
    CPAYEE_PERSONADDRESS VARCHAR2(300),
    COWNER_INN           VARCHAR2(12),
    COWNER_TRADENAME     VARCHAR2(300),
    COWNER_PERSONALID    VARCHAR2(40),
    COWNER_PERSONNAME    VARCHAR2(300),
    COWNER_PERSONADDRESS VARCHAR2(300),
    ITRRNUM              NUMBER(38),
    ITRRANUM             NUMBER(38)
);

-- TRR_ATTR_VAL - the attributes (TRN_ATTR_TYPE) of a register of mass payments (V_XTRR.ID); V_TRR_ATTR (trrlist.PVTrrAttr) shows them by name
CREATE TABLE IF NOT EXISTS TRR_ATTR_VAL (
    ID_TRR     NUMBER(38)     NOT NULL,
    ID_ATTR    NUMBER(10)     NOT NULL,
    VALUE_CHAR VARCHAR2(2000),
    PRIMARY KEY (ID_TRR, ID_ATTR)
);
CREATE OR REPLACE VIEW V_TRR_ATTR AS
    SELECT v.ID_TRR, v.ID_ATTR, t.CNAME, v.VALUE_CHAR AS CVALUE
      FROM TRR_ATTR_VAL v JOIN TRN_ATTR_TYPE t ON t.ID = v.ID_ATTR;

-- The states of a register of mass payments (V_XTRR.CTRRSTATE, the lower pane's state list)
INSERT IGNORE INTO ABB (CABBCOL, CABBVAL, CABBNAME) VALUES
    ('trrstate', '0', 'Введен'), ('trrstate', '1', 'Исполнен'), ('trrstate', '2', 'Отвергнут'),
    ('trrstate', '3', 'В картотеке'), ('trrstate', '5', 'Зачисление'), ('trrstate', '6', 'Зачисление по ЕД108');
-- the cause a register was rejected for (IDOC_MP.MarkedReject)
ALTER TABLE XTRR ADD COLUMN IF NOT EXISTS CTRRREJECT VARCHAR2(1024);

DELIMITER $$

-- IDOC_MP: registers of mass payments rejected, their execution rolled back, deleted. A register
-- is executed (state 1) when its recipients' documents (TRR_DETAIL.ITRRNUM, in V_XPDOC) are made;
-- each routine commits.
CREATE OR REPLACE PACKAGE IDOC_MP AS
    PROCEDURE MarkedReject (pMarker NUMBER, pCause VARCHAR2);
    PROCEDURE MarkedRollBackExec (pMarker NUMBER);
    PROCEDURE DeleteDoc (pTrr NUMBER, pArg VARCHAR2);
    PROCEDURE DeleteMarkedDoc (pMarker NUMBER, pArg VARCHAR2);
    PROCEDURE Exec_Init (pMarker NUMBER);
    PROCEDURE Exec_Doc (pTrr NUMBER, pDate DATE, pPaySeq VARCHAR2);
END;
$$

CREATE OR REPLACE PACKAGE BODY IDOC_MP AS
    -- The marked registers (MRK_ID under pMarker) not executed nor rejected become rejected with
    -- the cause: cnt.
    PROCEDURE MarkedReject (pMarker NUMBER, pCause VARCHAR2) AS
        n NUMBER;
    BEGIN
        UPDATE V_XTRR SET CTRRSTATE = '2', CTRRREJECT = pCause
         WHERE ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker) AND NVL (CTRRSTATE, '0') = '0';
        n := ROW_COUNT ();
        COMMIT;
        SELECT n "cnt" FROM DUAL;
    END;

    -- The marked executed registers: their recipients' documents deleted from the register of
    -- operations, the registers entered again: cnt.
    PROCEDURE MarkedRollBackExec (pMarker NUMBER) AS
        n NUMBER;
    BEGIN
        DELETE FROM V_XPDOC WHERE (ITRNNUM, ITRNANUM) IN
            (SELECT d.ITRRNUM, d.ITRRANUM FROM TRR_DETAIL d JOIN V_XTRR t ON t.ID = d.ID_TRR JOIN MRK_ID m ON m.IDRow = t.ID
              WHERE m.IDMarker = pMarker AND t.CTRRSTATE = '1');
        UPDATE TRR_DETAIL SET ITRRNUM = NULL, ITRRANUM = NULL
         WHERE ID_TRR IN (SELECT t.ID FROM V_XTRR t JOIN MRK_ID m ON m.IDRow = t.ID WHERE m.IDMarker = pMarker AND t.CTRRSTATE = '1');
        DELETE FROM V_XPDOC WHERE (ITRNNUM, ITRNANUM) IN
            (SELECT t.ITRRNUM, t.ITRRANUM FROM V_XTRR t JOIN MRK_ID m ON m.IDRow = t.ID WHERE m.IDMarker = pMarker AND t.CTRRSTATE = '1');
        UPDATE V_XTRR SET CTRRSTATE = '0', ITRRNUM = NULL, ITRRANUM = NULL WHERE ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker) AND CTRRSTATE = '1';
        n := ROW_COUNT ();
        COMMIT;
        SELECT n "cnt" FROM DUAL;
    END;

    -- Deletes the register with its recipients and attributes; an executed one is refused: ok
    -- (0: done), error.
    PROCEDURE DeleteDoc (pTrr NUMBER, pArg VARCHAR2) AS
        vState VARCHAR2(1);
        n      NUMBER;
    BEGIN
        SELECT COUNT (*), MAX (NVL (CTRRSTATE, '0')) INTO n, vState FROM V_XTRR WHERE ID = pTrr;
        IF n = 0 OR vState = '1' THEN
            SELECT 1 "ok", CASE WHEN n = 0 THEN CONCAT ('Реестр ', pTrr, ' не найден') ELSE 'Реестр исполнен, удалить нельзя' END "error" FROM DUAL;
            RETURN;
        END IF;
        DELETE FROM TRR_DETAIL WHERE ID_TRR = pTrr;
        DELETE FROM TRR_ATTR_VAL WHERE ID_TRR = pTrr;
        DELETE FROM V_XTRR WHERE ID = pTrr;
        COMMIT;
        SELECT 0 "ok", NULL "error" FROM DUAL;
    END;

    -- Deletes the marked registers not executed as DeleteDoc, unmarked: cnt.
    PROCEDURE DeleteMarkedDoc (pMarker NUMBER, pArg VARCHAR2) AS
        n NUMBER;
    BEGIN
        DELETE FROM TRR_DETAIL WHERE ID_TRR IN (SELECT t.ID FROM V_XTRR t JOIN MRK_ID m ON m.IDRow = t.ID WHERE m.IDMarker = pMarker AND NVL (t.CTRRSTATE, '0') <> '1');
        DELETE FROM TRR_ATTR_VAL WHERE ID_TRR IN (SELECT t.ID FROM V_XTRR t JOIN MRK_ID m ON m.IDRow = t.ID WHERE m.IDMarker = pMarker AND NVL (t.CTRRSTATE, '0') <> '1');
        DELETE FROM V_XTRR WHERE ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker) AND NVL (CTRRSTATE, '0') <> '1';
        n := ROW_COUNT ();
        DELETE FROM MRK_ID WHERE IDMarker = pMarker AND IDRow NOT IN (SELECT ID FROM XTRR);
        COMMIT;
        SELECT n "cnt" FROM DUAL;
    END;

    -- ExecTrrTask's registers: cnt, then the marked registers (MRK_ID under pMarker) with the
    -- columns of trrlist.PTrrMarkedExec (its given query joins Oracle's way, (+), which MariaDB
    -- can't run: the same select by LEFT JOIN; the tax flag is the register's own).
    PROCEDURE Exec_Init (pMarker NUMBER) AS
    BEGIN
        SELECT COUNT (*) AS cnt FROM V_XTRR WHERE ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        SELECT T.ID, T.DTRRDOC, T.CTRRACCD, T.CTRRCUR, T.ITRRPRIORITY, NVL (T.CTRRSTATE, '0') AS CTRRSTATE, T.CNALFLAG, T.ITRRDOCNUM, T.MTRRSUM
          FROM V_XTRR T JOIN MRK_ID M ON M.IDRow = T.ID
         WHERE M.IDMarker = pMarker ORDER BY T.ID;
    END;

    -- Executes the register pTrr on pDate (null: its own date): entered (state 0), in the card
    -- file (3) or for enrolment (5, 6), it pays each recipient (TRR_DETAIL) not yet paid by a document of the register of
    -- operations (a register without recipients: one document to its own recipient) and becomes
    -- executed (1); with pPaySeq 2FILE1/2FILE2 its payment goes to that card file instead (XTRC,
    -- the register's anchor; state 3). ok: 1 where executed or filed, 0 where its state allows
    -- neither.
    PROCEDURE Exec_Doc (pTrr NUMBER, pDate DATE, pPaySeq VARCHAR2) AS
        vState VARCHAR2(1);
        vDate  DATE;
        vSmr   VARCHAR2(3);
        vNum   NUMBER;
    BEGIN
        SELECT MAX (NVL (CTRRSTATE, '0')), MAX (NVL (pDate, NVL (DTRRDOC, DTRRREG))),
               NVL (MAX ((SELECT MAX (a.IDSMR) FROM XACC a WHERE a.CACCACC = t.CTRRACCD)), XXI_CONTEXT.Get_IDSmr ())
          INTO vState, vDate, vSmr FROM V_XTRR t WHERE ID = pTrr;
        IF vState IS NULL OR vState NOT IN ('0', '3', '5', '6') OR vState = '3' AND pPaySeq IN ('2FILE1', '2FILE2') THEN
            SELECT 0 AS "ok" FROM DUAL;
            RETURN;
        END IF;
        IF pPaySeq IN ('2FILE1', '2FILE2') THEN
            vNum := S_TRNNUM.NEXTVAL;
            INSERT INTO XTRC (ITRCNUM, ITRCANUM, IDSMR, ITRCTYPE, ITRCDOCNUM, DTRCDOC, DTRCCREATE, CTRCACCD, CTRCCUR, CTRCACCA, MTRCSUM, MTRCLEFT, CTRCPURP, CTRCSTATE, CTRCSTATENC)
                SELECT vNum, 0, vSmr, 1, ITRRDOCNUM, NVL (DTRRDOC, vDate), vDate, CTRRACCD, CTRRCUR, CTRRACCA, MTRRSUM, MTRRSUM, CTRRPURP,
                       CASE pPaySeq WHEN '2FILE1' THEN '1' ELSE '2' END, '0'
                  FROM V_XTRR WHERE ID = pTrr;
            UPDATE V_XTRR SET CTRRSTATE = '3', ITRRNUMANC = vNum, ITRRANUMANC = 0 WHERE ID = pTrr;
        ELSE
            FOR d IN (SELECT d.ID, d.ITRRDOCNUM, d.MTRRSUMC, d.CTRRMFOA, d.CTRRACCA, d.CTRRINNA, d.CTRROWNA, NVL (d.CTRRPURP, t.CTRRPURP) AS CTRRPURP,
                             t.CTRRACCD, t.CTRRCUR
                        FROM TRR_DETAIL d JOIN V_XTRR t ON t.ID = d.ID_TRR WHERE d.ID_TRR = pTrr AND d.ITRRNUM IS NULL ORDER BY d.ID) LOOP
                vNum := S_TRNNUM.NEXTVAL;
                INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN_T, DTRNCREATE, DTRNDOC, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC,
                                     MTRNSUM, MTRNRSUM, CTRNPURP, CTRNIDOPEN, CREC_BIC, CREC_ACC, CREC_NAME, CREC_INN)
                VALUES (vNum, 0, vSmr, vDate, vDate, vDate, 1, d.ITRRDOCNUM, d.CTRRACCD, d.CTRRCUR, d.CTRRACCA,
                        d.MTRRSUMC, d.MTRRSUMC, d.CTRRPURP, UTIL.User_Name (), d.CTRRMFOA, d.CTRRACCA, d.CTRROWNA, d.CTRRINNA);
                UPDATE TRR_DETAIL SET ITRRNUM = vNum, ITRRANUM = 0 WHERE ID = d.ID;
            END LOOP;
            IF NOT EXISTS (SELECT 1 FROM TRR_DETAIL WHERE ID_TRR = pTrr) THEN
                vNum := S_TRNNUM.NEXTVAL;
                INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN_T, DTRNCREATE, DTRNDOC, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC,
                                     MTRNSUM, MTRNRSUM, CTRNPURP, CTRNIDOPEN, CREC_BIC, CREC_ACC, CREC_NAME, CREC_INN, CREC_KPP)
                    SELECT vNum, 0, vSmr, vDate, vDate, vDate, 1, ITRRDOCNUM, CTRRACCD, CTRRCUR, CTRRACCA,
                           MTRRSUM, MTRRSUM, CTRRPURP, UTIL.User_Name (), CTRRMFOA, CTRRACCA, CTRROWNA, CTRRINNA, CTRRKPPA
                      FROM V_XTRR WHERE ID = pTrr;
                UPDATE V_XTRR SET ITRRNUM = vNum, ITRRANUM = 0 WHERE ID = pTrr;
            END IF;
            UPDATE V_XTRR SET CTRRSTATE = '1' WHERE ID = pTrr;
        END IF;
        COMMIT;
        SELECT 1 AS "ok" FROM DUAL;
    END;
END;
$$

DELIMITER ;

-- Each register's ROWID (the print of the marked list copies marks by it) and TRR_MF, the
-- registers of the user's branches that the marked list (ApReport 229000) reads.
ALTER TABLE XTRR ADD COLUMN IF NOT EXISTS ROWID VARCHAR2(36) DEFAULT (UUID()) NOT NULL;
-- V_XTRR: the registers of mass payments of the session's branch (ActionChangeIDSmr; the user's before a
-- choice), IDSMR the branch a new one belongs to (the session's where it names none). A table in earlier schemas.
ALTER TABLE XTRR ADD COLUMN IF NOT EXISTS IDSMR VARCHAR2(3);
DROP TABLE IF EXISTS V_XTRR;
CREATE OR REPLACE VIEW V_XTRR AS SELECT * FROM XTRR WHERE XXI_CONTEXT.Get_IDSmr () IS NULL AND IDSMR IN (SELECT IDSMR FROM V_SMR) OR IDSMR = XXI_CONTEXT.Get_IDSmr ();
DELIMITER $$
CREATE OR REPLACE TRIGGER XTRR_BI BEFORE INSERT ON XTRR FOR EACH ROW
BEGIN
    SET NEW.IDSMR = NVL (NEW.IDSMR, Session_IDSmr ());
END;
$$
DELIMITER ;
CREATE OR REPLACE VIEW TRR_MF AS SELECT * FROM XTRR WHERE IDSMR IN (SELECT IDSMR FROM V_SMR);

-- TRR: the registers of mass payments under the name the given SQL reads (the related payments of
-- a register: its own ITRRNUM/ITRRANUM and the operations anchored to its anchor), of the session's
-- branch (the one it chose, the user's before a choice), as TRR_MF of the user's
CREATE OR REPLACE VIEW TRR AS SELECT * FROM TRR_MF WHERE XXI_CONTEXT.Get_IDSmr () IS NULL OR IDSMR = XXI_CONTEXT.Get_IDSmr ();

-- A bank's document may be split into child documents, one for each transaction of its information
-- (CTTI); IBNKPARENT names the document a child came from. UF.ChildBnkCTTI (pBnkId): the document and
-- its children, a JSON array of their ids (the stand-in's collection: the given 'TABLE (CAST
-- (UF.ChildBnkCTTI (…) AS SYS.ODCINumberList))' of the related payments of a register for enrolment, state 5):
-- of every branch (BNK_T; the column is added in settleca.sql, before BNK, the session's branch's, is made of it).

DELIMITER $$

CREATE OR REPLACE PACKAGE UF AS
    FUNCTION ChildBnkCTTI (pBnkId NUMBER) RETURN LONGTEXT;
END;
$$

CREATE OR REPLACE PACKAGE BODY UF AS
    FUNCTION ChildBnkCTTI (pBnkId NUMBER) RETURN LONGTEXT AS
        vList LONGTEXT;
    BEGIN
        SELECT JSON_ARRAYAGG (IBNKID) INTO vList FROM (SELECT pBnkId AS IBNKID FROM DUAL UNION SELECT IBNKID FROM BNK_T WHERE IBNKPARENT = pBnkId) b;
        RETURN vList;
    END;
END;
$$

DELIMITER ;
