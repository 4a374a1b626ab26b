-- Stand-in objects that the shared parts of the document forms read when they open
-- (ru.dorrara.fxpdoc.control ExternCorrespondent: its option RosKaznaFog; ido IdoHelper: the field
-- rules per document type). Re-runnable. Loaded as root (start.sh): it makes the one Oracle SYS
-- package the given SQL calls, in MariaDB's own sys database.

-- V_XIDO (ido.PVXido): per document type (IDOC_TYPE = kind of operation) and form field (CSYSNAME),
-- whether it is required at registration (CREG_NN) and at post-control (CCTRL), cleared after
-- registration (CCLEAR), compared in the duplicate check (CDUBL). Kept by the bank; no rows ship.
CREATE TABLE IF NOT EXISTS V_XIDO (
    IDOC_TYPE NUMBER(3)    NOT NULL,
    INUM      NUMBER(3)    NOT NULL,
    CSYSNAME  VARCHAR2(32) NOT NULL,
    CNAME     VARCHAR2(64),
    CREG_NN   VARCHAR2(1),
    CCTRL     VARCHAR2(1),
    CDUBL     VARCHAR2(1),
    CCLEAR    VARCHAR2(1),
    PRIMARY KEY (IDOC_TYPE, INUM)
);

DELIMITER $$

CREATE OR REPLACE PACKAGE FO_ATTRIBUTE AS
    FUNCTION IsRosKaznaFog RETURN INT;
    PROCEDURE SaveFok (pMfo VARCHAR2, pAcc VARCHAR2, pInn VARCHAR2, pKpp VARCHAR2, pOwn VARCHAR2);
END;
$$

CREATE OR REPLACE PACKAGE BODY FO_ATTRIBUTE AS
    -- 1 (true) where the bank directory holds the Treasury bodies' accounts (FOG_ROSKAZNA).
    FUNCTION IsRosKaznaFog RETURN INT AS
        n INT;
    BEGIN
        SELECT COUNT(*) INTO n FROM FOG_ROSKAZNA;
        RETURN CASE WHEN n > 0 THEN 1 ELSE 0 END;
    END;

    -- The recipient (BIC, account, INN) kept in the directory of recipients FOK, or its name and
    -- KPP brought up to date; commits.
    PROCEDURE SaveFok (pMfo VARCHAR2, pAcc VARCHAR2, pInn VARCHAR2, pKpp VARCHAR2, pOwn VARCHAR2) AS
    BEGIN
        INSERT INTO FOK (CFOKMFO8, CFOKACC, CFOKINN, CFOKKPP, CFOKNAME, CFOKDISABLE) VALUES (pMfo, pAcc, pInn, pKpp, pOwn, 'N')
            ON DUPLICATE KEY UPDATE CFOKKPP = VALUES (CFOKKPP), CFOKNAME = VALUES (CFOKNAME);
        COMMIT;
    END;
END;
$$

-- Oracle's SYS.DIUTIL.bool_to_int: 1 for true, 0 for false, NULL for none.
CREATE OR REPLACE PACKAGE sys.DIUTIL AS
    FUNCTION bool_to_int (b INT) RETURN INT;
END;
$$

CREATE OR REPLACE PACKAGE BODY sys.DIUTIL AS
    FUNCTION bool_to_int (b INT) RETURN INT AS
    BEGIN
        RETURN CASE WHEN b IS NULL THEN NULL WHEN b <> 0 THEN 1 ELSE 0 END;
    END;
END;
$$

DELIMITER ;

-- For given SQL that calls it without parentheses (FO_ATTRIBUTE.IsRosKaznaFog).
CREATE OR REPLACE VIEW FO_ATTRIBUTE AS
    SELECT FO_ATTRIBUTE.IsRosKaznaFog () AS IsRosKaznaFog FROM DUAL;

-- The users of this database (the program's login as start.sh makes it) may run the SYS package.
DELIMITER $$
BEGIN
    FOR u IN (SELECT User AS uname, Host AS uhost FROM mysql.db WHERE Db = DATABASE ()) LOOP
        EXECUTE IMMEDIATE 'GRANT EXECUTE ON PACKAGE sys.DIUTIL TO ''' || u.uname || '''@''' || u.uhost || '''';
        EXECUTE IMMEDIATE 'GRANT EXECUTE ON PACKAGE BODY sys.DIUTIL TO ''' || u.uname || '''@''' || u.uhost || '''';
    END LOOP;
END;
$$
DELIMITER ;

-- UTIL.Get_Static: the record of the session's branch (SMR), read by its field
-- (UTIL.Get_Static.cSmrDel_Argument, the framework reads it from the view UTIL$Get_Static):
-- cSmrDel_Argument = '1' where the branch requires a reason for deleting documents.
CREATE OR REPLACE VIEW UTIL$Get_Static AS
    SELECT S.IDSMR, S.CSMRNAME AS cSmrName, S.CSMRDEL_ARGUMENT AS cSmrDel_Argument FROM SMR S;

-- IIF4 (condition, then, else, if null): the 4-argument IIF of the register's pre-check and visa pages'
-- macro (PreferencesWorker writes a 4-argument IIF so: MariaDB has no overloading beside IIF's 3).
-- AUDITING.ACCESS_AUDIT (user): 1 where the user may see the inspectors' reasons (the role ACCESS_AUDIT).
DELIMITER $$
CREATE OR REPLACE FUNCTION IIF4 (pCond INT, pTrue VARCHAR2, pFalse VARCHAR2, pNull VARCHAR2) RETURN VARCHAR2 AS
BEGIN
    RETURN CASE WHEN pCond IS NULL THEN pNull WHEN pCond <> 0 THEN pTrue ELSE pFalse END;
END;
$$
CREATE OR REPLACE PACKAGE AUDITING AS
    FUNCTION ACCESS_AUDIT (pUser VARCHAR2) RETURN INT;
END;
$$
CREATE OR REPLACE PACKAGE BODY AUDITING AS
    FUNCTION ACCESS_AUDIT (pUser VARCHAR2) RETURN INT AS
        n INT;
    BEGIN
        SELECT COUNT (*) INTO n FROM ODB_ROLE_USER WHERE CUSER = UPPER (pUser) AND CROLE = 'ACCESS_AUDIT';
        RETURN CASE WHEN n > 0 THEN 1 ELSE 0 END;
    END;
END;
$$
DELIMITER ;
