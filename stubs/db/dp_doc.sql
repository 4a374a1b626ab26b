-- Stand-in schema for "Отложенные платежи" and "Архив отложенных платежей" (PDpXdocMain) (package
-- ru.dorrara.fxpdoc.dp_doc): what its first forms read when they open: ViewDpXdocController
-- (through ActionShowDpDoc), rows of PDpXdoc and the types PDpDocType (named query over
-- DP_DOCTYPE). Tables carry the columns of the entities' @Column lists and of the given SQL.
-- Re-runnable.

-- DP_XDOC_T - postponed payments, read as DP_XDOC (PDpXdoc, below)
CREATE TABLE IF NOT EXISTS DP_XDOC_T (
    ITYPE                NUMBER(3),
    ISOP                 NUMBER(3),
    IBATHNUM             NUMBER(4),
    IDOCNUM              NUMBER(16),
    CPAYERACC            VARCHAR2(25),
    CRECIPMFO            VARCHAR2(9),
    CRECIPACC            VARCHAR2(25),
    MSUMM                NUMBER(20,2),
    CCUR                 VARCHAR2(3),
    CPAYERCUR            VARCHAR2(3),
    CCURC                VARCHAR2(3),
    CRECIPSBCODE         NUMBER(10),
    CRECIPCORACC         VARCHAR2(25),
    IDDOCTYPE            NUMBER(38),
    COPER                VARCHAR2(30),
    CPAYERINN            VARCHAR2(13),
    CPAYERKPP            VARCHAR2(9),
    CPAYERNAME           VARCHAR2(300),
    CRECIPINN            VARCHAR2(13),
    CRECIPKPP            VARCHAR2(9),
    CRECIPNAME           VARCHAR2(300),
    CRECIPBANKNAME       VARCHAR2(160),
    CRECIPBANKCITY       VARCHAR2(30),
    CVO                  VARCHAR2(2),
    IPRIORITY            NUMBER(1),
    CDWAY                VARCHAR2(1),
    CFROM                VARCHAR2(512),
    CPURP                VARCHAR2(1024),
    DTCREATE             DATE,
    DDOC                 DATE,
    DCREATE              DATE,
    DSHADOW              DATE,
    ID                   NUMBER(38),
    DVAL                 DATE,
    IANNEXLEAF           NUMBER(38),
    IACPTTERM            NUMBER(38),
    IDSMR                VARCHAR2(3)
);

-- the document's budget (tax) fields, read by PDpXdoc through control.IDeptInfoTable
ALTER TABLE DP_XDOC_T
    ADD COLUMN IF NOT EXISTS CNALFLAG     VARCHAR2(1),
    ADD COLUMN IF NOT EXISTS CDOCINDEX    VARCHAR2(25),
    ADD COLUMN IF NOT EXISTS CCREATSTATUS VARCHAR2(2),
    ADD COLUMN IF NOT EXISTS CBUDCODE     VARCHAR2(20),
    ADD COLUMN IF NOT EXISTS COKATOCODE   VARCHAR2(11),
    ADD COLUMN IF NOT EXISTS CNALPURP     VARCHAR2(2),
    ADD COLUMN IF NOT EXISTS CNALPERIOD   VARCHAR2(10),
    ADD COLUMN IF NOT EXISTS CNALDOCNUM   VARCHAR2(15),
    ADD COLUMN IF NOT EXISTS CNALDOCDATE  VARCHAR2(10),
    ADD COLUMN IF NOT EXISTS CNALTYPE     VARCHAR2(2);

-- DP_DOCTYPE: types of postponed payments (named query of PDpDocType)
CREATE TABLE IF NOT EXISTS DP_DOCTYPE (
    IDTYPE       NUMBER(38)    NOT NULL PRIMARY KEY,
    CDESCRIPTION VARCHAR2(250)
);

DELIMITER $$

-- LNNVL (condition): 1 where the condition is false or unknown, else 0 (the where predicate of
-- ViewDpXdocController)
CREATE OR REPLACE FUNCTION LNNVL (pCond INT) RETURN INT AS
BEGIN
    IF pCond IS NULL OR pCond = 0 THEN
        RETURN 1;
    END IF;
    RETURN 0;
END;
$$

DELIMITER ;

DELIMITER $$

-- DP_DOC_PAINT: what the list of postponed payments paints on its rows
-- (plsql/ViewDpXdocController.xml "LoadPaintingData").
CREATE OR REPLACE PACKAGE DP_DOC_PAINT AS
    FUNCTION Hold_Sum (pId NUMBER) RETURN NUMBER(20,2);
    FUNCTION Color_PayAcc (pId NUMBER) RETURN VARCHAR2;
