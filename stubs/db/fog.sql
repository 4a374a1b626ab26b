-- Stand-in schema for "Справочник РКЦ и банков" (with and without search), "Справочник регионов",
-- "Типы финансовых учреждений", "Справочник счетов ТОФК" (PFogMain, PFogCurrentMain,
-- PFogRoskaznaMain) and the recipient check (PFokCheckMain) (package ru.dorrara.fxpdoc.fog): what
-- its first forms read when they open: ViewFog (PFogBnkseek, PFog_Sign), PFogLov (PFog), ViewRgn
-- (PRgn), ViewFoaController (PFoa), ViewFogRoskaznaController (PFogRoskazna, PTofk);
-- EditFokCheckController opens no query (its lists query when used). Tables carry the columns of
-- the entities' @Column lists and of the given SQL. Re-runnable.

-- FOG_BNKSEEK (PFogBnkseek) - the BIC directory (also PFog)
CREATE TABLE IF NOT EXISTS FOG_BNKSEEK (
    CFOGINHERITOR        VARCHAR2(9),
    IFOGPASSTIME         NUMBER(38),
    IFOGSET_TYPE         NUMBER(38),
    CFOGPHONE            VARCHAR2(25),
    CFOGADDRESS          VARCHAR2(30),
    CFOGZIP              VARCHAR2(6),
    CFOGSHORTNAME        VARCHAR2(30),
    IFOGREGION_X         NUMBER(38),
    DFOGSIGNDATE         DATE,
    CFOGOKPO             VARCHAR2(8),
    CFOGUVR              VARCHAR2(2),
    CFOGSET_NAME         VARCHAR2(25),
    CFOGSIGN             VARCHAR2(4),
    DFOGDEL_DATE         DATE,
    DFOGCHANGE_DATE      DATE,
    CFOGUER              VARCHAR2(2),
    CFOGFININST_X        VARCHAR2(2),
    CFOGREG_NUM          VARCHAR2(9),
    CFOGMFO8             VARCHAR2(9)    NOT NULL PRIMARY KEY,
    CFOGSWIFT            VARCHAR2(11),
    CFOGNAME             VARCHAR2(160)  NOT NULL,
    IFOGCORACC_NEW       VARCHAR2(25),
    CFOGRKC              VARCHAR2(9),
    IFOGFININST          NUMBER(38)
);

-- FOG_SIGN (PFog_Sign) - signs of the participants
CREATE TABLE IF NOT EXISTS FOG_SIGN (
    CSIGN                VARCHAR2(4),
    CDESCRIPTION         VARCHAR2(250)
);

-- RGN (PRgn) - regions
CREATE TABLE IF NOT EXISTS RGN (
    IRGNID               NUMBER(2)      NOT NULL PRIMARY KEY,
    CRGNNAME             VARCHAR2(40)   NOT NULL,
    CRGNCENTER           VARCHAR2(30),
    IRGNOUR              VARCHAR2(2000)
);

-- FOA (PFoa) - types of financial institutions
CREATE TABLE IF NOT EXISTS FOA (
    CFOAID               VARCHAR2(2),
    CFOASHORT_NAME       VARCHAR2(4),
    CFOANAME             VARCHAR2(100),
    DFOABEGIN            DATE,
    DFOAEND              DATE
);

-- FOG_ROSKAZNA (PFogRoskazna) - accounts of the Treasury bodies
CREATE TABLE IF NOT EXISTS FOG_ROSKAZNA (
    ID                   NUMBER(38)     NOT NULL PRIMARY KEY,
    CCODE                VARCHAR2(4)    NOT NULL,
    CBIC                 VARCHAR2(9)    NOT NULL,
    CBUDCODE             VARCHAR2(9),
    CUTRA                VARCHAR2(20),
    CACCOUNT             VARCHAR2(20),
    CCBRBIC              VARCHAR2(9),   -- nullable: the import fills it after its insert
    CTRSA                VARCHAR2(20),
    CBUDNAME             VARCHAR2(250)
);

-- TOFK (PTofk) - codes of the Treasury bodies
CREATE TABLE IF NOT EXISTS TOFK (
    CCODE                VARCHAR2(4),
    CDESCRIPTION         VARCHAR2(250)
);

-- What the opening of "Справочник БИК с поиском" (ViewFogCurrentController, block initFogCurrent)
-- and of the recipient check (control.ExternCorrespondent's preference macro
-- SYS.DIUTIL.bool_to_int (FO_ATTRIBUTE.IsRosKaznaFog)) read.
DELIMITER $$

-- FOG_CURRENT.Init_Form: the codes of the UFEBS directories (UF_CODE) that the BIC list decodes
-- its columns and filters with, by kind and code.
CREATE OR REPLACE PACKAGE FOG_CURRENT AS
    PROCEDURE Init_Form;
