-- Stand-in schema for "Регистрация/Последконтроль платежных поручений" (PPlatMain, package
-- ru.dorrara.fxpdoc.int_r_i): what the payment order editor reads when it opens besides the
-- shared objects (XTOP: bicontrol.sql; IDOC_UTIL: common.sql; PREF, UTIL, CLSDAY: biutil.sql;
-- V_XIDO: control.sql).
-- Its options come from the preferences IDOC_REG.<name> (plsql/EditPlatController.xml "init").
-- Re-runnable.

-- The documents a user registered last (int_r_i.PLdn, the editor's list "последние документы"):
-- kept in LDN_T, read through the view LDN, whose column USER is the session's user, so that the
-- given condition "cLdnUser=USER" (Oracle's USER) keeps the user's own rows.
CREATE TABLE IF NOT EXISTS LDN_T (
    ILDNID    NUMBER(10)   NOT NULL PRIMARY KEY,
    CLDNUSER  VARCHAR2(30) NOT NULL,
    ILDNTYPE  NUMBER(3)    NOT NULL,
    ILDNDOC   NUMBER(16),
    DLDNDATE  DATE,
    MLDNSUM   NUMBER(20,2) NOT NULL,
    CLDNPLACE VARCHAR2(30)
);

CREATE OR REPLACE VIEW LDN AS
    SELECT ILDNID, CLDNUSER, ILDNTYPE, ILDNDOC, DLDNDATE, MLDNSUM, CLDNPLACE, UTIL.User_Name () AS "USER"
      FROM LDN_T;

DELIMITER $$

-- IDOC_REG_FORM: what the payment order editor keeps between its uses by a user.
CREATE OR REPLACE PACKAGE IDOC_REG_FORM AS
    PROCEDURE Post_Form (pCreate DATE, pDoc DATE, pVal DATE, pShadow DATE);
    FUNCTION Get_Date (pName VARCHAR2) RETURN DATE;
END;
$$

CREATE OR REPLACE PACKAGE BODY IDOC_REG_FORM AS
    -- The dates of the last document entered (CREATE, DOC, VAL, SHADOW), kept as the user's
    -- preferences IDOC_REG.LAST_<name> together with the operating day they were entered on.
    PROCEDURE Post_Form (pCreate DATE, pDoc DATE, pVal DATE, pShadow DATE) AS
    BEGIN
        PREF.Set_Preference ('IDOC_REG.LAST_DAY', TO_CHAR (UTIL."Current_Date" (), 'YYYY-MM-DD'));
        PREF.Set_Preference ('IDOC_REG.LAST_CREATE', TO_CHAR (pCreate, 'YYYY-MM-DD'));
        PREF.Set_Preference ('IDOC_REG.LAST_DOC', TO_CHAR (pDoc, 'YYYY-MM-DD'));
        PREF.Set_Preference ('IDOC_REG.LAST_VAL', TO_CHAR (pVal, 'YYYY-MM-DD'));
        PREF.Set_Preference ('IDOC_REG.LAST_SHADOW', TO_CHAR (pShadow, 'YYYY-MM-DD'));
        COMMIT;
    END;

    -- The date of the last document kept under the name when it was entered on the current
    -- operating day; else the current operating day.
    FUNCTION Get_Date (pName VARCHAR2) RETURN DATE AS
        d VARCHAR2(4000);
    BEGIN
        IF PREF.Get_Pref ('IDOC_REG.LAST_DAY', NULL) = TO_CHAR (UTIL."Current_Date" (), 'YYYY-MM-DD') THEN
            d := PREF.Get_Pref ('IDOC_REG.LAST_' || pName, NULL);
        END IF;
        IF d IS NULL THEN
            RETURN UTIL."Current_Date" ();
        END IF;
        RETURN STR_TO_DATE (d, '%Y-%m-%d');
    END;
END;
$$

DELIMITER ;

-- The kind of operation the payment order editor starts with (PPlatDataObject.OWNED_DOC_TYPES,
-- the payment order); a reference row the form needs before anything can be typed (it refuses to
-- open without one).
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (1, 'Платежное поручение');
