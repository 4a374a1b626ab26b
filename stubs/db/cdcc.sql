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

    -- Closes the current operating day and opens the next one (kept already or made, ok 1). The
    -- form must stand on the current operating day; else ok 0 and why.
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