END;
$$

CREATE OR REPLACE PACKAGE BODY DP_DOC_PAINT AS
    -- The sum held on the payer's account of the document (ACC_OVER_SUM); 0 where none.
    FUNCTION Hold_Sum (pId NUMBER) RETURN NUMBER(20,2) AS
        m NUMBER(20,2);
    BEGIN
        SELECT NVL (SUM (h.MAOSSUMMA), 0) INTO m
          FROM DP_XDOC d JOIN ACC_OVER_SUM h
            ON h.CAOSACC = d.CPAYERACC AND h.CAOSCUR = NVL (d.CPAYERCUR, d.CCUR) AND h.IDSMR = d.IDSMR
         WHERE d.ID = pId;
        RETURN m;
    END;

    -- Red where the payer's account carries a flag by its latest change (ACH), else none.
    FUNCTION Color_PayAcc (pId NUMBER) RETURN VARCHAR2 AS
        f VARCHAR2(1);
    BEGIN
        SELECT MAX (h.CACHFLAG) INTO f
          FROM DP_XDOC d JOIN ACH h
            ON h.CACHACC = d.CPAYERACC AND h.CACHCUR = NVL (d.CPAYERCUR, d.CCUR) AND h.IDSMR = d.IDSMR
         WHERE d.ID = pId
           AND h.DACHDATE = (SELECT MAX (a.DACHDATE) FROM ACH a
                              WHERE a.CACHACC = h.CACHACC AND a.CACHCUR = h.CACHCUR AND a.IDSMR = h.IDSMR);
        RETURN CASE WHEN f IS NOT NULL THEN 'red' END;
    END;
END;
$$

DELIMITER ;

