-- Stand-in schema for "Разбор документов по корсчетам" and "Загрузка документов по основному
-- корсчету" (PBnkMain) (package ru.dorrara.fxpdoc.settleca): what its first forms read when they
-- open: ViewBnkController (through ActionShowSettleca: rows of PBnk, PXBnk or PBnkTrn, and the
-- current portion PBnkCurrent, named query over POT and BNK); EditConvertAbsController reads only
-- preferences. Tables carry the columns of the entities' @Column lists and of the given SQL.
-- Re-runnable.

-- XBNK (PXBnk) - documents of the correspondent accounts
CREATE TABLE IF NOT EXISTS XBNK (
    IBNKTYPE             NUMBER(3),
    IBNKDOCNUM           NUMBER(7),
    CBNKACCO             VARCHAR2(35),
    CBNKACCA             VARCHAR2(35),
    MBNKSUM              NUMBER(20,2),
    MBNKSUMREST          NUMBER(20,2),
    CBNKCUR              VARCHAR2(3),
    CBNKMFOA             VARCHAR2(9),
    IBNKSBCODEA          VARCHAR2(10),
    CBNKCORACCA          VARCHAR2(25),
    CBNKVO               VARCHAR2(2),
    IBNKPRIORITY         NUMBER(1),
    IBNKINNO             VARCHAR2(12),
    CBNKKPPO             VARCHAR2(9),
    CBNKNAMEO            VARCHAR2(300),
    IBNKINNA             VARCHAR2(12),
    CBNKKPPA             VARCHAR2(9),
    CBNKNAMEA            VARCHAR2(300),
    DBNKDOC              DATE,
    DBNKVAL              DATE,
    CBNKPURP             VARCHAR2(1024),
    IBNKID               NUMBER(12),
    DBNKLOAD             DATE,
    DBNKREG              DATE,
    CBNKPROC_RESULT      VARCHAR2(1),
    CBNKDC               VARCHAR2(1),
    IBNKPORTIONID        NUMBER(38),
    CBNKACCO_CH          VARCHAR2(1),
    CACCCUSBAN           VARCHAR2(1),
    CACCIDEDIT           VARCHAR2(30),
    CBNKORIGINALACCO     VARCHAR2(35),
    IACCOTD              VARCHAR2(30),
    CBNKDWAY             VARCHAR2(1),
    CBNKUNIQUENUM        VARCHAR2(30)
);

-- V_XBNK_TRN (PBnkTrn): the same documents, a plain view over XBNK (V_XBNK_NEW, PBnk: those of
-- the session's branch's portions, below)
CREATE OR REPLACE VIEW V_XBNK_TRN AS
    SELECT CBNKDWAY, IBNKTYPE, IBNKDOCNUM, CBNKACCO, CBNKACCA, MBNKSUM, MBNKSUMREST, CBNKCUR, CBNKMFOA, IBNKSBCODEA, CBNKCORACCA, CBNKVO, IBNKPRIORITY, IBNKINNO, CBNKKPPO, CBNKNAMEO, IBNKINNA, CBNKKPPA, CBNKNAMEA, DBNKDOC, DBNKVAL, CBNKPURP, IBNKID, DBNKLOAD, DBNKREG, CBNKPROC_RESULT, CBNKDC, IBNKPORTIONID, CBNKACCO_CH, CACCCUSBAN, CACCIDEDIT, CBNKORIGINALACCO, IACCOTD, CBNKUNIQUENUM
      FROM XBNK;

-- BNK_XML (PBnkXml): the message of the settlement centre a statement document came in
CREATE TABLE IF NOT EXISTS BNK_XML (
    IDBNK   NUMBER(12) NOT NULL PRIMARY KEY,
    XMLBODY LONGTEXT
);

-- BNK_DEPT_INFO (PBnkDeptInfo), BNK_TRN_DEPT_INFO_TMP (PBnkTrnDeptInfo): the budget details of a
-- statement document, where it has any (the card shows them only then)
CREATE TABLE IF NOT EXISTS BNK_DEPT_INFO (IDBNK NUMBER(12) NOT NULL PRIMARY KEY, CCREATSTATUS VARCHAR2(2), CBUDCODE VARCHAR2(20), COKATOCODE VARCHAR2(11), CNALPURP VARCHAR2(2), CNALPERIOD VARCHAR2(10),
    CNALDOCNUM VARCHAR2(15), CNALDOCDATE VARCHAR2(10), CNALTYPE VARCHAR2(2), CDOCINDEX VARCHAR2(25));
CREATE TABLE IF NOT EXISTS BNK_TRN_DEPT_INFO_TMP (IDBNK NUMBER(12) NOT NULL PRIMARY KEY, CCREATSTATUS VARCHAR2(2), CBUDCODE VARCHAR2(20), COKATOCODE VARCHAR2(11), CNALPURP VARCHAR2(2), CNALPERIOD VARCHAR2(10),
    CNALDOCNUM VARCHAR2(15), CNALDOCDATE VARCHAR2(10), CNALTYPE VARCHAR2(2), CDOCINDEX VARCHAR2(25));

-- BNK$CTTI: the lines of the ED108 registry loaded from its DBF file for a statement document
-- (ID_BNK; the file's fields NUM, ACC, NAME, SUMMA; IRECNO the record's number), with the
-- transactions' information columns (trrlist.PBnkCtti, trrlist.sql); BNK_REESTR the registry
-- loaded for the document (file name, the BNK$ table its lines went to)
CREATE TABLE IF NOT EXISTS BNK$CTTI (
    ID_BNK               NUMBER(38) NOT NULL,
    IRECNO               NUMBER(10),
    NUM                  NUMBER(6),
    ACC                  VARCHAR2(25),
    NAME                 VARCHAR2(160),
    SUMMA                NUMBER(20,2),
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
    COWNER_PERSONADDRESS VARCHAR2(300)
);
CREATE TABLE IF NOT EXISTS BNK_REESTR (
    IDBNK      NUMBER(12)     NOT NULL PRIMARY KEY,
    CFILENAME  VARCHAR2(1000) NOT NULL,
    CTABLENAME VARCHAR2(30)   NOT NULL,
    DLOAD      DATE
);

-- POT_T: portions of documents of a correspondent account, BNK_T: their documents (named query of
-- PBnkCurrent), of every branch; POT and BNK, those of the session's branch, below. POT and BNK
-- were these tables in earlier schemas.
SET @pot := (SELECT NVL (MAX ('RENAME TABLE POT TO POT_T'), 'DO 0') FROM information_schema.TABLES
              WHERE TABLE_SCHEMA = DATABASE () AND TABLE_NAME = 'pot' AND TABLE_TYPE = 'BASE TABLE');
EXECUTE IMMEDIATE @pot;
SET @bnk := (SELECT NVL (MAX ('RENAME TABLE BNK TO BNK_T'), 'DO 0') FROM information_schema.TABLES
              WHERE TABLE_SCHEMA = DATABASE () AND TABLE_NAME = 'bnk' AND TABLE_TYPE = 'BASE TABLE');
