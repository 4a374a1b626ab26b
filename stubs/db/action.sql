-- Stand-in objects of the shared actions and controls (ru.dorrara.fxpdoc.action, action.internal,
-- control, util) that no program's own file holds. Re-runnable.

-- Document templates (action.internal EditTamplSave / ViewTamplLoad; entities int_r_i/inb_c_i
-- PTampl -> TAMPL, conv_b_i PTamplCnv -> TAMPL_CNV, nborder PTamplNb -> TAMPL_NB). The three share
-- one ID space (their children in TAMPL_TRN_ATTR/TAMPL_CAT, shared.sql, are keyed by ID alone).
-- Each is a view over its table whose column USER is the session's user, so that the given
-- condition "cTamplOwner=USER" (Oracle's USER) keeps the user's own templates.
CREATE SEQUENCE IF NOT EXISTS TAMPL_SEQ;

CREATE TABLE IF NOT EXISTS TAMPL_T (
    ID                NUMBER(19) DEFAULT NEXTVAL (TAMPL_SEQ) PRIMARY KEY,
    CTAMPLDESCRIP     VARCHAR2(100) NOT NULL,
    CTAMPLOWNER       VARCHAR2(30),
    CTAMPLPAYNAME     VARCHAR2(300),
    CTAMPLPAYINN      VARCHAR2(13),
    CTAMPLRECNAME     VARCHAR2(300),
    CTAMPLRECINN      VARCHAR2(13),
    CTAMPLRECMFO      VARCHAR2(11),
    CTAMPLRECCORR     VARCHAR2(25),
    CTAMPLRECBANK     VARCHAR2(128),
    ITAMPLTYPE        NUMBER(3),
    ITAMPLSYBTYPE     NUMBER(3),
    ITAMPLBATNUM      NUMBER(4),
    ITAMPLPRIORITY    NUMBER(1),
    CTAMPLDWAY        VARCHAR2(1),
    CTAMPLPURP        VARCHAR2(1024),
    MTAMPLSUM         NUMBER(19,2),
    ITAMPLSBCODE      NUMBER(10),
    CTAMPLCUR         VARCHAR2(3),
    CTAMPLVO          VARCHAR2(2),
    CTAMPLPAYACC      VARCHAR2(25),
    CTAMPLRECACC      VARCHAR2(25),
    CTAMPLCONDPAY     VARCHAR2(1024),
    CTAMPLPAYKPP      VARCHAR2(9),
    CTAMPLRECKPP      VARCHAR2(9),
    CTAMPLCREATSTATUS VARCHAR2(2),
    CTAMPLBUDCODE     VARCHAR2(20),
    CTAMPLOKATOCODE   VARCHAR2(11),
    CTAMPLNALPURP     VARCHAR2(2),
    CTAMPLNALPERIOD   VARCHAR2(10),
    CTAMPLNALDOCNUM   VARCHAR2(15),
    CTAMPLNALDOCDATE  VARCHAR2(10),
    CTAMPLNALTYPE     VARCHAR2(2),
    CTAMPLNALFLAG     VARCHAR2(1)
);
CREATE OR REPLACE VIEW TAMPL AS SELECT t.*, UTIL.User_Name () AS "USER" FROM TAMPL_T t;

CREATE TABLE IF NOT EXISTS TAMPL_CNV_T (
    ID            NUMBER(19) DEFAULT NEXTVAL (TAMPL_SEQ) PRIMARY KEY,
    CTAMPLDESCRIP VARCHAR2(100) NOT NULL,
    CTAMPLOWNER   VARCHAR2(30),
    ITAMPLTYPE    NUMBER(3),
    ITAMPLSUBTYPE NUMBER(3),
    CTAMPLCUR_D   VARCHAR2(3),
    CTAMPLCUR_C   VARCHAR2(3),
    CTAMPLACC_D   VARCHAR2(25),
    CTAMPLACC_C   VARCHAR2(25),
    CTAMPLVO      VARCHAR2(2000),
    CTAMPLNPL     VARCHAR2(512),
    ITAMPLBATNUM  NUMBER(4),
    MTAMPLSUM_D   NUMBER(19,2),
    MTAMPLSUM_C   NUMBER(19,2)
);
CREATE OR REPLACE VIEW TAMPL_CNV AS SELECT t.*, UTIL.User_Name () AS "USER" FROM TAMPL_CNV_T t;

CREATE TABLE IF NOT EXISTS TAMPL_NB_T (
    ID               NUMBER(19) DEFAULT NEXTVAL (TAMPL_SEQ) PRIMARY KEY,
    CTAMPLDESCRIP    VARCHAR2(100) NOT NULL,
    CTAMPLOWNER      VARCHAR2(30),
    ITAMPLTYPE       NUMBER(3),
    ITAMPLSUBTYPE    NUMBER(3),
    CTAMPLCUR        VARCHAR2(3),
    CTAMPLACC        VARCHAR2(25),
    CTAMPLACC_TR     VARCHAR2(25),
    CTAMPLFROM       VARCHAR2(2000),
    CTAMPLNAMEDOC    VARCHAR2(512),
    ITAMPLQUANT      NUMBER(8),
    CTAMPLBASE       VARCHAR2(512),
    ITAMPLANNEX      NUMBER(8),
    MTAMPLSUM        NUMBER(19,2),
    ITAMPLBATNUM     NUMBER(4),
    CTAMPLVO         VARCHAR2(2),
    CTAMPLVALUEOWNER VARCHAR2(512)
);
CREATE OR REPLACE VIEW TAMPL_NB AS SELECT t.*, UTIL.User_Name () AS "USER" FROM TAMPL_NB_T t;


-- Budget-payment fields of a transaction (control.PTrnDeptInfo, the dept-info page of the lower
-- panes, which every register reads for its current row; int_r_i CheckDublDoc, vctrl PTrnPartly).
-- CDOCINDEX_NZ: the document index unless it is "0" (no index), which the F7 filter asks for in
-- place of CDOCINDEX (ViewDeptInfoController).
CREATE TABLE IF NOT EXISTS TRN_DEPT_INFO (
    INUM         NUMBER(12)     NOT NULL,
    IANUM        NUMBER(12)     NOT NULL,
    CCREATSTATUS VARCHAR2(2),
    CBUDCODE     VARCHAR2(20),
    COKATOCODE   VARCHAR2(11),
    CNALPURP     VARCHAR2(2),
    CNALPERIOD   VARCHAR2(10),
    CNALDOCNUM   VARCHAR2(15),
    CNALDOCDATE  VARCHAR2(10),
    CNALTYPE     VARCHAR2(2),
    CNALFLAG     VARCHAR2(1),
    CDOCINDEX    VARCHAR2(25),
    CDOCINDEX_NZ VARCHAR2(25) AS (CASE WHEN CDOCINDEX <> '0' THEN CDOCINDEX END) VIRTUAL,
    PRIMARY KEY (INUM, IANUM)
);

-- Currency-control rows of a transaction (control.PTrnCurControl: TrnCurControl page, EditCurControl).
CREATE TABLE IF NOT EXISTS TRN_CUR_CONTROL (
    ROWID            VARCHAR2(36) DEFAULT (UUID()) NOT NULL PRIMARY KEY,
    INUM             NUMBER(12)   NOT NULL,
    IANUM            NUMBER(12)   NOT NULL,
    CCURVO           VARCHAR2(5)  NOT NULL,
    CDEALPASS        VARCHAR2(22),
    IPAYLINE         NUMBER(1),
    CSERVICECODE     VARCHAR2(8),
    CCUSNAME         VARCHAR2(256),
    CCNTDIGITAL      VARCHAR2(3),
    MPARTSUM         NUMBER(19,2),
    CCNTDIGITAL_BANK VARCHAR2(3),
    MPARTSUM_DEAL    NUMBER(19,2),
    CCURSUM_DEAL     VARCHAR2(3),
    CTRADECODE       VARCHAR2(3),
    CNUMDATE_DEAL    VARCHAR2(1000),
    DDATE_DEAL       DATE,
    IPRESENTDOC      NUMBER(1),
    CCNTDIGITAL_TG   VARCHAR2(3),
    DTERMOFREFUND    DATE,
    DEXPECTEDLIFE    DATE,
    KEY (INUM, IANUM)
);

-- Signed electronic images of transactions (control.PArcEDocTrn, the register's e-document page):
-- the signature levels required and made, the image file. Kept by the archive; no rows ship.
CREATE TABLE IF NOT EXISTS ARC_V_EDOC_TRN (
    I_TRNNUM          VARCHAR2(32) NOT NULL,
    I_TRNANUM         VARCHAR2(32) NOT NULL,
    REQED_SIGN_LEVELS VARCHAR2(8)  NOT NULL,
    CUR_SIGN_LEVELS   VARCHAR2(8)  NOT NULL,
    CEDOCHFILENAME    VARCHAR2(32),
    CEDOCIMAGEDIR     VARCHAR2(32),
    PRIMARY KEY (I_TRNNUM, I_TRNANUM, REQED_SIGN_LEVELS)
);

-- Texts that actions left on a transaction (control.PTrnInfo, precheck's info page: IDAction 638).
CREATE TABLE IF NOT EXISTS V_TRN_INFO (
    IDACTION     NUMBER(38)    NOT NULL,
    CDEFINT      VARCHAR2(100) NOT NULL,
    CDESCRIPTION VARCHAR2(60)  NOT NULL,
    ITRNNUM      NUMBER(12)    NOT NULL,
    ITRNANUM     NUMBER(12)    NOT NULL,
    CTRNINFO     VARCHAR2(2000),
    PRIMARY KEY (IDACTION, ITRNNUM, ITRNANUM)
);

-- SMR_T.DSMRLASTDAY (the operations book's given filter "dTRNcreate > (select dsmrlastday from smr)",
-- action.ActionShowOperlist): the last closed operating day, else the day before the first one
-- kept (as SMR_MF); the triggers keep it as ODB_DAY changes.
CREATE OR REPLACE TRIGGER SMR_BI_LASTDAY BEFORE INSERT ON SMR_T FOR EACH ROW
    SET NEW.DSMRLASTDAY = NVL (CLSDAY.Closed_Date (), (SELECT DATE_ADD (MIN (DODBDAY), INTERVAL -1 DAY) FROM ODB_DAY));
CREATE OR REPLACE TRIGGER ODB_DAY_AI_LASTDAY AFTER INSERT ON ODB_DAY FOR EACH ROW
    UPDATE SMR_T SET DSMRLASTDAY = NVL (CLSDAY.Closed_Date (), (SELECT DATE_ADD (MIN (DODBDAY), INTERVAL -1 DAY) FROM ODB_DAY));
CREATE OR REPLACE TRIGGER ODB_DAY_AU_LASTDAY AFTER UPDATE ON ODB_DAY FOR EACH ROW
    UPDATE SMR_T SET DSMRLASTDAY = NVL (CLSDAY.Closed_Date (), (SELECT DATE_ADD (MIN (DODBDAY), INTERVAL -1 DAY) FROM ODB_DAY));
CREATE OR REPLACE TRIGGER ODB_DAY_AD_LASTDAY AFTER DELETE ON ODB_DAY FOR EACH ROW
    UPDATE SMR_T SET DSMRLASTDAY = NVL (CLSDAY.Closed_Date (), (SELECT DATE_ADD (MIN (DODBDAY), INTERVAL -1 DAY) FROM ODB_DAY));
UPDATE SMR_T SET DSMRLASTDAY = NVL (CLSDAY.Closed_Date (), (SELECT DATE_ADD (MIN (DODBDAY), INTERVAL -1 DAY) FROM ODB_DAY));
COMMIT;

-- Signatures of a cash document before it is printed (action.internal.EditCashsignController,
-- opened by ActionPrintOracleReportTrn where the report of the kind says PRINT_REPORT.CCASHSIGN =
-- 'Y'): who signs for the executor, the controller and the cashier, kept per user and kind of
-- operation (STORE_SET 'Y') and offered again; where none is kept, the people of the document.
CREATE TABLE IF NOT EXISTS CASHSIGN_SET (
    CUSER              VARCHAR2(30) NOT NULL,
    BO1                NUMBER(5)    NOT NULL,
    AFFIRM             VARCHAR2(1),
    OPER_POST          VARCHAR2(500),
    OPER_FIO           VARCHAR2(500),
    AFFIRM_POST        VARCHAR2(500),
    AFFIRM_FIO         VARCHAR2(500),
    CASHIER_POST       VARCHAR2(500),
    CASHIER_FIO        VARCHAR2(500),
    CASHIER_POST_29_20 VARCHAR2(500),
    CASHIER_FIO_29_20  VARCHAR2(500),
    CASHIER_POST_29_18 VARCHAR2(500),
    CASHIER_FIO_29_18  VARCHAR2(500),
    USE_SHORT_POSITION VARCHAR2(1),
    USE_SHORT_FIO      VARCHAR2(1),
    PRIMARY KEY (CUSER, BO1)
);

DELIMITER $$
CREATE OR REPLACE PACKAGE CASHSIGN AS
    PROCEDURE Init (pBo1 NUMBER, pNum NUMBER, pANum NUMBER);
    PROCEDURE Opt (pBo1 NUMBER, pAffirm VARCHAR2);
    PROCEDURE En_Affirm (pBO1 NUMBER, pBO1_NAME VARCHAR2(500), pAFFIRM VARCHAR2(1), pAFFIRM_POST VARCHAR2(500), pAFFIRM_FIO VARCHAR2(500), pAFFIRM_NO_OPER VARCHAR2(1), pCASHIER_NO_OPER VARCHAR2(1), pCASHIER_29_NO_OPER VARCHAR2(1), pCASHIER_NO_AFFIRM VARCHAR2(1), pCASHIER_29_NO_AFFIRM VARCHAR2(1), pP_USER VARCHAR2(30), pCTRNIDOPEN VARCHAR2(30), pCTRNCASHIER VARCHAR2(30), pCTRNIDAFFIRM VARCHAR2(30), pUSE_SHORT_POSITION VARCHAR2(1), pUSE_SHORT_FIO VARCHAR2(1), pISCASHD NUMBER, pISCASHC NUMBER, pISBONNSD NUMBER, pISBONNSC NUMBER, pCASHIER_CRED_29 VARCHAR2(30), pTEXT1 VARCHAR2(250), pTEXT2 VARCHAR2(250), pTEXT3 VARCHAR2(250), pTEXT4 VARCHAR2(250), pTEXT5 VARCHAR2(250), pTEXT6 VARCHAR2(250), pCASHIER_POST_29_20 VARCHAR2(500), pCASHIER_FIO_29_20 VARCHAR2(500), pCASHIER_POST_29_18 VARCHAR2(500), pCASHIER_FIO_29_18 VARCHAR2(500), pOPER_POST VARCHAR2(500), pOPER_FIO VARCHAR2(500), pCASHIER_POST VARCHAR2(500), pCASHIER_FIO VARCHAR2(500), pFLAG_ERR_OPEN VARCHAR2(30), pEVENING_CASH VARCHAR2(30), pSTORE_SET VARCHAR2(1), pCHANGE_FLAG NUMBER);
    PROCEDURE Save (pBo1 NUMBER, pAffirm VARCHAR2, pOperPost VARCHAR2, pOperFio VARCHAR2, pAffirmPost VARCHAR2,
                    pAffirmFio VARCHAR2, pCashierPost VARCHAR2, pCashierFio VARCHAR2, pPost20 VARCHAR2, pFio20 VARCHAR2,
                    pPost18 VARCHAR2, pFio18 VARCHAR2, pShortPost VARCHAR2, pShortFio VARCHAR2, pStore VARCHAR2);
END;
$$

CREATE OR REPLACE PACKAGE BODY CASHSIGN AS
    -- The state of the controls ("NY" flags: enabled, shown; six characters; the control's id):
    -- the controller's signature only when the controller signs, the cashiers of a requisition
    -- (kind 29) only there.
    PROCEDURE Opt (pBo1 NUMBER, pAffirm VARCHAR2) AS
    BEGIN
        SELECT CONCAT (CASE WHEN c.AFF = 1 AND NVL (pAffirm, 'N') <> 'Y' THEN 'N' ELSE 'Y' END,
                       CASE WHEN c.K29 = 1 AND NVL (pBo1, 0) <> 29 THEN 'N' ELSE 'Y' END, '......', c.ID) AS "opt"
          FROM (SELECT 'AFFIRM_POST' AS ID, 1 AS AFF, 0 AS K29 FROM DUAL UNION ALL SELECT 'AFFIRM_FIO', 1, 0 FROM DUAL
                UNION ALL SELECT 'F9_AFFIRM_POST', 1, 0 FROM DUAL UNION ALL SELECT 'TEXT4', 0, 1 FROM DUAL
                UNION ALL SELECT 'CASHIER_POST_29_20', 0, 1 FROM DUAL UNION ALL SELECT 'CASHIER_FIO_29_20', 0, 1 FROM DUAL
                UNION ALL SELECT 'F9_CASHIER_POST_29_20', 0, 1 FROM DUAL UNION ALL SELECT 'TEXT5', 0, 1 FROM DUAL
                UNION ALL SELECT 'CASHIER_POST_29_18', 0, 1 FROM DUAL UNION ALL SELECT 'CASHIER_FIO_29_18', 0, 1 FROM DUAL
                UNION ALL SELECT 'F9_CASHIER_POST_29_18', 0, 1 FROM DUAL) c;
    END;

    -- The form's values (local$…, error where the document is not found), then its options.
    PROCEDURE Init (pBo1 NUMBER, pNum NUMBER, pANum NUMBER) AS
        vOpen    VARCHAR2(30);
        vAffirm  VARCHAR2(30);
        vCashier VARCHAR2(30);
        vCnt     NUMBER;
        vSet     VARCHAR2(1);
    BEGIN
        SELECT MAX (CTRNIDOPEN), MAX (CTRNIDAFFIRM), MAX ("OCASH.CCASHIER"), COUNT (*) INTO vOpen, vAffirm, vCashier, vCnt
          FROM V_XPDOC WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
        SELECT MAX (NVL (AFFIRM, 'N')) INTO vSet FROM CASHSIGN_SET WHERE CUSER = UTIL.User_Name () AND BO1 = pBo1;
        vSet := NVL (vSet, CASE WHEN vAffirm IS NOT NULL THEN 'Y' ELSE 'N' END);
        SELECT pBo1 AS "local$BO1", (SELECT MAX (CTOPNAME) FROM XTOP WHERE ITOPNUM = pBo1) AS "local$BO1_NAME",
               vSet AS "local$AFFIRM", UTIL.User_Name () AS "local$P_USER",
               vOpen AS "local$CTRNIDOPEN", vAffirm AS "local$CTRNIDAFFIRM", vCashier AS "local$CTRNCASHIER",
               NVL (s.OPER_POST, uo.CUSRPOSITION) AS "local$OPER_POST", NVL (s.OPER_FIO, uo.CUSRNAME) AS "local$OPER_FIO",
               CASE WHEN vSet = 'Y' THEN NVL (s.AFFIRM_POST, ua.CUSRPOSITION) END AS "local$AFFIRM_POST",
               CASE WHEN vSet = 'Y' THEN NVL (s.AFFIRM_FIO, ua.CUSRNAME) END AS "local$AFFIRM_FIO",
               NVL (s.CASHIER_POST, uc.CUSRPOSITION) AS "local$CASHIER_POST", NVL (s.CASHIER_FIO, uc.CUSRNAME) AS "local$CASHIER_FIO",
               s.CASHIER_POST_29_20 AS "local$CASHIER_POST_29_20", s.CASHIER_FIO_29_20 AS "local$CASHIER_FIO_29_20",
               s.CASHIER_POST_29_18 AS "local$CASHIER_POST_29_18", s.CASHIER_FIO_29_18 AS "local$CASHIER_FIO_29_18",
               NVL (s.USE_SHORT_POSITION, 'N') AS "local$USE_SHORT_POSITION", NVL (s.USE_SHORT_FIO, 'N') AS "local$USE_SHORT_FIO",
               'Исполнитель' AS "local$TEXT1", 'Контролер' AS "local$TEXT2", 'Кассир' AS "local$TEXT3",
               'Кассир (приход)' AS "local$TEXT4", 'Кассир (расход)' AS "local$TEXT5",
               CONCAT ('Документ № ', pNum, ' вида ', pBo1) AS "local$TEXT6", 'Y' AS "local$STORE_SET", 0 AS "local$CHANGE_FLAG",
               CASE WHEN vCnt = 0 THEN CONCAT ('Документ ', pNum, '/', pANum, ' не найден') END AS "error"
          FROM (SELECT 1 AS X FROM DUAL) d
          LEFT JOIN CASHSIGN_SET s ON s.CUSER = UTIL.User_Name () AND s.BO1 = pBo1
          LEFT JOIN USR uo ON uo.CUSRLOGNAME = vOpen
          LEFT JOIN USR ua ON ua.CUSRLOGNAME = vAffirm
          LEFT JOIN USR uc ON uc.CUSRLOGNAME = vCashier;
        Opt (pBo1, vSet);
    END;

    -- The controller's sign turned on or off: the form's values again (the controller's
    -- signature from the document's controller when none is typed, none when he does not sign),
    -- then the options.
    PROCEDURE En_Affirm (pBO1 NUMBER, pBO1_NAME VARCHAR2(500), pAFFIRM VARCHAR2(1), pAFFIRM_POST VARCHAR2(500), pAFFIRM_FIO VARCHAR2(500), pAFFIRM_NO_OPER VARCHAR2(1), pCASHIER_NO_OPER VARCHAR2(1), pCASHIER_29_NO_OPER VARCHAR2(1), pCASHIER_NO_AFFIRM VARCHAR2(1), pCASHIER_29_NO_AFFIRM VARCHAR2(1), pP_USER VARCHAR2(30), pCTRNIDOPEN VARCHAR2(30), pCTRNCASHIER VARCHAR2(30), pCTRNIDAFFIRM VARCHAR2(30), pUSE_SHORT_POSITION VARCHAR2(1), pUSE_SHORT_FIO VARCHAR2(1), pISCASHD NUMBER, pISCASHC NUMBER, pISBONNSD NUMBER, pISBONNSC NUMBER, pCASHIER_CRED_29 VARCHAR2(30), pTEXT1 VARCHAR2(250), pTEXT2 VARCHAR2(250), pTEXT3 VARCHAR2(250), pTEXT4 VARCHAR2(250), pTEXT5 VARCHAR2(250), pTEXT6 VARCHAR2(250), pCASHIER_POST_29_20 VARCHAR2(500), pCASHIER_FIO_29_20 VARCHAR2(500), pCASHIER_POST_29_18 VARCHAR2(500), pCASHIER_FIO_29_18 VARCHAR2(500), pOPER_POST VARCHAR2(500), pOPER_FIO VARCHAR2(500), pCASHIER_POST VARCHAR2(500), pCASHIER_FIO VARCHAR2(500), pFLAG_ERR_OPEN VARCHAR2(30), pEVENING_CASH VARCHAR2(30), pSTORE_SET VARCHAR2(1), pCHANGE_FLAG NUMBER) AS
    BEGIN
        SELECT pBO1 AS "local_out$BO1",
               pBO1_NAME AS "local_out$BO1_NAME",
               pAFFIRM AS "local_out$AFFIRM",
               CASE WHEN pAFFIRM = 'Y' THEN NVL (pAFFIRM_POST, (SELECT MAX (CUSRPOSITION) FROM USR WHERE CUSRLOGNAME = pCTRNIDAFFIRM)) END AS "local_out$AFFIRM_POST",
               CASE WHEN pAFFIRM = 'Y' THEN NVL (pAFFIRM_FIO, (SELECT MAX (CUSRNAME) FROM USR WHERE CUSRLOGNAME = pCTRNIDAFFIRM)) END AS "local_out$AFFIRM_FIO",
               pAFFIRM_NO_OPER AS "local_out$AFFIRM_NO_OPER",
               pCASHIER_NO_OPER AS "local_out$CASHIER_NO_OPER",
               pCASHIER_29_NO_OPER AS "local_out$CASHIER_29_NO_OPER",
               pCASHIER_NO_AFFIRM AS "local_out$CASHIER_NO_AFFIRM",
               pCASHIER_29_NO_AFFIRM AS "local_out$CASHIER_29_NO_AFFIRM",
               pP_USER AS "local_out$P_USER",
               pCTRNIDOPEN AS "local_out$CTRNIDOPEN",
               pCTRNCASHIER AS "local_out$CTRNCASHIER",
               pCTRNIDAFFIRM AS "local_out$CTRNIDAFFIRM",
               pUSE_SHORT_POSITION AS "local_out$USE_SHORT_POSITION",
               pUSE_SHORT_FIO AS "local_out$USE_SHORT_FIO",
               pISCASHD AS "local_out$ISCASHD",
               pISCASHC AS "local_out$ISCASHC",
               pISBONNSD AS "local_out$ISBONNSD",
               pISBONNSC AS "local_out$ISBONNSC",
               pCASHIER_CRED_29 AS "local_out$CASHIER_CRED_29",
               pTEXT1 AS "local_out$TEXT1",
               pTEXT2 AS "local_out$TEXT2",
               pTEXT3 AS "local_out$TEXT3",
               pTEXT4 AS "local_out$TEXT4",
               pTEXT5 AS "local_out$TEXT5",
               pTEXT6 AS "local_out$TEXT6",
               pCASHIER_POST_29_20 AS "local_out$CASHIER_POST_29_20",
               pCASHIER_FIO_29_20 AS "local_out$CASHIER_FIO_29_20",
               pCASHIER_POST_29_18 AS "local_out$CASHIER_POST_29_18",
               pCASHIER_FIO_29_18 AS "local_out$CASHIER_FIO_29_18",
               pOPER_POST AS "local_out$OPER_POST",
               pOPER_FIO AS "local_out$OPER_FIO",
               pCASHIER_POST AS "local_out$CASHIER_POST",
               pCASHIER_FIO AS "local_out$CASHIER_FIO",
               pFLAG_ERR_OPEN AS "local_out$FLAG_ERR_OPEN",
               pEVENING_CASH AS "local_out$EVENING_CASH",
               pSTORE_SET AS "local_out$STORE_SET",
               NVL (pCHANGE_FLAG, 0) + 1 AS "local_out$CHANGE_FLAG"
          FROM DUAL;
        Opt (pBO1, pAFFIRM);
    END;

    -- The signatures kept for the user and the kind (STORE_SET 'Y').
    PROCEDURE Save (pBo1 NUMBER, pAffirm VARCHAR2, pOperPost VARCHAR2, pOperFio VARCHAR2, pAffirmPost VARCHAR2,
                    pAffirmFio VARCHAR2, pCashierPost VARCHAR2, pCashierFio VARCHAR2, pPost20 VARCHAR2, pFio20 VARCHAR2,
                    pPost18 VARCHAR2, pFio18 VARCHAR2, pShortPost VARCHAR2, pShortFio VARCHAR2, pStore VARCHAR2) AS
    BEGIN
        IF pStore = 'Y' THEN
            DELETE FROM CASHSIGN_SET WHERE CUSER = UTIL.User_Name () AND BO1 = pBo1;
            INSERT INTO CASHSIGN_SET (CUSER, BO1, AFFIRM, OPER_POST, OPER_FIO, AFFIRM_POST, AFFIRM_FIO, CASHIER_POST, CASHIER_FIO,
                                      CASHIER_POST_29_20, CASHIER_FIO_29_20, CASHIER_POST_29_18, CASHIER_FIO_29_18, USE_SHORT_POSITION, USE_SHORT_FIO)
            VALUES (UTIL.User_Name (), pBo1, pAffirm, pOperPost, pOperFio, pAffirmPost, pAffirmFio, pCashierPost, pCashierFio,
                    pPost20, pFio20, pPost18, pFio18, pShortPost, pShortFio);
            COMMIT;
        END IF;
    END;
END;
$$
DELIMITER ;

-- PRDOC.Get_Report_Name (kind): the report that prints deferred payments of the kind
-- (PRINT_REPORT 'DP'; kostrep PDpDocReportType/PDpDocDifferentType, the print of marked payments).
-- Its 2- and 3-argument forms for transactions (kind, document's date[, how many of the two
-- accounts are cash accounts]; PTrnReportType, PTrnDifferentType, PVdcDifferentType) are
-- Get_Report_Name2/3, as the entities' queries call them (MariaDB has no overloading): the report of
-- the kind (PRINT_REPORT 'TRN'), for a cash movement (pCash > 0) that of 'TRNC' where the kind has one.
DELIMITER $$
CREATE OR REPLACE PACKAGE PRDOC AS
    FUNCTION Get_Report_Name (pType NUMBER) RETURN VARCHAR2;
    FUNCTION Get_Report_Name2 (pType NUMBER, pDate DATE) RETURN VARCHAR2;
    FUNCTION Get_Report_Name3 (pType NUMBER, pDate DATE, pCash NUMBER) RETURN VARCHAR2;
END;
$$
CREATE OR REPLACE PACKAGE BODY PRDOC AS
    FUNCTION Get_Report_Name (pType NUMBER) RETURN VARCHAR2 AS
        v VARCHAR2(100);
    BEGIN
        SELECT MAX (CREPORT) INTO v FROM PRINT_REPORT WHERE CKIND = 'DP' AND ITYPE = pType;
        RETURN v;
    END;

    FUNCTION Get_Report_Name2 (pType NUMBER, pDate DATE) RETURN VARCHAR2 AS
    BEGIN
        RETURN Get_Report_Name3 (pType, pDate, 0);
    END;

    FUNCTION Get_Report_Name3 (pType NUMBER, pDate DATE, pCash NUMBER) RETURN VARCHAR2 AS
        v VARCHAR2(100);
    BEGIN
        SELECT COALESCE (MAX (CASE WHEN CKIND = 'TRNC' AND pCash > 0 THEN CREPORT END), MAX (CASE WHEN CKIND = 'TRN' THEN CREPORT END))
          INTO v FROM PRINT_REPORT WHERE CKIND IN ('TRN', 'TRNC') AND ITYPE = pType;
        RETURN v;
    END;
END;
$$
DELIMITER ;

-- KO_AP.IsAccCash (account, currency, p3, p25): 1 where the account is a cash account (balance
-- account 202, the cash desk's), else 0 — the print by kinds takes a currency order (kinds 6-8, VO 18)
-- that moves cash by its cash form (PRDOC.Get_Report_Name3)
DELIMITER $$
CREATE OR REPLACE PACKAGE KO_AP AS
    FUNCTION IsAccCash (pAcc VARCHAR2, pCur VARCHAR2, pFrom NUMBER, pLen NUMBER) RETURN NUMBER;
END;
$$
CREATE OR REPLACE PACKAGE BODY KO_AP AS
    FUNCTION IsAccCash (pAcc VARCHAR2, pCur VARCHAR2, pFrom NUMBER, pLen NUMBER) RETURN NUMBER AS
    BEGIN
        RETURN CASE WHEN pAcc LIKE '202%' THEN 1 ELSE 0 END;
    END;
END;
$$
DELIMITER ;

-- UTIL_DM2.Get_Bnk_Id: the branch (IdSmr) the session's user works in (USR), else the session's
-- branch — the signer list of the cash-signature form (PCashsignLov) offers that branch's users
DELIMITER $$
CREATE OR REPLACE PACKAGE UTIL_DM2 AS
    FUNCTION Get_Bnk_Id RETURN VARCHAR2;
END;
$$
CREATE OR REPLACE PACKAGE BODY UTIL_DM2 AS
    FUNCTION Get_Bnk_Id RETURN VARCHAR2 AS
        v VARCHAR2(30);
    BEGIN
        SELECT MAX (IDSMR) INTO v FROM USR WHERE CUSRLOGNAME = UTIL.User_Name ();
        RETURN NVL (v, XXI_CONTEXT.Get_IDSmr ());
    END;
END;
$$
DELIMITER ;