-- The execution parameters of a deferred payment (dp_doc.PDpParam, the form EditDpParam): how it
-- is executed (CEXEC: O once, D on dates; CDATETYPE W/M/Y and CPROCDATE the dates), manual
-- execution, to the card file, kept after execution, ignoring a red balance; read and written
-- through DP_DOC, the payments' own table (DP_XDOC here), of the session's branch (the one it
-- chose, the user's before a choice), as DP_DOC_MF of the user's.
ALTER TABLE DP_XDOC_T ADD COLUMN IF NOT EXISTS CEXEC VARCHAR2(1);
ALTER TABLE DP_XDOC_T ADD COLUMN IF NOT EXISTS CMANUAL VARCHAR2(1);
ALTER TABLE DP_XDOC_T ADD COLUMN IF NOT EXISTS CKART VARCHAR2(1);
ALTER TABLE DP_XDOC_T ADD COLUMN IF NOT EXISTS CSTORE VARCHAR2(1);
ALTER TABLE DP_XDOC_T ADD COLUMN IF NOT EXISTS CDATETYPE VARCHAR2(1);
ALTER TABLE DP_XDOC_T ADD COLUMN IF NOT EXISTS CPROCDATE VARCHAR2(48);
ALTER TABLE DP_XDOC_T ADD COLUMN IF NOT EXISTS CTABLE VARCHAR2(30);
ALTER TABLE DP_XDOC_T ADD COLUMN IF NOT EXISTS CIGNORERB VARCHAR2(1);
CREATE OR REPLACE VIEW DP_DOC AS
    SELECT ID, CEXEC, CMANUAL, CKART, CSTORE, CDATETYPE, CPROCDATE, CTABLE, CIGNORERB FROM DP_XDOC_T
     WHERE IDSMR IN (SELECT IDSMR FROM V_SMR) AND (XXI_CONTEXT.Get_IDSmr () IS NULL OR IDSMR = XXI_CONTEXT.Get_IDSmr ());

-- Why a deferred payment was deleted or moved to the archive (the user's argument).
ALTER TABLE DP_XDOC_T ADD COLUMN IF NOT EXISTS CDELARG VARCHAR2(2000);
-- A conversion (kinds 20, 32, 33, 35, 36, 37) put aside: its credit sum and rate (its order's
-- SUMMA_CRED and RATE_REAL, conv_b_i.ConvHelper).
ALTER TABLE DP_XDOC_T ADD COLUMN IF NOT EXISTS MSUMMC NUMBER(20,2);
ALTER TABLE DP_XDOC_T ADD COLUMN IF NOT EXISTS MRATE NUMBER(20,8);
-- DP_XDOC (PDpXdoc): the deferred payments of the session's branch (ActionChangeIDSmr; the user's before
-- a choice); a new one belongs to the session's branch where it names none. A table in earlier schemas.
DROP TABLE IF EXISTS DP_XDOC;
CREATE OR REPLACE VIEW DP_XDOC AS SELECT * FROM DP_XDOC_T WHERE XXI_CONTEXT.Get_IDSmr () IS NULL AND IDSMR IN (SELECT IDSMR FROM V_SMR) OR IDSMR = XXI_CONTEXT.Get_IDSmr ();
DELIMITER $$
CREATE OR REPLACE TRIGGER DP_XDOC_T_BI BEFORE INSERT ON DP_XDOC_T FOR EACH ROW
BEGIN
    SET NEW.IDSMR = NVL (NEW.IDSMR, Session_IDSmr ());
END;
$$
DELIMITER ;

-- A registry of a deferred payment (the list's menu «Реестр»): a DBF file of recipients that a
-- user loads for the payment; DP_REESTR keeps its file name and number of records, DP$REESTR its
-- records (DbfUtil finds the table by the prefix DP$ and the file's fields ACC, NAME, INN, SUMMA,
-- and adds the payment's id and the record's number).
CREATE TABLE IF NOT EXISTS DP_REESTR (
    ID_DOC    NUMBER(38) NOT NULL PRIMARY KEY,
    CFILENAME VARCHAR2(1000),
    ITOTAL    NUMBER(10)
);
CREATE TABLE IF NOT EXISTS DP$REESTR (
    ID_DOC NUMBER(38) NOT NULL,
    IRECNO NUMBER(10) NOT NULL,
    ACC    VARCHAR2(25),
    NAME   VARCHAR2(160),
    INN    VARCHAR2(12),
    SUMMA  NUMBER(20,2),
    PRIMARY KEY (ID_DOC, IRECNO)
);

-- DP_DOC_MF: the deferred payments of the user's branches as the print of marked payments reads them (kostrep
-- PDpDocReportType/PDpDocDifferentType, action.ActionPrintOracleReportDpDocAll): the payment and
-- its type (IDDOCTYPE, by which PRINT_REPORT 'DP' names the report, as for one payment); ROWID
-- the key MRK_UTIL.Table_To_Mrk copies the list's marks by (the print of the marked list, 216001).
CREATE OR REPLACE VIEW DP_DOC_MF AS SELECT ID, IDDOCTYPE AS ITYPE, CAST (ID AS CHAR) AS ROWID FROM DP_XDOC_T
    WHERE IDSMR IN (SELECT IDSMR FROM V_SMR);

DELIMITER $$

-- DP: deleting deferred payments or moving them to the archive (type 99), one by its id or the
-- ones a user marked (MRK_ID); each commits.
CREATE OR REPLACE PACKAGE DP AS
    PROCEDURE DeleteDoc (pID NUMBER, pArg VARCHAR2, pToArch NUMBER);
    PROCEDURE DeleteMarked (pMarker NUMBER, pArg VARCHAR2, pToArch NUMBER);
    PROCEDURE UpdateDoc (pID NUMBER, pType NUMBER, pSop NUMBER, pBatNum NUMBER, pDocNum NUMBER, pPriority NUMBER,
        pDateDoc DATE, pDateCreate DATE, pDateVal DATE, pDateShadow DATE, pSum NUMBER, pSumCur VARCHAR2,
        pVo VARCHAR2, pPurp VARCHAR2, pNalFlag VARCHAR2,
        pAcc VARCHAR2, pCur VARCHAR2, pName VARCHAR2, pInn VARCHAR2, pKpp VARCHAR2,
        pMfoA VARCHAR2, pCorAccA VARCHAR2, pAccA VARCHAR2, pOwnA VARCHAR2, pInnA VARCHAR2, pKppA VARCHAR2,
        pBNameA VARCHAR2, pTownA VARCHAR2, pDWay VARCHAR2, pCurC VARCHAR2);
    PROCEDURE DocChangeType (pID NUMBER);
    PROCEDURE SetAttrMarked (pMarker NUMBER, pExec VARCHAR2, pManual VARCHAR2, pKart VARCHAR2, pStore VARCHAR2,
        pDateType VARCHAR2, pProcDate VARCHAR2, pIgnoreRB VARCHAR2);
    PROCEDURE ChangeDocAttr (pMarker NUMBER, pBatNum NUMBER, pVo VARCHAR2, pNalFlag VARCHAR2, pDWay VARCHAR2,
        pIdAttr NUMBER, pAttrValue VARCHAR2, pDVal DATE, pEraseMarks VARCHAR2);
    PROCEDURE InitDoc (pID NUMBER);
    PROCEDURE ProcessDoc (pID NUMBER, pPaySeq VARCHAR2, pCheckRB VARCHAR2, pDateType VARCHAR2, pDate DATE);
    PROCEDURE WriteBom (pID NUMBER, pMsg VARCHAR2);
    PROCEDURE InitDpProcessMarked (pMarker NUMBER);
    PROCEDURE ReestrLoadInit (pID NUMBER, pFile VARCHAR2);
    PROCEDURE ReestrLoadPost (pID NUMBER);
    PROCEDURE DeleteReestr (pID NUMBER);
    PROCEDURE AnalyzeDocs (pMarker NUMBER, pWhere VARCHAR2, pOrder VARCHAR2, pCheckPP VARCHAR2, pDate DATE);
    PROCEDURE ConvertMarked (pMarker NUMBER);
END;
$$

CREATE OR REPLACE PACKAGE BODY DP AS
    -- Selects ok (0: done; 1: no such payment waiting, or already archived) and error.
    PROCEDURE DeleteDoc (pID NUMBER, pArg VARCHAR2, pToArch NUMBER) AS
        n NUMBER(10);
    BEGIN
        SELECT COUNT (*) INTO n FROM DP_XDOC WHERE ID = pID AND NVL (IDDOCTYPE, 0) <> 99;
        IF n = 0 THEN
            SELECT 1 AS ok, CONCAT ('Отложенный платеж ', CAST (pID AS CHAR), ' не найден или уже в архиве') AS error FROM DUAL;
            RETURN;
        END IF;
        IF NVL (pToArch, 0) <> 0 THEN
            UPDATE DP_XDOC SET IDDOCTYPE = 99, CDELARG = pArg WHERE ID = pID;
        ELSE
            DELETE FROM DP_XDOC WHERE ID = pID;
        END IF;
        COMMIT;
        SELECT 0 AS ok, NULL AS error FROM DUAL;
    END;

    -- Selects cnt: how many of the marked payments waiting were deleted or archived.
    PROCEDURE DeleteMarked (pMarker NUMBER, pArg VARCHAR2, pToArch NUMBER) AS
        n NUMBER(10);
    BEGIN
        SELECT COUNT (*) INTO n FROM DP_XDOC WHERE NVL (IDDOCTYPE, 0) <> 99 AND ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        IF NVL (pToArch, 0) <> 0 THEN
            UPDATE DP_XDOC SET IDDOCTYPE = 99, CDELARG = pArg
             WHERE NVL (IDDOCTYPE, 0) <> 99 AND ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        ELSE
            DELETE FROM DP_XDOC WHERE NVL (IDDOCTYPE, 0) <> 99 AND ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        END IF;
        DELETE FROM MRK_ID WHERE IDMarker = pMarker;
        COMMIT;
        SELECT n AS cnt FROM DUAL;
    END;

    -- The payment waiting takes the order as edited and commits (which ends the edit's lock);
    -- selects ok (0: done; 1: no such payment waiting) and ErrorMsg (the message either way).
    PROCEDURE UpdateDoc (pID NUMBER, pType NUMBER, pSop NUMBER, pBatNum NUMBER, pDocNum NUMBER, pPriority NUMBER,
        pDateDoc DATE, pDateCreate DATE, pDateVal DATE, pDateShadow DATE, pSum NUMBER, pSumCur VARCHAR2,
        pVo VARCHAR2, pPurp VARCHAR2, pNalFlag VARCHAR2,
        pAcc VARCHAR2, pCur VARCHAR2, pName VARCHAR2, pInn VARCHAR2, pKpp VARCHAR2,
        pMfoA VARCHAR2, pCorAccA VARCHAR2, pAccA VARCHAR2, pOwnA VARCHAR2, pInnA VARCHAR2, pKppA VARCHAR2,
        pBNameA VARCHAR2, pTownA VARCHAR2, pDWay VARCHAR2, pCurC VARCHAR2) AS
    BEGIN
        UPDATE DP_XDOC SET ITYPE = pType, ISOP = pSop, IBATHNUM = pBatNum, IDOCNUM = pDocNum, IPRIORITY = pPriority, DDOC = pDateDoc,
               DCREATE = pDateCreate, DVAL = pDateVal, DSHADOW = pDateShadow, MSUMM = pSum, CCUR = NVL (pCur, NVL (pSumCur, CCUR)),
               CVO = pVo, CPURP = pPurp, CNALFLAG = pNalFlag, CPAYERACC = pAcc, CPAYERCUR = NVL (pCur, CPAYERCUR), CPAYERNAME = pName,
               CPAYERINN = pInn, CPAYERKPP = pKpp, CRECIPMFO = pMfoA, CRECIPCORACC = pCorAccA, CRECIPACC = pAccA, CRECIPNAME = pOwnA,
               CRECIPINN = pInnA, CRECIPKPP = pKppA, CRECIPBANKNAME = pBNameA, CRECIPBANKCITY = pTownA, CDWAY = pDWay, CCURC = pCurC
         WHERE ID = pID AND NVL (IDDOCTYPE, 0) <> 99;
        IF ROW_COUNT () = 0 THEN
            SELECT 1 AS ok, CONCAT ('Отложенный платеж ', CAST (pID AS CHAR), ' не найден или уже в архиве') AS ErrorMsg FROM DUAL;
        ELSE
            COMMIT;
            SELECT 0 AS ok, CONCAT ('Отложенный платеж ', CAST (pID AS CHAR), ' изменен') AS ErrorMsg FROM DUAL;
        END IF;
    END;

    -- A claim waiting changes its kind between with and without acceptance (3 and 25, 15 and 22)
    -- and commits; selects Ok (0: done; 1: not such a payment) and ErrorMsg.
    PROCEDURE DocChangeType (pID NUMBER) AS
    BEGIN
        UPDATE DP_XDOC SET ITYPE = CASE ITYPE WHEN 3 THEN 25 WHEN 25 THEN 3 WHEN 15 THEN 22 WHEN 22 THEN 15 END
         WHERE ID = pID AND ITYPE IN (3, 25, 15, 22) AND NVL (IDDOCTYPE, 0) <> 99;
        IF ROW_COUNT () = 0 THEN
            SELECT 1 AS Ok, CONCAT ('Тип отложенного платежа ', CAST (pID AS CHAR), ' изменить нельзя') AS ErrorMsg FROM DUAL;
        ELSE
            COMMIT;
            SELECT 0 AS Ok, NULL AS ErrorMsg FROM DUAL;
        END IF;
    END;

    -- The marked payments waiting (MRK_ID) take the execution parameters given; a parameter
    -- given as NULL (left undecided in the form) keeps each payment's own; commits. Selects cnt.
    PROCEDURE SetAttrMarked (pMarker NUMBER, pExec VARCHAR2, pManual VARCHAR2, pKart VARCHAR2, pStore VARCHAR2,
        pDateType VARCHAR2, pProcDate VARCHAR2, pIgnoreRB VARCHAR2) AS
        n NUMBER(10);
    BEGIN
        UPDATE DP_XDOC SET CEXEC = NVL (pExec, CEXEC), CMANUAL = NVL (pManual, CMANUAL), CKART = NVL (pKart, CKART),
               CSTORE = NVL (pStore, CSTORE), CDATETYPE = CASE WHEN pExec IS NULL THEN CDATETYPE ELSE pDateType END,
               CPROCDATE = CASE WHEN pExec IS NULL THEN CPROCDATE ELSE pProcDate END, CIGNORERB = NVL (pIgnoreRB, CIGNORERB)
         WHERE NVL (IDDOCTYPE, 0) <> 99 AND ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        n := ROW_COUNT ();
        COMMIT;
        SELECT n AS cnt FROM DUAL;
    END;

    -- The marked payments waiting take the requisites given (batch, VO code, tax flag, delivery
    -- way ('-' or none: kept), value date, an attribute's value); the marks are dropped where
    -- asked; commits. Selects Ok (how many changed; -1: none) and ErrorMsg.
    PROCEDURE ChangeDocAttr (pMarker NUMBER, pBatNum NUMBER, pVo VARCHAR2, pNalFlag VARCHAR2, pDWay VARCHAR2,
        pIdAttr NUMBER, pAttrValue VARCHAR2, pDVal DATE, pEraseMarks VARCHAR2) AS
        n NUMBER(10);
    BEGIN
        UPDATE DP_XDOC SET IBATHNUM = NVL (pBatNum, IBATHNUM), CVO = NVL (pVo, CVO), CNALFLAG = NVL (pNalFlag, CNALFLAG),
               CDWAY = CASE WHEN NVL (pDWay, '-') = '-' THEN CDWAY ELSE pDWay END, DVAL = NVL (pDVal, DVAL)
         WHERE NVL (IDDOCTYPE, 0) <> 99 AND ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        n := ROW_COUNT ();
        IF pIdAttr IS NOT NULL THEN
            DELETE FROM DP_ATTR_VAL WHERE ID_ATTR = pIdAttr AND IDDOC IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
            INSERT INTO DP_ATTR_VAL (IDDOC, ID_ATTR, VALUE_CHAR)
                 SELECT ID, pIdAttr, pAttrValue FROM DP_XDOC
                  WHERE NVL (IDDOCTYPE, 0) <> 99 AND ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        END IF;
        IF pEraseMarks = 'Y' THEN
            DELETE FROM MRK_ID WHERE IDMarker = pMarker;
        END IF;
        COMMIT;
        IF n = 0 THEN
            SELECT -1 AS Ok, 'Ни один документ не изменен' AS ErrorMsg FROM DUAL;
        ELSE
            SELECT n AS Ok, CONCAT ('Изменено документов: ', CAST (n AS CHAR)) AS ErrorMsg FROM DUAL;
        END IF;
    END;

    -- Before a payment is executed: selects Ok (1: it waits and is executed here; 1000: it is to
    -- be registered by hand, CMANUAL; 0: not waiting), Type, CallBack (1: the registration by hand
    -- moves the payment to the archive, IDOC_REG.RegisterR2), Store (1: it stays waiting after
    -- execution: executed on dates or kept) and PaySeq (2FILE2 for a payment to the card file).
    PROCEDURE InitDoc (pID NUMBER) AS
    BEGIN
        SELECT CASE WHEN d.ID IS NULL OR NVL (d.IDDOCTYPE, 0) = 99 THEN 0 WHEN d.CMANUAL = 'Y' THEN 1000 ELSE 1 END AS Ok,
               d.ITYPE AS Type, 1 AS CallBack,
               CASE WHEN d.CEXEC = 'D' OR d.CSTORE = 'Y' THEN '1' ELSE '0' END AS Store,
               CASE WHEN d.CKART = 'Y' THEN '2FILE2' END AS PaySeq
          FROM (SELECT 1 AS one FROM DUAL) x LEFT JOIN DP_XDOC d ON d.ID = pID;
    END;

    -- Executes the payment: registers the order it holds (IDOC_REG.Register: operations, or card
    -- file 2 by pPaySeq; pCheckRB = 'N' ignores a red balance) dated by the options (pDateType
    -- ORIGINAL: its own dates; else pDate as its registration date, ONLYCREANDSHAD also as its
    -- shadow date, EXPLICITLY also as its document date), then moves it to the archive unless it
    -- stays waiting; commits. Selects Ok (1: registered; 0: not, ErrorMsg says why).
    PROCEDURE ProcessDoc (pID NUMBER, pPaySeq VARCHAR2, pCheckRB VARCHAR2, pDateType VARCHAR2, pDate DATE) AS
        vOk    VARCHAR2(10);
        vNum   NUMBER(12);
        vPlace VARCHAR2(10);
        vMsg   VARCHAR2(2000);
        vNew   DATE := CASE WHEN NVL (pDateType, 'ORIGINAL') = 'ORIGINAL' THEN NULL ELSE NVL (pDate, UTIL."Current_Date" ()) END;
    BEGIN
        FOR d IN (SELECT * FROM DP_XDOC WHERE ID = pID AND NVL (IDDOCTYPE, 0) <> 99) LOOP
            IDOC_REG.Register (d.ITYPE, d.ISOP, d.IBATHNUM, d.IDOCNUM, d.IPRIORITY,
                CASE WHEN pDateType = 'EXPLICITLY' THEN vNew ELSE d.DDOC END, NVL (vNew, NVL (d.DCREATE, UTIL."Current_Date" ())), d.DVAL,
                CASE WHEN pDateType IN ('EXPLICITLY', 'ONLYCREANDSHAD') THEN vNew ELSE d.DSHADOW END, d.MSUMM, d.CCUR, d.CVO, d.CPURP,
                d.CNALFLAG, d.CPAYERACC, d.CPAYERCUR, d.CPAYERNAME, d.CPAYERINN, d.CPAYERKPP, d.CRECIPMFO, d.CRECIPCORACC, d.CRECIPACC,
                d.CRECIPNAME, d.CRECIPINN, d.CRECIPKPP, d.CRECIPBANKNAME, d.CRECIPBANKCITY, d.CDWAY, d.CCURC, NVL (pPaySeq, '2TRN'),
                CASE WHEN pCheckRB = 'N' THEN 'Y' ELSE 'N' END, vOk, vNum, vPlace, vMsg);
            IF vOk = 'Ok' THEN
                UPDATE DP_XDOC SET IDDOCTYPE = 99 WHERE ID = pID AND NVL (CEXEC, 'O') <> 'D' AND NVL (CSTORE, 'N') <> 'Y';
                COMMIT;
                SELECT 1 AS Ok, vMsg AS ErrorMsg FROM DUAL;
            ELSE
                SELECT 0 AS Ok, vMsg AS ErrorMsg FROM DUAL;
            END IF;
            RETURN;
        END LOOP;
        SELECT -1 AS Ok, CONCAT ('Отложенный платеж ', CAST (pID AS CHAR), ' не найден или уже в архиве') AS ErrorMsg FROM DUAL;
    END;

    -- Why a payment was not executed, for the list's messages (MBUNCH_AT of process DP_DOC,
    -- keyed by the payment's id); commits.
    PROCEDURE WriteBom (pID NUMBER, pMsg VARCHAR2) AS
    BEGIN
        MBUNCH.Put_AT ('DP_DOC', CAST (pID AS CHAR), pMsg);
        COMMIT;
    END;

    -- The marked payments waiting (MRK_ID), to be executed one by one: selects cnt (how many),
    -- then their ids in order (the cursor CurMarkedDoc).
    PROCEDURE InitDpProcessMarked (pMarker NUMBER) AS
    BEGIN
        SELECT COUNT (*) AS cnt FROM DP_XDOC WHERE NVL (IDDOCTYPE, 0) <> 99 AND ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        SELECT ID FROM DP_XDOC WHERE NVL (IDDOCTYPE, 0) <> 99 AND ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker) ORDER BY ID;
    END;

    -- Before a registry is loaded for payment pID: selects ok 0 where it has one already, else
    -- keeps the file's name (DP_REESTR), drops records left from a failed load and selects ok 1.
    PROCEDURE ReestrLoadInit (pID NUMBER, pFile VARCHAR2) AS
        n NUMBER;
    BEGIN
        SELECT COUNT (*) INTO n FROM DP_REESTR WHERE ID_DOC = pID;
        IF n > 0 THEN
            SELECT 0 AS ok FROM DUAL;
            RETURN;
        END IF;
        DELETE FROM DP$REESTR WHERE ID_DOC = pID;
        INSERT INTO DP_REESTR (ID_DOC, CFILENAME) VALUES (pID, pFile);
        SELECT 1 AS ok FROM DUAL;
    END;

    -- After the file's records were loaded (DP$REESTR): one payment waiting for each, a copy of
    -- payment pID to the record's account, name, INN and sum, marked as the registry's by its
    -- attribute -400 (the registry's id); the registry's total is the number of records; commits.
    PROCEDURE ReestrLoadPost (pID NUMBER) AS
        vId NUMBER(38);
        n   NUMBER := 0;
    BEGIN
        FOR r IN (SELECT * FROM DP$REESTR WHERE ID_DOC = pID ORDER BY IRECNO) LOOP
            vId := NEXTVAL (S_IDOC_REG);
            INSERT INTO DP_XDOC (ID, ITYPE, ISOP, IBATHNUM, IDOCNUM, CPAYERACC, CPAYERCUR, CPAYERINN, CPAYERKPP, CPAYERNAME, CRECIPMFO,
                                 CRECIPCORACC, CRECIPBANKNAME, CRECIPBANKCITY, CRECIPACC, CRECIPNAME, CRECIPINN, MSUMM, CCUR, IDDOCTYPE,
                                 COPER, CVO, IPRIORITY, CDWAY, CPURP, DTCREATE, DDOC, DCREATE, DVAL, IDSMR, CNALFLAG)
                 SELECT vId, ITYPE, ISOP, IBATHNUM, IDOCNUM, CPAYERACC, CPAYERCUR, CPAYERINN, CPAYERKPP, CPAYERNAME, CRECIPMFO,
                        CRECIPCORACC, CRECIPBANKNAME, CRECIPBANKCITY, r.ACC, r.NAME, r.INN, r.SUMMA, CCUR, IDDOCTYPE,
                        UTIL.User_Name (), CVO, IPRIORITY, CDWAY, CPURP, SYSDATE, DDOC, DCREATE, DVAL, IDSMR, CNALFLAG
                   FROM DP_XDOC WHERE ID = pID;
            INSERT INTO DP_ATTR_VAL (IDDOC, ID_ATTR, VALUE_CHAR) VALUES (vId, -400, CAST (pID AS CHAR));
            n := n + 1;
        END LOOP;
        UPDATE DP_REESTR SET ITOTAL = n WHERE ID_DOC = pID;
        COMMIT;
    END;

    -- The registry of payment pID deleted: its payments still waiting, its records and itself
    -- (payments already executed stay operations); commits.
    PROCEDURE DeleteReestr (pID NUMBER) AS
    BEGIN
        DELETE FROM DP_XDOC WHERE NVL (IDDOCTYPE, 0) <> 99
           AND ID IN (SELECT IDDOC FROM DP_ATTR_VAL WHERE ID_ATTR = -400 AND VALUE_CHAR = CAST (pID AS CHAR));
        DELETE FROM DP_ATTR_VAL WHERE ID_ATTR = -400 AND VALUE_CHAR = CAST (pID AS CHAR) AND IDDOC NOT IN (SELECT ID FROM DP_XDOC);
        DELETE FROM DP$REESTR WHERE ID_DOC = pID;
        DELETE FROM DP_REESTR WHERE ID_DOC = pID;
        COMMIT;
    END;

    -- The analysis of the list's payments waiting (pWhere: the list's condition, its binds written
    -- out): the ones that can be paid on pDate are marked (MRK_ID of pMarker, the marks before it
    -- dropped). Each payer's account pays its payments by priority, then by sum (pOrder S) or by
    -- document date (D), while its accessible rest on pDate (IDOC_REG.Accessible_Rest) covers
    -- them; with pCheckPP = 'N' the rest is not checked and every payment is marked. Commits;
    -- selects CntDoc, the number marked.
    PROCEDURE AnalyzeDocs (pMarker NUMBER, pWhere VARCHAR2, pOrder VARCHAR2, pCheckPP VARCHAR2, pDate DATE) AS
        vAcc  VARCHAR2(30) := '-';
        vRest NUMBER(20,2);
        n     NUMBER := 0;
    BEGIN
        DELETE FROM MRK_ID WHERE IDMarker = pMarker;
        EXECUTE IMMEDIATE CONCAT ('INSERT INTO MRK_ID (IDMarker, IDRow) SELECT ?, ID FROM DP_XDOC WHERE NVL (IDDOCTYPE, 0) <> 99 AND (',
                                  NVL (pWhere, '1 = 1'), ')') USING -pMarker;
        FOR d IN (SELECT x.ID, x.CPAYERACC, NVL (x.CPAYERCUR, x.CCUR) AS CUR, x.MSUMM FROM DP_XDOC x JOIN MRK_ID m ON m.IDRow = x.ID AND m.IDMarker = -pMarker
                   ORDER BY x.CPAYERACC, NVL (x.CPAYERCUR, x.CCUR), NVL (x.IPRIORITY, 6),
                            CASE WHEN pOrder = 'D' THEN x.DDOC END, x.MSUMM, x.ID) LOOP
            IF CONCAT (d.CPAYERACC, '/', d.CUR) <> vAcc THEN
                vAcc := CONCAT (d.CPAYERACC, '/', d.CUR);
                vRest := IDOC_REG.Accessible_Rest (d.CPAYERACC, d.CUR, NVL (pDate, UTIL."Current_Date" ()));
            END IF;
            IF NVL (pCheckPP, 'Y') = 'N' OR vRest >= d.MSUMM THEN
                vRest := vRest - d.MSUMM;
                INSERT INTO MRK_ID (IDMarker, IDRow) VALUES (pMarker, d.ID);
                n := n + 1;
            END IF;
        END LOOP;
        DELETE FROM MRK_ID WHERE IDMarker = -pMarker;
        COMMIT;
        SELECT n AS CntDoc FROM DUAL;
    END;

    -- The marked payments waiting (MRK_ID) to another bank (the recipient's BIC given) become
    -- external payments: payment orders to another bank, kind 11 (XTOP); commits. Selects cnt.
    PROCEDURE ConvertMarked (pMarker NUMBER) AS
        n NUMBER(10);
    BEGIN
        UPDATE DP_XDOC SET ITYPE = 11
         WHERE NVL (IDDOCTYPE, 0) <> 99 AND ITYPE <> 11 AND CRECIPMFO IS NOT NULL
           AND ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        n := ROW_COUNT ();
        COMMIT;
        SELECT n AS cnt FROM DUAL;
    END;
END;
$$

DELIMITER ;

-- The lower pane of the list (ViewDpXdocLowerPane): the category groups of a deferred payment
-- (dp_doc.PCatGrDpGtr, DP_GTR with the categories OBC and groups OBG) and its attributes
-- (dp_doc.PVDpXAttr: V_DP_XATTR, the values DP_ATTR_VAL named by TRN_ATTR_TYPE; a registry's
-- payments are found by DP_ATTR_VAL too).
CREATE TABLE IF NOT EXISTS DP_GTR (
    IDDOC NUMBER(38) NOT NULL,
    ICAT  NUMBER(3)  NOT NULL,
    INUM  NUMBER(5)  NOT NULL,
    PRIMARY KEY (IDDOC, ICAT, INUM)
);
CREATE TABLE IF NOT EXISTS DP_ATTR_VAL (
    IDDOC      NUMBER(38)     NOT NULL,
    ID_ATTR    NUMBER(10)     NOT NULL,
    VALUE_CHAR VARCHAR2(2000),
    PRIMARY KEY (IDDOC, ID_ATTR)
);
CREATE OR REPLACE VIEW V_DP_XATTR AS
    SELECT v.IDDOC, v.ID_ATTR, t.CNAME, v.VALUE_CHAR AS CVALUE FROM DP_ATTR_VAL v JOIN TRN_ATTR_TYPE t ON t.ID = v.ID_ATTR;