EXECUTE IMMEDIATE @bnk;
CREATE TABLE IF NOT EXISTS POT_T (
    IPOTID       NUMBER(38)   NOT NULL PRIMARY KEY,
    IDSMR        VARCHAR2(3),
    CPOTCORACC   VARCHAR2(25),
    CPOTCUR      VARCHAR2(3),
    DPOTDEBARKAT DATE,
    IPOTPORTION  NUMBER(6)
);
CREATE TABLE IF NOT EXISTS BNK_T (
    IBNKID          NUMBER(12)   NOT NULL PRIMARY KEY,
    IBNKPORTIONID   NUMBER(38),
    CBNKDC          VARCHAR2(1),
    CBNKSTATE2      VARCHAR2(1),
    IBNKTYPE        NUMBER(3),
    CBNKUNIQUENUM   VARCHAR2(30),
    IBNKDOCNUM      NUMBER(7),
    DBNKDOC         DATE,
    MBNKSUM         NUMBER(20,2),
    CBNKACC904      VARCHAR2(30),
    DBNKTRANSFER904 DATE
);

-- SETTLE_ABS_LOADER: how the statement files of a correspondent account are loaded
-- (EditConvertAbsController): the pre-processing program, the folder, whether the whole folder is
-- taken and whether each file is confirmed. Kept by the bank; no rows ship with the schema.
CREATE TABLE IF NOT EXISTS SETTLE_ABS_LOADER (
    CCORACC       VARCHAR2(25)   NOT NULL,
    CCORCUR       VARCHAR2(3)    NOT NULL,
    CPREINPROCESS VARCHAR2(2000),
    CFILEPATH     VARCHAR2(2000),
    CALLFILES     VARCHAR2(1),
    CCONFIRMFILE  VARCHAR2(1),
    PRIMARY KEY (CCORACC, CCORCUR)
);

-- POT_T: when and from which file a portion was loaded, and its type ('A': loaded from the
-- bank's own files; the portions a user may delete, PotPortionNumLov).
ALTER TABLE POT_T ADD COLUMN IF NOT EXISTS DPOTACTION DATE,
    ADD COLUMN IF NOT EXISTS CPOTFILENAME VARCHAR2(128),
    ADD COLUMN IF NOT EXISTS CPOTPORTION_TYPE VARCHAR2(1);

-- The multi-branch path (a user of more than one branch, UTIL.Is_MultiBranchUser; settlbnk too):
-- POT_MF the portions of the user's branches (V_SMR), V_XBNK_NEW_MF their documents (RG_CORACCS_MF
-- of PCorAccNew), BNK_MF the same documents with ID, the key of their marks, and a ROWID by which
-- the print of the marked list copies the marks into MRK (MRK_UTIL.Table_To_Mrk).
-- POT_MF was a table in earlier schemas. The one-branch path's POT, V_XBNK_NEW (RG_CORACCS of
-- PCorAccNew, the list PBnk) and BNK (PBnkCurrent): those of the session's branch (the one it chose,
-- the user's before a choice: a one-branch user's own). BNK_T's IBNKPARENT: trrlist.sql.
ALTER TABLE BNK_T ADD COLUMN IF NOT EXISTS IBNKPARENT NUMBER(12);
DROP TABLE IF EXISTS POT_MF;
CREATE OR REPLACE VIEW POT_MF AS SELECT * FROM POT_T WHERE IDSMR IN (SELECT IDSMR FROM V_SMR);
CREATE OR REPLACE VIEW POT AS SELECT * FROM POT_MF WHERE XXI_CONTEXT.Get_IDSmr () IS NULL OR IDSMR = XXI_CONTEXT.Get_IDSmr ();
CREATE OR REPLACE VIEW V_XBNK_NEW_MF AS
    SELECT IBNKTYPE, IBNKDOCNUM, CBNKACCO, CBNKACCA, MBNKSUM, MBNKSUMREST, CBNKCUR, CBNKMFOA, IBNKSBCODEA, CBNKCORACCA, CBNKVO, IBNKPRIORITY, IBNKINNO, CBNKKPPO, CBNKNAMEO, IBNKINNA, CBNKKPPA, CBNKNAMEA, DBNKDOC, DBNKVAL, CBNKPURP, IBNKID, DBNKLOAD, DBNKREG, CBNKPROC_RESULT, CBNKDC, IBNKPORTIONID, CBNKACCO_CH, CACCCUSBAN, CACCIDEDIT, CBNKORIGINALACCO, IACCOTD, CBNKDWAY, CBNKUNIQUENUM
      FROM XBNK WHERE IBNKPORTIONID IN (SELECT IPOTID FROM POT_MF);
CREATE OR REPLACE VIEW V_XBNK_NEW AS SELECT * FROM V_XBNK_NEW_MF WHERE IBNKPORTIONID IN (SELECT IPOTID FROM POT);
CREATE OR REPLACE VIEW BNK_MF AS SELECT b.*, b.IBNKID AS ID, CAST (b.IBNKID AS CHAR) AS ROWID FROM XBNK b WHERE IBNKPORTIONID IN (SELECT IPOTID FROM POT_MF);
CREATE OR REPLACE VIEW BNK AS SELECT * FROM BNK_T WHERE IBNKPORTIONID IN (SELECT IPOTID FROM POT);
-- BNK_TRN_TMP: the documents the loro and nostro parts list (V_XBNK_TRN, no portion) with ID and
-- ROWID as BNK_MF, by which the print of their marked list copies the marks into MRK.
CREATE OR REPLACE VIEW BNK_TRN_TMP AS SELECT b.*, b.IBNKID AS ID, CAST (b.IBNKID AS CHAR) AS ROWID FROM V_XBNK_TRN b WHERE CBNKDC IN ('Л', 'Н');

-- CPM_SPECIAL_ACC: the special accounts of a correspondent account: of unaffirmed credits
-- (CUNAFF '1') and of unexpected ones (CUNEXPCREDIT '1'); kept by the bank, no rows ship.
-- SETTLE_TRN_SEQ numbers the transactions the credit processing makes.
CREATE TABLE IF NOT EXISTS CPM_SPECIAL_ACC (
    CCORACC      VARCHAR2(25) NOT NULL,
    CCORCUR      VARCHAR2(3)  NOT NULL,
    CSPECIALACC  VARCHAR2(25) NOT NULL,
    CSPECIALCUR  VARCHAR2(3)  NOT NULL,
    CUNAFF       VARCHAR2(1),
    CUNEXPCREDIT VARCHAR2(1),
    PRIMARY KEY (CCORACC, CCORCUR, CSPECIALACC, CSPECIALCUR)
);
CREATE SEQUENCE IF NOT EXISTS SETTLE_TRN_SEQ START WITH 30000000 INCREMENT BY 1;

-- BNK_CONFIRM: the confirmations sent for statement documents (SETTLE_CORACC.Confirm_Docs):
-- the date confirmed and the requisites the confirmation carries.
CREATE TABLE IF NOT EXISTS BNK_CONFIRM (
    IBNKID   NUMBER(12)    NOT NULL PRIMARY KEY,
    DCONFIRM DATE,
    CFIELDS  VARCHAR2(500),
    CUSER    VARCHAR2(128),
    DDONE    DATE
);