END;
$$
CREATE OR REPLACE PACKAGE BODY FOG_CURRENT AS
    PROCEDURE Init_Form AS
    BEGIN
        SELECT CTYPE, CCODE, CNAME FROM UF_CODE ORDER BY CTYPE, CCODE;
    END;
END;
$$
DELIMITER ;

-- STL (PStl) - kinds of participation in the electronic exchange (the bank record's IFOGSET_TYPE list)
CREATE TABLE IF NOT EXISTS STL (
    ISTLID               NUMBER(38) NOT NULL,
    CSTLSHORT_NAME       VARCHAR2(5),
    CSTLNAME             VARCHAR2(23)
);

-- FOG_CURRENT (PFogCurrent) - the current BIC directory (ED807), the bank choice list (PFogLov)
CREATE TABLE IF NOT EXISTS FOG_CURRENT (
    CBIC                 VARCHAR2(9) NOT NULL,
    CNAMEP               VARCHAR2(160) NOT NULL,
    CPTTYPE              VARCHAR2(2) NOT NULL,
    CREGN                VARCHAR2(9),
    CPTTYPEKIND          NUMBER(38) NOT NULL,
    CXCHTYPE             VARCHAR2(1) NOT NULL,
    CSRVCS02             VARCHAR2(1) NOT NULL,
    CSRVCS05             VARCHAR2(1) NOT NULL,
    CSRVCS07             VARCHAR2(1) NOT NULL,
    CNNP                 VARCHAR2(25),
    CPRNTBIC             VARCHAR2(9),
    CUID                 VARCHAR2(10) NOT NULL
);

-- FOG_CURRENT_ACC (PFogCurrentAcc) - the accounts of the current BIC directory's participants
CREATE TABLE IF NOT EXISTS FOG_CURRENT_ACC (
    CBIC                 VARCHAR2(9) NOT NULL,
    CACCOUNT             VARCHAR2(20) NOT NULL,
    CREGULATIONACCOUNTTYPE VARCHAR2(4),
    CACCOUNTCBRBIC       VARCHAR2(9)
);

-- LD_ROSKAZNA (PLDRoskazna) - the TOFK accounts of a csv file, as loaded (FogRoskaznaImport)
CREATE TABLE IF NOT EXISTS LD_ROSKAZNA (
    ROWID                VARCHAR2(36) DEFAULT (UUID()) NOT NULL PRIMARY KEY,
    TA                   VARCHAR2(20),
    TSA                  VARCHAR2(20),
    TBIC                 VARCHAR2(9),
    TAOPEN               DATE,
    TAHOLDER             VARCHAR2(2000),
    LSSCHEME             VARCHAR2(30)
);

-- FOG_ED807_ACC - the accounts of the BIC directory ED807: those of the current directory
-- (the TOFK import fills a row's CCBRBIC from here)
CREATE OR REPLACE VIEW FOG_ED807_ACC AS
    SELECT CBIC, CACCOUNT, CREGULATIONACCOUNTTYPE, CACCOUNTCBRBIC FROM FOG_CURRENT_ACC;

-- FOG_IMPORT: the audit record of a directory import (fog/plsql/def_import.xml): Begin_AULog
-- opens an action in V_AU_ACTION for the file and gives its id; End_AULog puts the result into
-- V_AU_DATA (field INFO). Each commits at once, as the bank's audit does on its own.
DELIMITER $$
CREATE OR REPLACE PACKAGE FOG_IMPORT AS
    PROCEDURE Begin_AULog (pFileName VARCHAR2, pTable VARCHAR2);
    PROCEDURE End_AULog (pActionID NUMBER, pInfo VARCHAR2);
END;
$$
CREATE OR REPLACE PACKAGE BODY FOG_IMPORT AS
    PROCEDURE Begin_AULog (pFileName VARCHAR2, pTable VARCHAR2) AS
        vID NUMBER;
    BEGIN
        SELECT GREATEST (NVL ((SELECT MAX (IACTION_ID) FROM V_AU_ACTION), 0), NVL ((SELECT MAX (IACTION_ID) FROM V_AU_DATA), 0)) + 1 INTO vID FROM DUAL;
        INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CAUDPROGRAM, CAUDACTION, CTABLE)
            VALUES (vID, SYSDATE, 'I', UPPER (SUBSTRING_INDEX (USER (), '@', 1)), 'IMPORT', pFileName, pTable);
        COMMIT;
        SELECT vID AS "auActionID" FROM DUAL;
    END;
    PROCEDURE End_AULog (pActionID NUMBER, pInfo VARCHAR2) AS
    BEGIN
        INSERT INTO V_AU_DATA (IACTION_ID, CFIELD, CNEWDATA) VALUES (pActionID, 'INFO', SUBSTR (pInfo, 1, 2000));
        COMMIT;
    END;
END;
$$
DELIMITER ;
