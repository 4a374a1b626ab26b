-- Stand-in objects of the preferences, the operating day, the branches and the rights of the user
-- (ru.dorrara.bicomp.pref, ru.dorrara.bicomp.util, ru.dorrara.bicomp.change_idsmr). Re-runnable.

-- Preferences: per user (CPREFUSER the user's name) or for all users (CPREFUSER '*').
CREATE TABLE IF NOT EXISTS PREF_VAL (
    CPREFNAME  VARCHAR2(200)  NOT NULL,
    CPREFUSER  VARCHAR2(128)  NOT NULL,
    CPREFVALUE VARCHAR2(4000),
    PRIMARY KEY (CPREFNAME, CPREFUSER)
);

-- Operating days: 'O' open, 'C' closed. The current day is the first open one.
CREATE TABLE IF NOT EXISTS ODB_DAY (
    DODBDAY   DATE     NOT NULL PRIMARY KEY,
    CODBSTATE CHAR(1)  DEFAULT 'O' NOT NULL
);

-- Branches of the bank (SMR_T; SMR, the session's branch, biaction.sql) and the branches each
-- user may work in. A branch's base currency (CSMRCUR: man_rout, int_r_i, conv_b_i), the last
-- closed operating day (DSMRLASTDAY, kept by the triggers of action.sql) and whether deleting a
-- document needs a reason (CSMRDEL_ARGUMENT '1': control.sql). SMR was this table in earlier schemas.
SET @smr := (SELECT NVL (MAX ('RENAME TABLE SMR TO SMR_T'), 'DO 0') FROM information_schema.TABLES
              WHERE TABLE_SCHEMA = DATABASE () AND TABLE_NAME = 'smr' AND TABLE_TYPE = 'BASE TABLE');
EXECUTE IMMEDIATE @smr;
CREATE TABLE IF NOT EXISTS SMR_T (
    IDSMR            VARCHAR2(3)   NOT NULL PRIMARY KEY,
    CSMRNAME         VARCHAR2(200) NOT NULL,
    CSMRCUR          VARCHAR2(3)   DEFAULT 'RUR',
    DSMRLASTDAY      DATE,
    CSMRDEL_ARGUMENT VARCHAR2(1)
);

CREATE TABLE IF NOT EXISTS USR_SMR (
    CUSER VARCHAR2(128) NOT NULL,
    IDSMR VARCHAR2(3)   NOT NULL,
    PRIMARY KEY (CUSER, IDSMR)
);

-- Rights: the roles granted to users, the actions (by number) with their names, and the actions
-- granted to users.
CREATE TABLE IF NOT EXISTS ODB_ROLE_USER (
    CUSER VARCHAR2(128) NOT NULL,
    CROLE VARCHAR2(60)  NOT NULL,
    PRIMARY KEY (CUSER, CROLE)
);

CREATE TABLE IF NOT EXISTS ODB_ACTION (
    IACTNUM  NUMBER(10)    NOT NULL PRIMARY KEY,
    CACTNAME VARCHAR2(200) NOT NULL
);

CREATE TABLE IF NOT EXISTS ODB_ACTION_USER (
    CUSER   VARCHAR2(128) NOT NULL,
    IACTNUM NUMBER(10)    NOT NULL,
    PRIMARY KEY (CUSER, IACTNUM)
);

DELIMITER $$

-- IIF (condition, a, b): a where the condition holds, else b.
CREATE OR REPLACE FUNCTION IIF (pCond INT, pTrue VARCHAR2, pFalse VARCHAR2) RETURN VARCHAR2 AS
BEGIN
    IF pCond THEN
        RETURN pTrue;
    END IF;
    RETURN pFalse;
END;
$$

CREATE OR REPLACE PACKAGE UTIL AS
    FUNCTION User_Name RETURN VARCHAR2;
    FUNCTION "Current_Date" RETURN DATE;
    FUNCTION Get_Base_Cur RETURN VARCHAR2;
    FUNCTION In_Role (pRole VARCHAR2) RETURN INT;
    FUNCTION Is_MultiBranchUser RETURN VARCHAR2;
END;
$$

CREATE OR REPLACE PACKAGE BODY UTIL AS
    -- The session's user, without the host.
    FUNCTION User_Name RETURN VARCHAR2 AS
    BEGIN
        RETURN UPPER (SUBSTRING_INDEX (USER (), '@', 1));
    END;

    -- The current operating day: the first day not closed.
    FUNCTION "Current_Date" RETURN DATE AS
        d DATE;
    BEGIN
        SELECT MIN (DODBDAY) INTO d FROM ODB_DAY WHERE CODBSTATE = 'O';
        RETURN d;
    END;

    -- The bank's base currency: the preference UTIL.BASE_CUR for all users.
    FUNCTION Get_Base_Cur RETURN VARCHAR2 AS
        v VARCHAR2(4000);
    BEGIN
        SELECT MAX (CPREFVALUE) INTO v FROM PREF_VAL WHERE CPREFNAME = 'UTIL.BASE_CUR' AND CPREFUSER = '*';
        RETURN v;
    END;

    -- 1 where the role is granted to the session's user, else 0.
    FUNCTION In_Role (pRole VARCHAR2) RETURN INT AS
        n INT;
    BEGIN
        SELECT COUNT(*) INTO n FROM ODB_ROLE_USER WHERE CUSER = User_Name () AND CROLE = UPPER (pRole);
        RETURN CASE WHEN n > 0 THEN 1 ELSE 0 END;
    END;

    -- 'Y' where the session's user may work in more than one branch, else 'N'.
    FUNCTION Is_MultiBranchUser RETURN VARCHAR2 AS
        n INT;
    BEGIN
        SELECT COUNT(*) INTO n FROM USR_SMR WHERE CUSER = User_Name ();
        RETURN CASE WHEN n > 1 THEN 'Y' ELSE 'N' END;
    END;
END;
$$

CREATE OR REPLACE PACKAGE CLSDAY AS
    FUNCTION Closed_Date RETURN DATE;
END;
$$

CREATE OR REPLACE PACKAGE BODY CLSDAY AS
    -- The last closed operating day; NULL while none is closed.
    FUNCTION Closed_Date RETURN DATE AS
        d DATE;
    BEGIN
        SELECT MAX (DODBDAY) INTO d FROM ODB_DAY WHERE CODBSTATE = 'C';
        RETURN d;
    END;
END;
$$

CREATE OR REPLACE PACKAGE PREF AS
    FUNCTION Get_Pref (pName VARCHAR2, pDefault VARCHAR2) RETURN VARCHAR2;
    FUNCTION Get_PrefUpper (pName VARCHAR2, pDefault VARCHAR2) RETURN VARCHAR2;
    FUNCTION Get_Global_Pref (pName VARCHAR2, pDefault VARCHAR2) RETURN VARCHAR2;
    FUNCTION Get_Global_PrefUpper (pName VARCHAR2, pDefault VARCHAR2) RETURN VARCHAR2;
    FUNCTION Get_Universal_Pref (pName VARCHAR2, pDefault VARCHAR2) RETURN VARCHAR2;
    PROCEDURE Set_Preference (pName VARCHAR2, pValue VARCHAR2);
    PROCEDURE Set_Global_Preference (pName VARCHAR2, pValue VARCHAR2);
END;
$$

CREATE OR REPLACE PACKAGE BODY PREF AS
    -- The value kept for the user ('*': for all users); the default where none is kept.
    FUNCTION Get_Value (pName VARCHAR2, pUser VARCHAR2, pDefault VARCHAR2) RETURN VARCHAR2 AS
        n INT;
        v VARCHAR2(4000);
    BEGIN
        SELECT COUNT(*), MAX (CPREFVALUE) INTO n, v FROM PREF_VAL WHERE CPREFNAME = UPPER (pName) AND CPREFUSER = pUser;
        IF n = 0 THEN
            RETURN pDefault;
        END IF;
        RETURN v;
    END;

    PROCEDURE Put_Value (pName VARCHAR2, pUser VARCHAR2, pValue VARCHAR2) AS
    BEGIN
        DELETE FROM PREF_VAL WHERE CPREFNAME = UPPER (pName) AND CPREFUSER = pUser;
        INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES (UPPER (pName), pUser, pValue);
    END;

    FUNCTION Get_Pref (pName VARCHAR2, pDefault VARCHAR2) RETURN VARCHAR2 AS
    BEGIN
        RETURN Get_Value (pName, UTIL.User_Name (), pDefault);
    END;

    FUNCTION Get_PrefUpper (pName VARCHAR2, pDefault VARCHAR2) RETURN VARCHAR2 AS
    BEGIN
        RETURN UPPER (Get_Pref (pName, pDefault));
    END;

    FUNCTION Get_Global_Pref (pName VARCHAR2, pDefault VARCHAR2) RETURN VARCHAR2 AS
    BEGIN
        RETURN Get_Value (pName, '*', pDefault);
    END;

    FUNCTION Get_Global_PrefUpper (pName VARCHAR2, pDefault VARCHAR2) RETURN VARCHAR2 AS
    BEGIN
        RETURN UPPER (Get_Global_Pref (pName, pDefault));
    END;

    -- The user's own value, else the value for all users, else the default.
    FUNCTION Get_Universal_Pref (pName VARCHAR2, pDefault VARCHAR2) RETURN VARCHAR2 AS
    BEGIN
        RETURN Get_Value (pName, UTIL.User_Name (), Get_Value (pName, '*', pDefault));
    END;

    PROCEDURE Set_Preference (pName VARCHAR2, pValue VARCHAR2) AS
    BEGIN
        Put_Value (pName, UTIL.User_Name (), pValue);
    END;

    PROCEDURE Set_Global_Preference (pName VARCHAR2, pValue VARCHAR2) AS
    BEGIN
        Put_Value (pName, '*', pValue);
    END;
END;
$$

CREATE OR REPLACE PACKAGE ODB_ACCESS_1 AS
    FUNCTION Is_Action (pAction INT) RETURN INT;
    FUNCTION Get_ActionName (pAction INT) RETURN VARCHAR2;
END;
$$

CREATE OR REPLACE PACKAGE BODY ODB_ACCESS_1 AS
    -- 1 where the action is granted to the session's user, else 0.
    FUNCTION Is_Action (pAction INT) RETURN INT AS
        n INT;
    BEGIN
        SELECT COUNT(*) INTO n FROM ODB_ACTION_USER WHERE CUSER = UTIL.User_Name () AND IACTNUM = pAction;
        RETURN CASE WHEN n > 0 THEN 1 ELSE 0 END;
    END;

    FUNCTION Get_ActionName (pAction INT) RETURN VARCHAR2 AS
        v VARCHAR2(200);
    BEGIN
        SELECT MAX (CACTNAME) INTO v FROM ODB_ACTION WHERE IACTNUM = pAction;
        RETURN v;
    END;
END;
$$

DELIMITER ;

-- The packages' functions without arguments, for given SQL that calls them without parentheses
-- (UTIL.Current_Date): a one-row view of the package's name holds them as columns.
CREATE OR REPLACE VIEW UTIL AS
    SELECT UTIL."Current_Date" () AS "Current_Date", UTIL.Get_Base_Cur () AS Get_Base_Cur,
           UTIL.Is_MultiBranchUser () AS Is_MultiBranchUser, UTIL.User_Name () AS User_Name
    FROM DUAL;

CREATE OR REPLACE VIEW CLSDAY AS
    SELECT CLSDAY.Closed_Date () AS Closed_Date FROM DUAL;

-- The branches the session's user may work in.
CREATE OR REPLACE VIEW V_SMR AS
    SELECT S.IDSMR, S.CSMRNAME FROM SMR_T S
    WHERE EXISTS (SELECT 1 FROM USR_SMR U WHERE U.IDSMR = S.IDSMR AND U.CUSER = UPPER (SUBSTRING_INDEX (USER (), '@', 1)));

-- Reference rows: the current operating day (today, where no day is kept yet), the head office
-- as the stand-in user's branch, and the bank's base currency.
INSERT INTO ODB_DAY (DODBDAY, CODBSTATE) SELECT CURDATE (), 'O' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM ODB_DAY);
INSERT IGNORE INTO SMR_T (IDSMR, CSMRNAME) VALUES ('1', 'Головной офис');
INSERT IGNORE INTO USR_SMR (CUSER, IDSMR) VALUES ('XXI', '1');
INSERT IGNORE INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('UTIL.BASE_CUR', '*', 'RUR');