-- BNK_DEL_JOURNAL: the statement documents deleted (SETTLE_CORACC.Delete_Doc, DeleteMarkedDoc)
-- with the user's reason.
CREATE TABLE IF NOT EXISTS BNK_DEL_JOURNAL (
    IBNKID        NUMBER(12)     NOT NULL,
    IBNKPORTIONID NUMBER(38),
    CBNKDC        VARCHAR2(1),
    MBNKSUM       NUMBER(20,2),
    CARG          VARCHAR2(2000),
    CUSER         VARCHAR2(128),
    DDEL          DATE
);

-- The attributes of a statement document (types in TRN_ATTR_TYPE): the order processed by hand takes them
CREATE TABLE IF NOT EXISTS BNK_ATTR_VAL (
    IBNKID               NUMBER(12)     NOT NULL,
    ID_ATTR              NUMBER(10)     NOT NULL,
    VALUE_CHAR           VARCHAR2(2000),
    PRIMARY KEY (IBNKID, ID_ATTR)
);

DELIMITER $$

-- The statement document a user is processing by hand (a payment order in the order editor):
-- its registration (IDOC_REG.RegisterR2 with CallBack 2) settles it (SETTLE_CORACC.Manual_Done)
CREATE TABLE IF NOT EXISTS SETTLE_MANUAL (
    CUSER                VARCHAR2(30) PRIMARY KEY,
    IBNKID               NUMBER(12)
);

CREATE OR REPLACE PACKAGE SETTLE_CORACC AS
    PROCEDURE Init_Process_Manual (pId NUMBER);
    PROCEDURE Manual_Done (pSum NUMBER);
    PROCEDURE Check_Process_Manual (pId NUMBER);
    PROCEDURE Init_Process_Corr_Manual (pId NUMBER);
    PROCEDURE Close_Resources (pMarker NUMBER, pCorrOrCli VARCHAR2);
    PROCEDURE Refresh (pMarker NUMBER);
    PROCEDURE Calc_Client_Attr (pBnkId NUMBER, pAcc VARCHAR2, pOrigAcc VARCHAR2, pCur VARCHAR2, pInn VARCHAR2, pName VARCHAR2);
    PROCEDURE Delete_Doc (pDelArg VARCHAR2, pBnkId NUMBER);
    PROCEDURE DeleteMarkedDoc (pDelArg VARCHAR2, pMarker NUMBER);
    PROCEDURE Process_Debet (pMarker NUMBER, pPrint VARCHAR2);
    PROCEDURE Process_Nostro (pMarker NUMBER, pPrint VARCHAR2);
    PROCEDURE Process_Marked (pDc VARCHAR2, pMarker NUMBER, pPrint VARCHAR2);
    PROCEDURE Build_Recip (pBnkId NUMBER);
    PROCEDURE Reestr_Load_Post (pBnkId NUMBER, pFile VARCHAR2, pTable VARCHAR2);
    PROCEDURE Reestr_Info (pBnkId NUMBER);
    PROCEDURE Delete_Reestr (pBnkId NUMBER);
    PROCEDURE Auto_Settle (pCorAcc VARCHAR2, pCorCur VARCHAR2, pDate DATE, pPortion NUMBER, pPrint VARCHAR2);
    PROCEDURE Drop_Portion (pCorAcc VARCHAR2, pCorCur VARCHAR2, pDate DATE, pNum NUMBER);
    PROCEDURE Change_Marked_CorAcc (pMarker NUMBER, pCorAcc VARCHAR2, pCorCur VARCHAR2, pDate DATE, pNum NUMBER, pPrint VARCHAR2);
    PROCEDURE Confirm_Docs (pMarker NUMBER, pCorAcc VARCHAR2, pCorCur VARCHAR2, pDate DATE, pPortion NUMBER, pPart VARCHAR2,
                            pDateType VARCHAR2, pDateExpl DATE, pFields VARCHAR2, pPrint VARCHAR2);
    PROCEDURE Process_Transit (pMarker NUMBER, pType VARCHAR2, pUnaff VARCHAR2, pDateType VARCHAR2, pDateExpl DATE, pCause VARCHAR2, pPrint VARCHAR2);
    PROCEDURE Refresh_Credit_Methods (pCorAcc VARCHAR2, pCorCur VARCHAR2);
    PROCEDURE Process_Credit (pMarker NUMBER, pMethod VARCHAR2, pSpecAccUnAff VARCHAR2, pSpecCurUnAff VARCHAR2,
                              pSpecAccUnExp VARCHAR2, pSpecCurUnExp VARCHAR2, pCause VARCHAR2, pPrint VARCHAR2);
    PROCEDURE Process_Loro (pMarker NUMBER, pMethod VARCHAR2, pSpecAccUnAff VARCHAR2, pSpecCurUnAff VARCHAR2,
                            pSpecAccUnExp VARCHAR2, pSpecCurUnExp VARCHAR2, pPrint VARCHAR2);
    PROCEDURE Process_Incoming (pDc VARCHAR2, pMarker NUMBER, pMethod VARCHAR2, pSpecAccUnAff VARCHAR2, pSpecCurUnAff VARCHAR2,
                                pSpecAccUnExp VARCHAR2, pSpecCurUnExp VARCHAR2, pCause VARCHAR2, pPrint VARCHAR2);
    PROCEDURE Init_ConvertAbs (pCorAcc VARCHAR2, pCorCur VARCHAR2);
    PROCEDURE Save_ConvertAbs (pCorAcc VARCHAR2, pCorCur VARCHAR2, pFilePath VARCHAR2, pAllFiles VARCHAR2, pConfirmFile VARCHAR2);
END;
$$

CREATE OR REPLACE PACKAGE BODY SETTLE_CORACC AS
    -- The list is read again for another account, date, portion or part: the marks of the rows
    -- shown before are dropped (no marker: they are kept).
    PROCEDURE Refresh (pMarker NUMBER) AS
    BEGIN
        IF pMarker IS NOT NULL THEN
            DELETE FROM MRK_ID WHERE IDMarker = pMarker;
            COMMIT;
        END IF;
    END;

    -- The payer's requisites of a statement document compared with those of the owner of the
    -- bank's account it names (the original account where it was changed): CompareInn,
    -- CompareKpp, CompareName (1/0), the owner's Inn, Kpp, Name; then the names the owner is known
    -- by (SynName: the customer's name and those of its accounts in that currency).
    PROCEDURE Calc_Client_Attr (pBnkId NUMBER, pAcc VARCHAR2, pOrigAcc VARCHAR2, pCur VARCHAR2, pInn VARCHAR2, pName VARCHAR2) AS
        vCus  NUMBER(38);
        vInn  VARCHAR2(12);
        vKpp  VARCHAR2(9);
        vName VARCHAR2(250);
        vDocKpp VARCHAR2(9);
    BEGIN
        SELECT MAX (IACCCUS) INTO vCus FROM XACC WHERE CACCACC = NVL (pOrigAcc, pAcc) AND CACCCUR = pCur;
        SELECT MAX (CCUSNUMNAL), MAX (CCUSKPP), MAX (CCUSNAME) INTO vInn, vKpp, vName FROM CUS WHERE ICUSNUM = vCus;
        SELECT MAX (CBNKKPPO) INTO vDocKpp FROM XBNK WHERE IBNKID = pBnkId;
        SELECT CASE WHEN vInn IS NOT NULL AND vInn = pInn THEN 1 ELSE 0 END AS "CompareInn",
               CASE WHEN vKpp IS NOT NULL AND vKpp = vDocKpp THEN 1 ELSE 0 END AS "CompareKpp",
               CASE WHEN vName IS NOT NULL AND UPPER (vName) = UPPER (pName) THEN 1 ELSE 0 END AS "CompareName",
               vInn AS "Inn", vKpp AS "Kpp", vName AS "Name" FROM DUAL;
        SELECT DISTINCT n AS "SynName" FROM (
            SELECT CCUSNAME AS n FROM CUS WHERE ICUSNUM = vCus
            UNION SELECT CACCNAME FROM XACC WHERE IACCCUS = vCus AND CACCCUR = pCur AND CACCNAME IS NOT NULL) s
         ORDER BY 1;
    END;

    -- A document of the statement deleted with the user's reason (BNK_DEL_JOURNAL): ok 0; ok 1
    -- and error where it is already processed or not found.
    PROCEDURE Delete_Doc (pDelArg VARCHAR2, pBnkId NUMBER) AS
        vRes VARCHAR2(1);
        n INT;
    BEGIN
        SELECT COUNT (*), MAX (CBNKPROC_RESULT) INTO n, vRes FROM XBNK WHERE IBNKID = pBnkId;
        IF n = 0 THEN
            SELECT 1 AS "ok", CONCAT ('Документ ', pBnkId, ' не найден') AS "error" FROM DUAL;
        ELSIF vRes IS NOT NULL THEN
            SELECT 1 AS "ok", CONCAT ('Документ ', pBnkId, ' уже обработан, удалить его нельзя') AS "error" FROM DUAL;
        ELSE
            INSERT INTO BNK_DEL_JOURNAL (IBNKID, IBNKPORTIONID, CBNKDC, MBNKSUM, CARG, CUSER, DDEL)
                SELECT IBNKID, IBNKPORTIONID, CBNKDC, MBNKSUM, pDelArg, UTIL.User_Name (), SYSDATE FROM XBNK WHERE IBNKID = pBnkId;
            DELETE FROM XBNK WHERE IBNKID = pBnkId;
            COMMIT;
            SELECT 0 AS "ok", NULL AS "error" FROM DUAL;
        END IF;
    END;

    -- The marked documents not yet processed deleted with the reason: cnt.
    PROCEDURE DeleteMarkedDoc (pDelArg VARCHAR2, pMarker NUMBER) AS
        n INT;
    BEGIN
        INSERT INTO BNK_DEL_JOURNAL (IBNKID, IBNKPORTIONID, CBNKDC, MBNKSUM, CARG, CUSER, DDEL)
            SELECT IBNKID, IBNKPORTIONID, CBNKDC, MBNKSUM, pDelArg, UTIL.User_Name (), SYSDATE FROM XBNK
             WHERE CBNKPROC_RESULT IS NULL AND IBNKID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        n := ROW_COUNT ();
        DELETE FROM XBNK WHERE CBNKPROC_RESULT IS NULL AND IBNKID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        DELETE FROM MRK_ID WHERE IDMarker = pMarker;
        COMMIT;
        SELECT n AS "cnt" FROM DUAL;
    END;

    -- A portion of the account's statement deleted with its documents (kept in BNK_DEL_JOURNAL):
    -- ok 0; ok 1 and error where there is no such portion or a document of it is processed.
    PROCEDURE Drop_Portion (pCorAcc VARCHAR2, pCorCur VARCHAR2, pDate DATE, pNum NUMBER) AS
        vPot NUMBER(38);
        n INT;
    BEGIN
        SELECT MAX (IPOTID) INTO vPot FROM POT
         WHERE CPOTCORACC = pCorAcc AND CPOTCUR = pCorCur AND DPOTDEBARKAT = pDate AND IPOTPORTION = pNum;
        IF vPot IS NULL THEN
            SELECT 1 AS "ok", 'Порция не найдена' AS "error" FROM DUAL;
        ELSE
            SELECT COUNT (*) INTO n FROM XBNK WHERE IBNKPORTIONID = vPot AND CBNKPROC_RESULT IS NOT NULL;
            IF n > 0 THEN
                SELECT 1 AS "ok", CONCAT ('В порции обработанных документов: ', n, ', удалить ее нельзя') AS "error" FROM DUAL;
            ELSE
                INSERT INTO BNK_DEL_JOURNAL (IBNKID, IBNKPORTIONID, CBNKDC, MBNKSUM, CARG, CUSER, DDEL)
                    SELECT IBNKID, IBNKPORTIONID, CBNKDC, MBNKSUM, 'Удаление порции', UTIL.User_Name (), SYSDATE FROM XBNK WHERE IBNKPORTIONID = vPot;
                DELETE FROM XBNK WHERE IBNKPORTIONID = vPot;
                DELETE FROM POT WHERE IPOTID = vPot;
                COMMIT;
                SELECT 0 AS "ok", NULL AS "error" FROM DUAL;
            END IF;
        END IF;
    END;

    -- The marked documents not yet processed moved to the portion of another correspondent
    -- account (of that date and number): PrintMarkerID marks them for the print where asked;
    -- refused where there is no such portion.
    PROCEDURE Change_Marked_CorAcc (pMarker NUMBER, pCorAcc VARCHAR2, pCorCur VARCHAR2, pDate DATE, pNum NUMBER, pPrint VARCHAR2) AS
        vPot NUMBER(38);
        vPrint NUMBER(38);
        vMsg VARCHAR2(200);
    BEGIN
        SELECT MAX (IPOTID) INTO vPot FROM POT
         WHERE CPOTCORACC = pCorAcc AND CPOTCUR = pCorCur AND DPOTDEBARKAT = pDate AND IPOTPORTION = pNum;
        IF vPot IS NULL THEN
            vMsg := CONCAT ('Порция ', NVL (CAST (pNum AS VARCHAR(10)), '-'), ' от ', NVL (TO_CHAR (pDate, 'DD.MM.YYYY'), '-'), ' по счету ', NVL (pCorAcc, '-'), ' не найдена');
            SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = vMsg;
        END IF;
        IF pPrint = 'Y' THEN
            vPrint := NEXT VALUE FOR MRK_MARKER_SEQ;
            INSERT INTO MRK_ID (IDMarker, IDRow)
                SELECT vPrint, IBNKID FROM XBNK WHERE CBNKPROC_RESULT IS NULL AND IBNKID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        END IF;
        UPDATE XBNK SET IBNKPORTIONID = vPot
         WHERE CBNKPROC_RESULT IS NULL AND IBNKID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        DELETE FROM MRK_ID WHERE IDMarker = pMarker;
        COMMIT;
        SELECT vPrint AS "PrintMarkerID" FROM DUAL;
    END;

    -- The documents of the account's statement (of its date, portion and part; only the marked
    -- ones where a marker is given) not yet confirmed get their confirmation (BNK_CONFIRM) with
    -- the requisites chosen, dated by the date type: PORTION the portion's date, REGISTER the
    -- current day, VALUE the document's value date, EXPLICITLY the date given, which must lie in
    -- the open period. SuccConfirmedDocsCnt, PrintMarkerID (where a print is asked).
    PROCEDURE Confirm_Docs (pMarker NUMBER, pCorAcc VARCHAR2, pCorCur VARCHAR2, pDate DATE, pPortion NUMBER, pPart VARCHAR2,
                            pDateType VARCHAR2, pDateExpl DATE, pFields VARCHAR2, pPrint VARCHAR2) AS
        dCur DATE := UTIL."Current_Date" ();
        dCls DATE := CLSDAY.Closed_Date ();
        vDc VARCHAR2(1) := CASE pPart WHEN 'DEBET' THEN 'Д' WHEN 'CREDIT' THEN 'К' WHEN 'TRANSIT' THEN 'Т' WHEN 'LORO' THEN 'Л' WHEN 'NOSTRO' THEN 'Н' ELSE pPart END;
        vPrint NUMBER(38);
        vMsg VARCHAR2(200);
        n INT;
    BEGIN
        IF pDateType = 'EXPLICITLY' AND (pDateExpl IS NULL OR pDateExpl <= NVL (dCls, pDateExpl - 1) OR pDateExpl > dCur) THEN
            vMsg := CONCAT ('Дата подтверждения ', NVL (TO_CHAR (pDateExpl, 'DD.MM.YYYY'), '(пусто)'), ' вне открытого периода');
            SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = vMsg;
        END IF;
        INSERT INTO BNK_CONFIRM (IBNKID, DCONFIRM, CFIELDS, CUSER, DDONE)
            SELECT b.IBNKID, CASE pDateType WHEN 'PORTION' THEN p.DPOTDEBARKAT WHEN 'VALUE' THEN b.DBNKVAL WHEN 'EXPLICITLY' THEN pDateExpl ELSE dCur END,
                   pFields, UTIL.User_Name (), SYSDATE
              FROM XBNK b JOIN POT p ON p.IPOTID = b.IBNKPORTIONID
             WHERE p.CPOTCORACC = pCorAcc AND p.CPOTCUR = pCorCur AND (pDate IS NULL OR p.DPOTDEBARKAT = pDate)
               AND (pPortion IS NULL OR p.IPOTPORTION = pPortion) AND b.CBNKDC = vDc
               AND (pMarker IS NULL OR b.IBNKID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker))
               AND NOT EXISTS (SELECT 1 FROM BNK_CONFIRM c WHERE c.IBNKID = b.IBNKID);
        n := ROW_COUNT ();
        IF pPrint = 'Y' AND n > 0 THEN
            vPrint := NEXT VALUE FOR MRK_MARKER_SEQ;
            INSERT INTO MRK_ID (IDMarker, IDRow) SELECT vPrint, IBNKID FROM BNK_CONFIRM WHERE DDONE >= SYSDATE - INTERVAL 1 MINUTE
                AND IBNKID IN (SELECT b.IBNKID FROM XBNK b JOIN POT p ON p.IPOTID = b.IBNKPORTIONID WHERE p.CPOTCORACC = pCorAcc AND p.CPOTCUR = pCorCur);
        END IF;
        COMMIT;
        SELECT n AS "SuccConfirmedDocsCnt", vPrint AS "PrintMarkerID" FROM DUAL;
    END;

    -- The marked transit documents not yet processed: PROCESS passes them on (CBNKPROC_RESULT 'Y',
    -- 'U' as unaffirmed payments) on the operation's date (REGISTER the current day, VALUE the
    -- document's value date, EXPLICITLY the date given, in the open period), CONVERT converts
    -- them ('C'), CANCEL returns them ('R') for the cause given (required). ProcessedDocsCnt,
    -- PrintMarkerID (where a print is asked).
    PROCEDURE Process_Transit (pMarker NUMBER, pType VARCHAR2, pUnaff VARCHAR2, pDateType VARCHAR2, pDateExpl DATE, pCause VARCHAR2, pPrint VARCHAR2) AS
        dCur DATE := UTIL."Current_Date" ();
        dCls DATE := CLSDAY.Closed_Date ();
        vPrint NUMBER(38);
        vMsg VARCHAR2(200);
        n INT;
    BEGIN
        IF pType = 'PROCESS' AND pDateType = 'EXPLICITLY' AND (pDateExpl IS NULL OR pDateExpl <= NVL (dCls, pDateExpl - 1) OR pDateExpl > dCur) THEN
            vMsg := CONCAT ('Дата проведения ', NVL (TO_CHAR (pDateExpl, 'DD.MM.YYYY'), '(пусто)'), ' вне открытого периода');
            SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = vMsg;
        ELSIF pType = 'CANCEL' AND pCause IS NULL THEN
            SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'Не задана причина отказа';
        END IF;
        IF pPrint = 'Y' THEN
            vPrint := NEXT VALUE FOR MRK_MARKER_SEQ;
            INSERT INTO MRK_ID (IDMarker, IDRow)
                SELECT vPrint, IBNKID FROM XBNK WHERE CBNKDC = 'Т' AND CBNKPROC_RESULT IS NULL AND IBNKID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        END IF;
        UPDATE XBNK SET CBNKPROC_RESULT = CASE pType WHEN 'CONVERT' THEN 'C' WHEN 'CANCEL' THEN 'R' ELSE CASE WHEN pUnaff = '1' THEN 'U' ELSE 'Y' END END,
               DBNKREG = CASE WHEN pType != 'PROCESS' OR pDateType = 'REGISTER' THEN dCur WHEN pDateType = 'VALUE' THEN NVL (DBNKVAL, dCur) ELSE pDateExpl END,
               CBNKPURP = CASE WHEN pType = 'CANCEL' THEN CONCAT ('Отказ: ', pCause, '. ', NVL (CBNKPURP, '')) ELSE CBNKPURP END
         WHERE CBNKDC = 'Т' AND CBNKPROC_RESULT IS NULL AND IBNKID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        n := ROW_COUNT ();
        DELETE FROM MRK_ID WHERE IDMarker = pMarker;
        COMMIT;
        SELECT n AS "ProcessedDocsCnt", CASE WHEN n > 0 THEN vPrint END AS "PrintMarkerID" FROM DUAL;
    END;

    -- The credit processing's choices for the account: METHOD (the user's last, preference
    -- SETTLECA.PROCESS_CREDIT.METHOD, else PA), the special accounts of unaffirmed and of
    -- unexpected credits (CPM_SPECIAL_ACC); then EnabledMethod: PA, PAU, and UAA/UEA where the
    -- account has such a special account.
    PROCEDURE Refresh_Credit_Methods (pCorAcc VARCHAR2, pCorCur VARCHAR2) AS
    BEGIN
        SELECT PREF.Get_Pref ('SETTLECA.PROCESS_CREDIT.METHOD', 'PA') AS "METHOD",
               PREF.Get_Pref ('SETTLECA.PROCESS_CREDIT.CALC_RECIP', 'V') AS "CALC_RECIP",
               PREF.Get_Pref ('SETTLECA.PROCESS_CREDIT.SAVE_SYNNAME', 'Y') AS "SAVE_SYNNAME",
               PREF.Get_Pref ('SETTLECA.PROCESS_CREDIT.PRINT_SUCCESS', 'Y') AS "PRINT_SUCCESS",
               PREF.Get_Pref ('SETTLECA.PROCESS_CREDIT.CREQUESTCODE', NULL) AS "CREQUESTCODE",
               (SELECT MIN (CSPECIALACC) FROM CPM_SPECIAL_ACC WHERE CCORACC = pCorAcc AND CCORCUR = pCorCur AND CUNAFF = '1') AS "CSPECIALACCUNAFF",
               (SELECT MIN (CSPECIALCUR) FROM CPM_SPECIAL_ACC WHERE CCORACC = pCorAcc AND CCORCUR = pCorCur AND CUNAFF = '1') AS "CSPECIALCURUNAFF",
               (SELECT MIN (CSPECIALACC) FROM CPM_SPECIAL_ACC WHERE CCORACC = pCorAcc AND CCORCUR = pCorCur AND CUNEXPCREDIT = '1') AS "CSPECIALACCUNEXPCREDIT",
               (SELECT MIN (CSPECIALCUR) FROM CPM_SPECIAL_ACC WHERE CCORACC = pCorAcc AND CCORCUR = pCorCur AND CUNEXPCREDIT = '1') AS "CSPECIALCURUNEXPCREDIT"
          FROM DUAL;
        SELECT m AS "EnabledMethod" FROM (
            SELECT 'PA' AS m, 1 AS o FROM DUAL UNION ALL SELECT 'PAU', 2 FROM DUAL
            UNION ALL SELECT 'UAA', 3 FROM DUAL WHERE EXISTS (SELECT 1 FROM CPM_SPECIAL_ACC WHERE CCORACC = pCorAcc AND CCORCUR = pCorCur AND CUNAFF = '1')
            UNION ALL SELECT 'UEA', 4 FROM DUAL WHERE EXISTS (SELECT 1 FROM CPM_SPECIAL_ACC WHERE CCORACC = pCorAcc AND CCORCUR = pCorCur AND CUNEXPCREDIT = '1')) e
         ORDER BY o;
    END;

    -- The marked credit documents (Process_Incoming 'К').
    PROCEDURE Process_Credit (pMarker NUMBER, pMethod VARCHAR2, pSpecAccUnAff VARCHAR2, pSpecCurUnAff VARCHAR2,
                              pSpecAccUnExp VARCHAR2, pSpecCurUnExp VARCHAR2, pCause VARCHAR2, pPrint VARCHAR2) AS
    BEGIN
        Process_Incoming ('К', pMarker, pMethod, pSpecAccUnAff, pSpecCurUnAff, pSpecAccUnExp, pSpecCurUnExp, pCause, pPrint);
    END;

    -- The marked loro documents (Process_Incoming 'Л'): AUTO as PA, the manual ones as MAN.
    PROCEDURE Process_Loro (pMarker NUMBER, pMethod VARCHAR2, pSpecAccUnAff VARCHAR2, pSpecCurUnAff VARCHAR2,
                            pSpecAccUnExp VARCHAR2, pSpecCurUnExp VARCHAR2, pPrint VARCHAR2) AS
    BEGIN
        Process_Incoming ('Л', pMarker, CASE pMethod WHEN 'AUTO' THEN 'PA' WHEN 'UAA' THEN 'UAA' WHEN 'UEA' THEN 'UEA' ELSE 'MAN' END,
                          pSpecAccUnAff, pSpecCurUnAff, pSpecAccUnExp, pSpecCurUnExp, NULL, pPrint);
    END;

    -- The marked incoming documents of the part (К credit, Л loro) not yet processed, by the
    -- method: PA, PAU, MAN, TRA credit the recipient's account of the bank (XACC, by the
    -- document's recipient account and currency; a document whose recipient has no account
    -- stays), UAA the special account of unaffirmed credits, UEA that of unexpected ones; each a
    -- transaction (TRN) on the current day from the correspondent account (loro: from the
    -- payer's loro account), the document processed ('Y', 'U', 'E'); CAN returns them ('R') for
    -- the cause given. ProcessedDocsCnt, PrintMarkerID (where a print is asked).
    PROCEDURE Process_Incoming (pDc VARCHAR2, pMarker NUMBER, pMethod VARCHAR2, pSpecAccUnAff VARCHAR2, pSpecCurUnAff VARCHAR2,
                                pSpecAccUnExp VARCHAR2, pSpecCurUnExp VARCHAR2, pCause VARCHAR2, pPrint VARCHAR2) AS
        dCur DATE := UTIL."Current_Date" ();
        vAcc VARCHAR2(25) := CASE pMethod WHEN 'UAA' THEN pSpecAccUnAff WHEN 'UEA' THEN pSpecAccUnExp END;
        vRes VARCHAR2(1) := CASE pMethod WHEN 'UAA' THEN 'U' WHEN 'UEA' THEN 'E' WHEN 'CAN' THEN 'R' ELSE 'Y' END;
        vPrint NUMBER(38);
        n INT;
    BEGIN
        IF pMethod IN ('UAA', 'UEA') AND vAcc IS NULL THEN
            SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'Не задан специальный счет';
        ELSIF pMethod = 'CAN' AND pCause IS NULL THEN
            SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'Не задана причина отказа';
        END IF;
        CREATE TEMPORARY TABLE IF NOT EXISTS SETTLE_CREDIT_TMP (IBNKID NUMBER(12), CACC VARCHAR2(25), CCUR VARCHAR2(3));
        DELETE FROM SETTLE_CREDIT_TMP;
        INSERT INTO SETTLE_CREDIT_TMP (IBNKID, CACC, CCUR)
            SELECT b.IBNKID, CASE WHEN vAcc IS NOT NULL THEN vAcc ELSE b.CBNKACCA END, b.CBNKCUR FROM XBNK b
             WHERE b.CBNKDC = pDc AND b.CBNKPROC_RESULT IS NULL AND b.IBNKID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker)
               AND (pMethod IN ('UAA', 'UEA', 'CAN') OR EXISTS (SELECT 1 FROM XACC x WHERE x.CACCACC = b.CBNKACCA AND x.CACCCUR = b.CBNKCUR AND x.DACCCLOSE IS NULL));
        IF pMethod != 'CAN' THEN
            INSERT INTO TRN (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, CTRNOWNA, CTRNPURP)
                SELECT NEXT VALUE FOR SETTLE_TRN_SEQ, 0, NVL (p.IDSMR, (SELECT MIN (IDSMR) FROM USR_SMR WHERE CUSER = UTIL.User_Name ())), dCur, b.IBNKDOCNUM,
                       CASE WHEN pDc = 'Л' THEN b.CBNKACCO ELSE p.CPOTCORACC END, b.CBNKCUR, t.CACC, t.CCUR, b.MBNKSUM, b.CBNKNAMEA, b.CBNKPURP
                  FROM SETTLE_CREDIT_TMP t JOIN XBNK b ON b.IBNKID = t.IBNKID LEFT JOIN POT p ON p.IPOTID = b.IBNKPORTIONID;
        END IF;
        UPDATE XBNK SET CBNKPROC_RESULT = vRes, DBNKREG = dCur,
               CBNKPURP = CASE WHEN pMethod = 'CAN' THEN CONCAT ('Отказ: ', pCause, '. ', NVL (CBNKPURP, '')) ELSE CBNKPURP END
         WHERE IBNKID IN (SELECT IBNKID FROM SETTLE_CREDIT_TMP);
        n := ROW_COUNT ();
        IF pPrint = 'Y' AND n > 0 THEN
            vPrint := NEXT VALUE FOR MRK_MARKER_SEQ;
            INSERT INTO MRK_ID (IDMarker, IDRow) SELECT vPrint, IBNKID FROM SETTLE_CREDIT_TMP;
        END IF;
        DELETE FROM MRK_ID WHERE IDMarker = pMarker;
        COMMIT;
        SELECT n AS "ProcessedDocsCnt", vPrint AS "PrintMarkerID" FROM DUAL;
    END;

    -- The marked debit documents not yet processed are settled on the current operating day.
    PROCEDURE Process_Debet (pMarker NUMBER, pPrint VARCHAR2) AS
    BEGIN
        Process_Marked ('Д', pMarker, pPrint);
    END;

    -- The marked nostro documents (part Н) not yet processed, the same way.
    PROCEDURE Process_Nostro (pMarker NUMBER, pPrint VARCHAR2) AS
    BEGIN
        Process_Marked ('Н', pMarker, pPrint);
    END;

    -- The marked documents of the part not yet processed are settled on the current operating day
    -- (CBNKPROC_RESULT 'Y', DBNKREG): ok the count; with a print asked they are marked under a new
    -- marker (PrintMarkerID) for the report.
    PROCEDURE Process_Marked (pDc VARCHAR2, pMarker NUMBER, pPrint VARCHAR2) AS
        n INT;
        vPrint NUMBER(38);
    BEGIN
        IF pPrint = 'Y' THEN
            vPrint := NEXT VALUE FOR MRK_MARKER_SEQ;
            INSERT INTO MRK_ID (IDMarker, IDRow)
                SELECT vPrint, IBNKID FROM XBNK WHERE CBNKDC = pDc AND CBNKPROC_RESULT IS NULL
                   AND IBNKID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        END IF;
        UPDATE XBNK SET CBNKPROC_RESULT = 'Y', DBNKREG = UTIL."Current_Date" ()
         WHERE CBNKDC = pDc AND CBNKPROC_RESULT IS NULL AND IBNKID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        n := ROW_COUNT ();
        DELETE FROM MRK_ID WHERE IDMarker = pMarker;
        COMMIT;
        SELECT n AS "ok", CASE WHEN n > 0 THEN vPrint END AS "PrintMarkerID" FROM DUAL;
    END;

    -- Automatic settlement of the account's portions of the date (the one numbered, where given):
    -- each credit document not yet processed whose recipient holds an open account of the bank in
    -- its currency is credited to it as Process_Incoming's PA does; ok the count.
    PROCEDURE Auto_Settle (pCorAcc VARCHAR2, pCorCur VARCHAR2, pDate DATE, pPortion NUMBER, pPrint VARCHAR2) AS
        vMarker NUMBER(38) := NEXT VALUE FOR MRK_MARKER_SEQ;
    BEGIN
        INSERT INTO MRK_ID (IDMarker, IDRow)
            SELECT vMarker, b.IBNKID FROM XBNK b JOIN POT p ON p.IPOTID = b.IBNKPORTIONID
             WHERE p.CPOTCORACC = pCorAcc AND p.CPOTCUR = pCorCur AND (pDate IS NULL OR p.DPOTDEBARKAT = pDate)
               AND (pPortion IS NULL OR p.IPOTPORTION = pPortion) AND b.CBNKDC = 'К' AND b.CBNKPROC_RESULT IS NULL;
        Process_Incoming ('К', vMarker, 'PA', NULL, NULL, NULL, NULL, NULL, pPrint);
        SELECT COUNT(*) AS "ok" FROM SETTLE_CREDIT_TMP;
    END;

    -- The accounts of the bank a statement document may be credited to (SETTLE_RECIP_TMP, numbered
    -- NPOS): its recipient's account (ITRNTYPE 1) and the open accounts of the customers whose INN
    -- is the recipient's (ITRNTYPE 2), MTRNSUM the sum in the account's currency at the official
    -- rates of the document's date. ok 1 and total, or ok 0 and error where there is no document.
    PROCEDURE Build_Recip (pBnkId NUMBER) AS
        n INT;
    BEGIN
        CREATE TEMPORARY TABLE IF NOT EXISTS SETTLE_RECIP_TMP (NPOS INT, ITRNTYPE NUMBER(3), CBNKACC VARCHAR2(35), CBNKCUR VARCHAR2(3),
            CTRNACC VARCHAR2(25), CTRNCUR VARCHAR2(3), MBNKSUM NUMBER(20,2), MTRNSUM NUMBER(20,2), CBNKINN VARCHAR2(12), CBNKNAME VARCHAR2(300),
            CTRNINN VARCHAR2(12), CTRNNAME VARCHAR2(300), CTRNPURP VARCHAR2(1024));
        DELETE FROM SETTLE_RECIP_TMP;
        SELECT COUNT(*) INTO n FROM XBNK WHERE IBNKID = pBnkId;
        IF n = 0 THEN
            SELECT 0 AS "ok", 'Документ выписки не найден' AS "error", 0 AS "total" FROM DUAL;
        ELSE
            INSERT INTO SETTLE_RECIP_TMP
                SELECT ROW_NUMBER () OVER (ORDER BY r.t, x.CACCACC, x.CACCCUR), r.t, b.CBNKACCA, b.CBNKCUR, x.CACCACC, x.CACCCUR, b.MBNKSUM,
                       CASE WHEN x.CACCCUR = b.CBNKCUR THEN b.MBNKSUM
                            ELSE ROUND (b.MBNKSUM * CONV_B_I.Cur_Rate (b.CBNKCUR, NVL (b.DBNKDOC, UTIL."Current_Date" ())) / CONV_B_I.Cur_Rate (x.CACCCUR, NVL (b.DBNKDOC, UTIL."Current_Date" ())), 2) END,
                       b.IBNKINNA, b.CBNKNAMEA, c.CCUSNUMNAL, NVL (c.CCUSNAME, x.CACCNAME), b.CBNKPURP
                  FROM XBNK b
                  JOIN (SELECT x.CACCACC AS acc, x.CACCCUR AS cur, MIN (CASE WHEN x.CACCACC = b.CBNKACCA THEN 1 ELSE 2 END) AS t
                          FROM XBNK b JOIN XACC x ON x.DACCCLOSE IS NULL LEFT JOIN CUS c ON c.ICUSNUM = x.IACCCUS
                         WHERE b.IBNKID = pBnkId AND (x.CACCACC = b.CBNKACCA OR (b.IBNKINNA IS NOT NULL AND c.CCUSNUMNAL = b.IBNKINNA))
                         GROUP BY x.CACCACC, x.CACCCUR) r ON 1 = 1
                  JOIN XACC x ON x.CACCACC = r.acc AND x.CACCCUR = r.cur LEFT JOIN CUS c ON c.ICUSNUM = x.IACCCUS
                 WHERE b.IBNKID = pBnkId;
            SELECT 1 AS "ok", NULL AS "error", COUNT(*) AS "total" FROM SETTLE_RECIP_TMP;
        END IF;
    END;

    -- The lines just copied from the file into the table are recorded as the document's registry;
    -- committed with them.
    PROCEDURE Reestr_Load_Post (pBnkId NUMBER, pFile VARCHAR2, pTable VARCHAR2) AS
    BEGIN
        INSERT INTO BNK_REESTR (IDBNK, CFILENAME, CTABLENAME, DLOAD) VALUES (pBnkId, pFile, UPPER (pTable), SYSDATE);
        COMMIT;
    END;

    -- The registry loaded for the document: Total (its lines; none where no registry is loaded),
    -- FileName, TableName.
    PROCEDURE Reestr_Info (pBnkId NUMBER) AS
        vTab VARCHAR2(30);
        vFile VARCHAR2(1000);
        n NUMBER;
    BEGIN
        SELECT MAX (CTABLENAME), MAX (CFILENAME) INTO vTab, vFile FROM BNK_REESTR WHERE IDBNK = pBnkId;
        IF vTab IS NOT NULL THEN
            EXECUTE IMMEDIATE CONCAT ('SELECT COUNT(*) INTO @settle_n FROM ', vTab, ' WHERE ID_BNK = ?') USING pBnkId;
            n := @settle_n;
        END IF;
        SELECT n AS "Total", vFile AS "FileName", vTab AS "TableName" FROM DUAL;
    END;

    -- The document's registry removed: its lines and its record; committed.
    PROCEDURE Delete_Reestr (pBnkId NUMBER) AS
        vTab VARCHAR2(30);
    BEGIN
        SELECT MAX (CTABLENAME) INTO vTab FROM BNK_REESTR WHERE IDBNK = pBnkId;
        IF vTab IS NOT NULL THEN
            EXECUTE IMMEDIATE CONCAT ('DELETE FROM ', vTab, ' WHERE ID_BNK = ?') USING pBnkId;
        END IF;
        DELETE FROM BNK_REESTR WHERE IDBNK = pBnkId;
        COMMIT;
    END;

    -- When the settlement form closes: its marks are released and the user's choice of whose
    -- requisites are shown (CORR/CLIENT) is kept for the next time; committed.
    PROCEDURE Close_Resources (pMarker NUMBER, pCorrOrCli VARCHAR2) AS
    BEGIN
        IF pMarker IS NOT NULL THEN
            MRK_UTIL.Clear_Marks (pMarker, NULL);
        END IF;
        IF pCorrOrCli IS NOT NULL THEN
            PREF.Set_Preference ('SETTLECA.PROCESS_SETTINGS.CORR_OR_CLI', pCorrOrCli);
        END IF;
        COMMIT;
    END;

    -- A document to be processed by hand: kept as the user's (committed: the order editor registers
    -- in a session of its own); CallBack 2 for the registration, TopNum the kind of the order
    -- (the document's, else 1), BatNum the batch of the debit orders (none).
    PROCEDURE Init_Process_Manual (pId NUMBER) AS
    BEGIN
        DELETE FROM SETTLE_MANUAL WHERE CUSER = UTIL.User_Name ();
        INSERT INTO SETTLE_MANUAL (CUSER, IBNKID) VALUES (UTIL.User_Name (), pId);
        COMMIT;
        SELECT 2 AS CallBack, NVL (IBNKTYPE, 1) AS TopNum, NULL AS BatNum FROM XBNK WHERE IBNKID = pId;
    END;

    -- The order of the user's document processed by hand is registered for pSum: its rest is
    -- lessened by it, the document processed ('Y') when nothing is left.
    PROCEDURE Manual_Done (pSum NUMBER) AS
    BEGIN
        UPDATE XBNK SET CBNKPROC_RESULT = CASE WHEN MBNKSUMREST - pSum <= 0 THEN 'Y' ELSE CBNKPROC_RESULT END,
                        MBNKSUMREST = GREATEST (MBNKSUMREST - pSum, 0)
         WHERE IBNKID = (SELECT IBNKID FROM SETTLE_MANUAL WHERE CUSER = UTIL.User_Name ());
        DELETE FROM SETTLE_MANUAL WHERE CUSER = UTIL.User_Name ();
    END;

    -- A loro/nostro document processed by hand (kept as Init_Process_Manual keeps it): CallBack 2,
    -- BnkNameA (the other bank's side), BatNum; then its attributes (ID_ATTR, CNAME, CVALUE: BNK_ATTR_VAL).
    PROCEDURE Init_Process_Corr_Manual (pId NUMBER) AS
    BEGIN
        DELETE FROM SETTLE_MANUAL WHERE CUSER = UTIL.User_Name ();
        INSERT INTO SETTLE_MANUAL (CUSER, IBNKID) VALUES (UTIL.User_Name (), pId);
        COMMIT;
        SELECT 2 AS CallBack, CBNKNAMEA AS BnkNameA, NULL AS BatNum FROM XBNK WHERE IBNKID = pId;
        SELECT v.ID_ATTR, a.CNAME, v.VALUE_CHAR AS CVALUE FROM BNK_ATTR_VAL v JOIN TRN_ATTR_TYPE a ON a.ID = v.ID_ATTR
         WHERE v.IBNKID = pId ORDER BY v.ID_ATTR;
    END;

    -- After the order editor: BnkSumRest the document's rest still to process (NULL once processed).
    PROCEDURE Check_Process_Manual (pId NUMBER) AS
    BEGIN
        SELECT CASE WHEN CBNKPROC_RESULT = 'Y' THEN NULL ELSE MBNKSUMREST END AS BnkSumRest FROM XBNK WHERE IBNKID = pId;
    END;

    -- The loading settings of the account (none where the account has no loader).
    PROCEDURE Init_ConvertAbs (pCorAcc VARCHAR2, pCorCur VARCHAR2) AS
    BEGIN
        SELECT CPREINPROCESS AS PreInProcess, CFILEPATH AS FilePath, NVL (CALLFILES, 'N') AS AllFiles,
               NVL (CCONFIRMFILE, 'N') AS ConfirmFile
        FROM SETTLE_ABS_LOADER WHERE CCORACC = pCorAcc AND CCORCUR = pCorCur;
    END;

    -- The folder and the choices the user made are kept for the account's next load (committed:
    -- the outside loader runs in sessions of its own).
    PROCEDURE Save_ConvertAbs (pCorAcc VARCHAR2, pCorCur VARCHAR2, pFilePath VARCHAR2, pAllFiles VARCHAR2, pConfirmFile VARCHAR2) AS
    BEGIN
        UPDATE SETTLE_ABS_LOADER SET CFILEPATH = pFilePath, CALLFILES = pAllFiles, CCONFIRMFILE = pConfirmFile
        WHERE CCORACC = pCorAcc AND CCORCUR = pCorCur;
        COMMIT;
    END;
END;
$$

DELIMITER ;
