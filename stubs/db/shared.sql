-- Stand-in schema of the shared packages' named PL/SQL blocks (ru.dorrara.fxpdoc.util, kostrep,
-- action, control, calculator, validator, get_acc_lov, lov, ido): the tables and packages their
-- blocks (src/main/resources/ru/dorrara/fxpdoc/<package>/plsql/<Class>.xml) compute from.
-- Packages defined elsewhere (UTIL, PREF, IDOC_UTIL, ACC_INFO, MBUNCH, XXI_CONTEXT …) are not
-- redefined here. Re-runnable.

-- Links of a transaction to the card file's documents and to the deposit documents it paid
-- (PDocUtl ReadLinked: "Связанные документы").
CREATE TABLE IF NOT EXISTS TRN_CARD_COMMS (
    ITRNNUM  NUMBER(38) NOT NULL,
    ITRNANUM NUMBER(38) NOT NULL,
    ITRCNUM  NUMBER(38) NOT NULL,
    ITRCANUM NUMBER(38) NOT NULL,
    PRIMARY KEY (ITRNNUM, ITRNANUM, ITRCNUM, ITRCANUM)
);
CREATE TABLE IF NOT EXISTS TRN_DP_COMMS (
    ITRNNUM  NUMBER(38) NOT NULL,
    ITRNANUM NUMBER(38) NOT NULL,
    ID_DOC   NUMBER(38) NOT NULL,
    PRIMARY KEY (ITRNNUM, ITRNANUM, ID_DOC)
);

-- Chains of transactions: a parent transaction and the child made from it (PDocUtl ReadTrd:
-- "Зависимые документы").
CREATE TABLE IF NOT EXISTS TRD (
    IPARENTNUM  NUMBER(38) NOT NULL,
    IPARENTANUM NUMBER(38) NOT NULL,
    ICHILDNUM   NUMBER(38) NOT NULL,
    ICHILDANUM  NUMBER(38) NOT NULL,
    PRIMARY KEY (IPARENTNUM, IPARENTANUM, ICHILDNUM, ICHILDANUM)
);

-- Kinds of operation whose documents are numbered automatically (ISOP NULL: every sending
-- sign), and the last number given per kind, sign and day (IDOC_UTIL.Autonum_Doc,
-- IDOC_UTIL.Get_NextAutoNum).
CREATE TABLE IF NOT EXISTS IDOC_AUTONUM (
    ITOPNUM NUMBER(5) NOT NULL,
    ISOP    NUMBER(5)
);
CREATE TABLE IF NOT EXISTS IDOC_AUTONUM_LAST (
    ITOPNUM NUMBER(5)  NOT NULL,
    ISOP    NUMBER(5)  NOT NULL,
    DDAY    DATE       NOT NULL,
    ILAST   NUMBER(16) NOT NULL,
    PRIMARY KEY (ITOPNUM, ISOP, DDAY)
);

-- The last number of cash documents per kind, day and cash account (AUTO_GROUPS.Get_Next_Number).
CREATE TABLE IF NOT EXISTS AUTO_GROUPS_LAST (
    ITOPNUM NUMBER(5)    NOT NULL,
    DDAY    DATE         NOT NULL,
    CACC    VARCHAR2(25) NOT NULL,
    CCUR    VARCHAR2(3)  NOT NULL,
    ILAST   NUMBER(16)   NOT NULL,
    PRIMARY KEY (ITOPNUM, DDAY, CACC, CCUR)
);

-- Reports that print a document, by kind of document ('TRN' a transaction by its kind of
-- operation, 'DP' a deposit document by its type): the report module, its orientation (L/P) and
-- whether a cash sign is asked first (Y) (action InitPrintDoc, Get_Report_Name).
CREATE TABLE IF NOT EXISTS PRINT_REPORT (
    CKIND        VARCHAR2(5)   NOT NULL,
    ITYPE        NUMBER(5)     NOT NULL,
    CREPORT      VARCHAR2(100) NOT NULL,
    CORIENTATION VARCHAR2(1),
    CCASHSIGN    VARCHAR2(1),
    PRIMARY KEY (CKIND, ITYPE)
);

-- Accounts a user chooses from (GetAccLov): those of the session's branch (XXI_CONTEXT; every
-- branch where none is set), and of every branch for a user allowed all accounts (InitAccGetLov
-- all_acc = 1 puts V_ACC_XACCV_ALL in place of V_ACC_XACCV).
CREATE OR REPLACE VIEW V_ACC_XACCV_ALL AS
    SELECT x.IDSMR, x.CACCACC, x.CACCCUR, x.IACCBS2, x.CACCAP, x.CACCPRIZN, x.IACCCUS, x.CACCNAME, c.CCUSNUMNAL, c.CCUSNAME, x.CACCBVB
      FROM XACC x LEFT JOIN CUS c ON c.ICUSNUM = x.IACCCUS
     WHERE x.DACCCLOSE IS NULL;

-- What the control lists did with their marked documents (IDOC_CTRL.Move_Marked): each run a
-- batch, whose number is also the marker of its documents for the print of the result.
CREATE TABLE IF NOT EXISTS DOC_CTRL_JOURNAL (
    IBATCH   NUMBER(38)     NOT NULL,
    ITRNNUM  NUMBER(38)     NOT NULL,
    ITRNANUM NUMBER(38)     NOT NULL,
    CBUNCH   VARCHAR2(30)   NOT NULL,
    CACTION  VARCHAR2(30)   NOT NULL,
    CARG     VARCHAR2(2000),
    CUSER    VARCHAR2(128),
    DDONE    DATE,
    PRIMARY KEY (IBATCH, ITRNNUM, ITRNANUM)
);

-- Recipients kept for the next payments (control PFokExternCorrespondent; ido SaveRecipient:
-- FO_ATTRIBUTE.SaveFok).
CREATE TABLE IF NOT EXISTS FOK (
    ROWID       VARCHAR2(36)   DEFAULT (UUID()) NOT NULL PRIMARY KEY,
    CFOKMFO8    VARCHAR2(9)    NOT NULL,
    CFOKACC     VARCHAR2(25)   NOT NULL,
    CFOKINN     VARCHAR2(12),
    CFOKKPP     VARCHAR2(9),
    CFOKNAME    VARCHAR2(300),
    CFOKDESCRIP VARCHAR2(2000),
    CFOKDISABLE VARCHAR2(1),
    UNIQUE (CFOKMFO8, CFOKACC, CFOKINN)
);

-- Identity documents of customers (the main one CDOCMAIN = 'Y'): lov PCustomerAttrLov
-- (GetCusDocum), ido CheckExpirationDateDoc.
CREATE TABLE IF NOT EXISTS CUS_DOCUM (
    ICUSNUM    NUMBER(38)    NOT NULL,
    CDOCNAME   VARCHAR2(250) NOT NULL,
    CDOCSER    VARCHAR2(20),
    CDOCNUM    VARCHAR2(40),
    CDOCPOLICE VARCHAR2(500),
    DDOCDATE   DATE,
    DDOCEXPIRE DATE,
    CDOCMAIN   VARCHAR2(1)
);

-- What a document template (TAMPL, TAMPL_CNV, TAMPL_NB of the document programs, one ID space)
-- keeps besides its row: the transaction's attributes and the categories/groups (action
-- internal EditTamplSave SaveChildren, ViewTamplLoad LoadChildren, DeleteTampl).
CREATE TABLE IF NOT EXISTS TAMPL_TRN_ATTR (
    ID_TAMPL NUMBER(38)     NOT NULL,
    ID_ATTR  NUMBER(38)     NOT NULL,
    CNAME    VARCHAR2(250),
    CVALUE   VARCHAR2(2000),
    PRIMARY KEY (ID_TAMPL, ID_ATTR)
);
CREATE TABLE IF NOT EXISTS TAMPL_CAT (
    ID_TAMPL NUMBER(38) NOT NULL,
    ICAT     NUMBER(38) NOT NULL,
    INUM     NUMBER(38) NOT NULL,
    PRIMARY KEY (ID_TAMPL, ICAT, INUM)
);

DELIMITER $$

-- Marks kept by a marker (the MRK, MRK_ID, MRK_ID2 tables of data.sql): cleared, and copied to
-- MRK as references of rows where a report reads them from there.
CREATE OR REPLACE PACKAGE MRK_UTIL AS
    PROCEDURE Clear_Marks (pMarker NUMBER, pMode NUMBER);
    PROCEDURE Id2_To_Mrk (pMarker NUMBER);
    PROCEDURE Table_To_Mrk (pMarker NUMBER, pTable VARCHAR2, pId1 VARCHAR2, pId2 VARCHAR2);
    PROCEDURE Unmark_Done (pMarker NUMBER, pDone NUMBER);
END;
$$

CREATE OR REPLACE PACKAGE BODY MRK_UTIL AS
    -- The marks of the marker in the table of the mode (0 MRK, 1 MRK_ID, 2 MRK_ID2; NULL all).
    PROCEDURE Clear_Marks (pMarker NUMBER, pMode NUMBER) AS
    BEGIN
        IF pMode IS NULL OR pMode = 0 THEN
            DELETE FROM MRK WHERE iMrkMarkerID = pMarker;
        END IF;
        IF pMode IS NULL OR pMode = 1 THEN
            DELETE FROM MRK_ID WHERE IDMarker = pMarker;
        END IF;
        IF pMode IS NULL OR pMode = 2 THEN
            DELETE FROM MRK_ID2 WHERE IDMarker = pMarker;
        END IF;
    END;

    -- The transactions marked in MRK_ID2 go into MRK by their key "num/anum".
    PROCEDURE Id2_To_Mrk (pMarker NUMBER) AS
    BEGIN
        INSERT IGNORE INTO MRK (iMrkMarkerID, rMrkRowID)
            SELECT IDMarker, CONCAT (IDRow, '/', IDARow) FROM MRK_ID2 WHERE IDMarker = pMarker;
    END;

    -- The rows of the table whose key columns are marked (MRK_ID2 by two keys, MRK_ID by one) go
    -- into MRK by their ROWID.
    PROCEDURE Table_To_Mrk (pMarker NUMBER, pTable VARCHAR2, pId1 VARCHAR2, pId2 VARCHAR2) AS
    BEGIN
        IF pId2 IS NULL THEN
            EXECUTE IMMEDIATE CONCAT ('INSERT IGNORE INTO MRK (iMrkMarkerID, rMrkRowID) SELECT ?, ROWID FROM ', pTable,
                ' WHERE ', pId1, ' IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = ?)') USING pMarker, pMarker;
        ELSE
            EXECUTE IMMEDIATE CONCAT ('INSERT IGNORE INTO MRK (iMrkMarkerID, rMrkRowID) SELECT ?, ROWID FROM ', pTable,
                ' WHERE (', pId1, ', ', pId2, ') IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = ?)') USING pMarker, pMarker;
        END IF;
    END;

    -- The rows a job processed and took out of its list (marked under pDone, the job's own
    -- marker) are marked no longer under the user's marker pMarker (MRK_ID, MRK_ID2).
    PROCEDURE Unmark_Done (pMarker NUMBER, pDone NUMBER) AS
    BEGIN
        DELETE FROM MRK_ID WHERE IDMarker = pMarker AND IDRow IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pDone);
        DELETE FROM MRK_ID2 WHERE IDMarker = pMarker AND (IDRow, IDARow) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = pDone);
    END;
END;
$$

-- Numbers of cash documents: the next one for the kind of operation, day and cash account.
CREATE OR REPLACE PACKAGE AUTO_GROUPS AS
    PROCEDURE Get_Next_Number (pTop NUMBER, pDat DATE, pAcc VARCHAR2, pCur VARCHAR2);
END;
$$

CREATE OR REPLACE PACKAGE BODY AUTO_GROUPS AS
    -- Selects docno: the next number of the cash account's documents of the kind for the day.
    PROCEDURE Get_Next_Number (pTop NUMBER, pDat DATE, pAcc VARCHAR2, pCur VARCHAR2) AS
        vDay DATE := CAST (NVL (pDat, SYSDATE) AS DATE);
    BEGIN
        INSERT INTO AUTO_GROUPS_LAST (ITOPNUM, DDAY, CACC, CCUR, ILAST) VALUES (pTop, vDay, NVL (pAcc, '-'), NVL (pCur, '-'), 1)
            ON DUPLICATE KEY UPDATE ILAST = ILAST + 1;
        SELECT ILAST AS docno FROM AUTO_GROUPS_LAST WHERE ITOPNUM = pTop AND DDAY = vDay AND CACC = NVL (pAcc, '-') AND CCUR = NVL (pCur, '-');
    END;
END;
$$

-- The accounts of the session's branch (the user's branches where the session has none).
CREATE OR REPLACE VIEW V_ACC_XACCV AS
    SELECT * FROM V_ACC_XACCV_ALL WHERE XXI_CONTEXT.Get_IDSmr () IS NULL AND IDSMR IN (SELECT IDSMR FROM V_SMR) OR IDSMR = XXI_CONTEXT.Get_IDSmr ()
$$

-- 1 where the key digit of the account agrees with the BIC (the Bank of Russia's rule: weights
-- 7,1,3 over the BIC's last three digits, or "0" and its 5th-6th digits for a settlement centre
-- (a BIC ending 000..002), and the 20 digits of the account); 0 otherwise.
CREATE OR REPLACE FUNCTION ACC_KEY_OK (pBic VARCHAR2, pAcc VARCHAR2) RETURN NUMBER AS
    v   VARCHAR2(23);
    s   NUMBER(10) := 0;
    w   NUMBER(1);
BEGIN
    IF pBic IS NULL OR pAcc IS NULL OR LENGTH (pAcc) <> 20 OR pAcc REGEXP '[^0-9]' OR LENGTH (pBic) <> 9 THEN
        RETURN 0;
    END IF;
    IF SUBSTR (pBic, 7, 3) IN ('000', '001', '002') THEN
        v := CONCAT ('0', SUBSTR (pBic, 5, 2), pAcc);
    ELSE
        v := CONCAT (SUBSTR (pBic, 7, 3), pAcc);
    END IF;
    FOR i IN 1 .. 23 LOOP
        w := CASE MOD (i - 1, 3) WHEN 0 THEN 7 WHEN 1 THEN 1 ELSE 3 END;
        s := s + MOD (CAST (SUBSTR (v, i, 1) AS INT) * w, 10);
    END LOOP;
    RETURN CASE WHEN MOD (s, 10) = 0 THEN 1 ELSE 0 END;
END;
$$

-- The control lists' processing of their marked documents (marks MRK_ID2 by ITRNNUM, ITRNANUM):
-- the list of a business process (BomBunch), documents moved out of it to the processing
-- ("ДП"), deleted, or returned to the register, each recorded in DOC_CTRL_JOURNAL.
CREATE OR REPLACE PACKAGE IDOC_CTRL AS
    FUNCTION Queue_Tables (pBunch VARCHAR2) RETURN VARCHAR2;
    PROCEDURE Move_Marked (pBunch VARCHAR2, pMarker NUMBER, pAction VARCHAR2, pArg VARCHAR2, pPrint VARCHAR2);
    PROCEDURE Save_Args (pKey VARCHAR2, pArg VARCHAR2, pPrint VARCHAR2);
    -- post-control of a registered payment order (int_r_i.PlatHelper "IDOC_CTRL$Control")
    PROCEDURE Control (pType NUMBER, pDocNum NUMBER, pDateDoc DATE, pSum NUMBER, pAcc VARCHAR2, pCur VARCHAR2,
        pMfoA VARCHAR2, pAccA VARCHAR2, pCtrlDate DATE);
    PROCEDURE Visual_Affirm_1 (pNum NUMBER, pANum NUMBER);
    PROCEDURE Affirm_Group_FileDocs (pNum NUMBER, pANum NUMBER, pDate DATE);
END;
$$

CREATE OR REPLACE PACKAGE BODY IDOC_CTRL AS
    -- The tables of the process's list, comma-separated.
    FUNCTION Queue_Tables (pBunch VARCHAR2) RETURN VARCHAR2 AS
    BEGIN
        RETURN CASE pBunch WHEN 'MAN_AFF' THEN 'DSS' WHEN 'MANUAL_ROUTING' THEN 'DRR' WHEN 'PRECHECK' THEN 'V_DPC'
                           WHEN 'VISUAL_AFFIRM' THEN 'DVC,V_VISDOC' END;
    END;

    -- The marked documents of the list leave it: recorded under a new batch with the action and
    -- its argument, taken out of the list's tables, unmarked. Selects ProcessedDocs, PrintSuccess
    -- and PrintMarkerId (the batch, whose documents MRK_ID2 holds, when a print is asked).
    PROCEDURE Move_Marked (pBunch VARCHAR2, pMarker NUMBER, pAction VARCHAR2, pArg VARCHAR2, pPrint VARCHAR2) AS
        vTabs  VARCHAR2(200) := Queue_Tables (pBunch);
        vTab   VARCHAR2(30);
        vBatch NUMBER(38) := NEXT VALUE FOR MRK_MARKER_SEQ;
        n      NUMBER(38);
    BEGIN
        IF vTabs IS NULL THEN
            RAISE_APPLICATION_ERROR (-20001, CONCAT ('Нет списка документов процесса ', NVL (pBunch, '(пусто)')));
        END IF;
        WHILE vTabs IS NOT NULL LOOP
            vTab := SUBSTRING_INDEX (vTabs, ',', 1);
            vTabs := CASE WHEN INSTR (vTabs, ',') > 0 THEN SUBSTR (vTabs, INSTR (vTabs, ',') + 1) END;
            EXECUTE IMMEDIATE CONCAT ('INSERT IGNORE INTO DOC_CTRL_JOURNAL (IBATCH, ITRNNUM, ITRNANUM, CBUNCH, CACTION, CARG, CUSER, DDONE) ',
                'SELECT ?, ITRNNUM, ITRNANUM, ?, ?, ?, USER (), SYSDATE FROM ', vTab,
                ' WHERE (ITRNNUM, ITRNANUM) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = ?)')
                USING vBatch, pBunch, pAction, pArg, pMarker;
            EXECUTE IMMEDIATE CONCAT ('DELETE FROM ', vTab, ' WHERE (ITRNNUM, ITRNANUM) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = ?)')
                USING pMarker;
        END LOOP;
        DELETE FROM MRK_ID2 WHERE IDMarker = pMarker;
        SELECT COUNT (*) INTO n FROM DOC_CTRL_JOURNAL WHERE IBATCH = vBatch;
        IF pPrint = 'Y' AND n > 0 THEN
            INSERT INTO MRK_ID2 (IDMarker, IDRow, IDARow) SELECT vBatch, ITRNNUM, ITRNANUM FROM DOC_CTRL_JOURNAL WHERE IBATCH = vBatch;
        END IF;
        COMMIT;
        SELECT n AS "ProcessedDocs", pPrint AS "PrintSuccess", CASE WHEN pPrint = 'Y' AND n > 0 THEN vBatch END AS "PrintMarkerId";
    END;

    -- The user's argument and print choice kept for the next time (preferences <key>.MOVE_ARG, <key>.PRINT_OK).
    PROCEDURE Save_Args (pKey VARCHAR2, pArg VARCHAR2, pPrint VARCHAR2) AS
    BEGIN
        PREF.Set_Preference (CONCAT (pKey, '.MOVE_ARG'), pArg);
        PREF.Set_Preference (CONCAT (pKey, '.PRINT_OK'), pPrint);
    END;

    -- The controller enters the order again: the operation of the register (V_XPDOC) of the same
    -- kind, number, date, sum, payer's account and recipient's account (and BIC where given) that
    -- nobody has confirmed yet is confirmed (CTRNIDAFFIRM: the user; CTRNSTATE2 = 'C') and
    -- committed. Selects ok ('Ok'; 'NOT_FOUND'; 'CTRL_TO_MANY_DOCS_TRN' where several match, marked
    -- by their ROWID in MRK under MarkerID for the controller to choose one), id$Num, id$ANum,
    -- place, ErrorMsg. Where none is in the register, the same among the documents of card file 1
    -- or 2 not yet affirmed (DTRCAFFIRM): one is affirmed (place FILE1/FILE2), several are marked
    -- likewise ('CTRL_TO_MANY_DOCS_FILE', chosen then by Affirm_Group_FileDocs).
    PROCEDURE Control (pType NUMBER, pDocNum NUMBER, pDateDoc DATE, pSum NUMBER, pAcc VARCHAR2, pCur VARCHAR2,
        pMfoA VARCHAR2, pAccA VARCHAR2, pCtrlDate DATE) AS
        vCnt NUMBER(10);
        vNum NUMBER(12);
        vANum NUMBER(12);
        vMrk NUMBER(38) := NEXT VALUE FOR MRK_MARKER_SEQ;
        vState VARCHAR2(1);
    BEGIN
        INSERT INTO MRK (iMrkMarkerID, rMrkRowID) SELECT vMrk, ROWID FROM V_XPDOC
         WHERE ITRNTYPE = pType AND NVL (ITRNDOCNUM, -1) = NVL (pDocNum, -1) AND DTRNDOC = pDateDoc AND MTRNSUM = pSum
           AND CTRNACCD = pAcc AND CTRNCUR = NVL (pCur, CTRNCUR) AND NVL (CREC_ACC, CTRNACCC) = pAccA
           AND (pMfoA IS NULL OR CREC_BIC = pMfoA) AND CTRNIDAFFIRM IS NULL;
        SELECT COUNT (*), MAX (ITRNNUM), MAX (ITRNANUM) INTO vCnt, vNum, vANum FROM V_XPDOC
         WHERE ROWID IN (SELECT rMrkRowID FROM MRK WHERE iMrkMarkerID = vMrk);
        IF vCnt = 1 THEN
            DELETE FROM MRK WHERE iMrkMarkerID = vMrk;
            UPDATE V_XPDOC SET CTRNIDAFFIRM = UTIL.User_Name (), CTRNSTATE2 = 'C' WHERE ITRNNUM = vNum AND ITRNANUM = vANum;
            COMMIT;
            SELECT 'Ok' AS ok, vNum AS "id$Num", vANum AS "id$ANum", 'TRN' AS place,
                   CONCAT ('Документ подтвержден: операция ', CAST (vNum AS CHAR)) AS ErrorMsg FROM DUAL;
        ELSIF vCnt > 1 THEN
            COMMIT;
            SELECT 'CTRL_TO_MANY_DOCS_TRN' AS ok, vMrk AS "MarkerID", NULL AS "id$Num", NULL AS "id$ANum", NULL AS place,
                   CONCAT ('Найдено неподтвержденных документов с такими реквизитами: ', CAST (vCnt AS CHAR)) AS ErrorMsg FROM DUAL;
        ELSE
            -- none in the register: the documents of card file 1 or 2 not yet affirmed (DTRCAFFIRM)
            INSERT INTO MRK (iMrkMarkerID, rMrkRowID) SELECT vMrk, ROWID FROM XTRC
             WHERE ITRCTYPE = pType AND NVL (ITRCDOCNUM, -1) = NVL (pDocNum, -1) AND DTRCDOC = pDateDoc AND MTRCSUM = pSum
               AND CTRCACCD = pAcc AND CTRCCUR = NVL (pCur, CTRCCUR) AND CTRCACCA = pAccA AND (pMfoA IS NULL OR CTRCMFOA = pMfoA)
               AND CTRCSTATE IN ('1', '2') AND DTRCAFFIRM IS NULL;
            SELECT COUNT (*), MAX (ITRCNUM), MAX (ITRCANUM), MAX (CTRCSTATE) INTO vCnt, vNum, vANum, vState FROM XTRC
             WHERE ROWID IN (SELECT rMrkRowID FROM MRK WHERE iMrkMarkerID = vMrk);
            IF vCnt = 1 THEN
                DELETE FROM MRK WHERE iMrkMarkerID = vMrk;
                UPDATE XTRC SET DTRCAFFIRM = NVL (pCtrlDate, UTIL."Current_Date" ()), CTRCCTRL_TYPE = NULL WHERE ITRCNUM = vNum AND ITRCANUM = vANum;
                COMMIT;
                SELECT 'Ok' AS ok, vNum AS "id$Num", vANum AS "id$ANum", CONCAT ('FILE', vState) AS place,
                       CONCAT ('Документ подтвержден: картотека ', vState, ' ', CAST (vNum AS CHAR)) AS ErrorMsg FROM DUAL;
            ELSIF vCnt > 1 THEN
                COMMIT;
                SELECT 'CTRL_TO_MANY_DOCS_FILE' AS ok, vMrk AS "MarkerID", NULL AS "id$Num", NULL AS "id$ANum", NULL AS place,
                       CONCAT ('Найдено неподтвержденных документов картотеки с такими реквизитами: ', CAST (vCnt AS CHAR)) AS ErrorMsg FROM DUAL;
            ELSE
                SELECT 'NOT_FOUND' AS ok, NULL AS "id$Num", NULL AS "id$ANum", NULL AS place,
                       'Неподтвержденный документ с такими реквизитами не найден' AS ErrorMsg FROM DUAL;
            END IF;
        END IF;
    END;

    -- The card file document (pNum, pANum) the controller chose among those Control found: affirmed
    -- on pDate (else the operating day) where it still waits in card file 1 or 2; committed.
    -- Selects ok (0; 1 with ErrorMsg), id$Num, id$ANum, place (FILE1/FILE2), ErrorMsg.
    PROCEDURE Affirm_Group_FileDocs (pNum NUMBER, pANum NUMBER, pDate DATE) AS
        vState VARCHAR2(1);
    BEGIN
        SELECT MAX (CTRCSTATE) INTO vState FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum AND CTRCSTATE IN ('1', '2') AND DTRCAFFIRM IS NULL;
        IF vState IS NULL THEN
            SELECT 1 AS ok, CONCAT ('Документ картотеки ', NVL (CAST (pNum AS CHAR), '-'), ' не найден или уже подтвержден') AS ErrorMsg FROM DUAL;
            RETURN;
        END IF;
        UPDATE XTRC SET DTRCAFFIRM = NVL (pDate, UTIL."Current_Date" ()), CTRCCTRL_TYPE = NULL WHERE ITRCNUM = pNum AND ITRCANUM = pANum;
        COMMIT;
        SELECT 0 AS ok, pNum AS "id$Num", pANum AS "id$ANum", CONCAT ('FILE', vState) AS place,
               CONCAT ('Документ подтвержден: картотека ', vState, ' ', CAST (pNum AS CHAR)) AS ErrorMsg FROM DUAL;
    END;

    -- The operation the controller chose among those Control found: confirmed as Control confirms
    -- one, where nobody has yet; committed. Selects ok (0; 1 with ErrorMsg).
    PROCEDURE Visual_Affirm_1 (pNum NUMBER, pANum NUMBER) AS
    BEGIN
        UPDATE V_XPDOC SET CTRNIDAFFIRM = UTIL.User_Name (), CTRNSTATE2 = 'C' WHERE ITRNNUM = pNum AND ITRNANUM = pANum AND CTRNIDAFFIRM IS NULL;
        IF ROW_COUNT () = 0 THEN
            SELECT 1 AS ok, CONCAT ('Операция ', NVL (CAST (pNum AS CHAR), '-'), ' не найдена или уже подтверждена') AS ErrorMsg FROM DUAL;
            RETURN;
        END IF;
        COMMIT;
        SELECT 0 AS ok, NULL AS ErrorMsg FROM DUAL;
    END;
END;
$$

-- The largest value of a table's column (validator MaxPlusReqValidator: the next number).
CREATE OR REPLACE PACKAGE TAB_UTIL AS
    PROCEDURE Get_Max (pTab VARCHAR2, pCol VARCHAR2);
END;
$$

CREATE OR REPLACE PACKAGE BODY TAB_UTIL AS
    -- Selects id: MAX of the column; NULL for an empty table.
    PROCEDURE Get_Max (pTab VARCHAR2, pCol VARCHAR2) AS
    BEGIN
        IF NOT pTab REGEXP '^[A-Za-z_][A-Za-z0-9_$#]*$' OR NOT pCol REGEXP '^[A-Za-z_][A-Za-z0-9_$#]*$' THEN
            RAISE_APPLICATION_ERROR (-20001, CONCAT ('Неверное имя таблицы или столбца: ', pTab, '.', pCol));
        END IF;
        EXECUTE IMMEDIATE CONCAT ('SELECT MAX (', pCol, ') AS id FROM ', pTab);
    END;
END;
$$

-- Children of document templates: kept from the JSON arrays the framework binds a collection as.
CREATE OR REPLACE PACKAGE TAMPL_UTIL AS
    PROCEDURE Save_Children (pId NUMBER, pTrnAttr LONGTEXT, pCatNum LONGTEXT);
    PROCEDURE Delete_Tampl (pId NUMBER, pTable VARCHAR2);
END;
$$

CREATE OR REPLACE PACKAGE BODY TAMPL_UTIL AS
    -- The template's attributes ([{ID_ATTR, CNAME, CVALUE}]) and categories ([{Cat, Num}]) in
    -- place of those it had.
    PROCEDURE Save_Children (pId NUMBER, pTrnAttr LONGTEXT, pCatNum LONGTEXT) AS
    BEGIN
        DELETE FROM TAMPL_TRN_ATTR WHERE ID_TAMPL = pId;
        DELETE FROM TAMPL_CAT WHERE ID_TAMPL = pId;
        INSERT INTO TAMPL_TRN_ATTR (ID_TAMPL, ID_ATTR, CNAME, CVALUE)
            SELECT pId, j.ID_ATTR, j.CNAME, j.CVALUE
              FROM JSON_TABLE (NVL (pTrnAttr, '[]'), '$[*]' COLUMNS (ID_ATTR BIGINT PATH '$.ID_ATTR', CNAME VARCHAR(250) PATH '$.CNAME',
                                                                      CVALUE VARCHAR(2000) PATH '$.CVALUE')) j
             WHERE j.ID_ATTR IS NOT NULL;
        INSERT IGNORE INTO TAMPL_CAT (ID_TAMPL, ICAT, INUM)
            SELECT pId, j.ICAT, j.INUM
              FROM JSON_TABLE (NVL (pCatNum, '[]'), '$[*]' COLUMNS (ICAT BIGINT PATH '$.Cat', INUM BIGINT PATH '$.Num')) j
             WHERE j.ICAT IS NOT NULL AND j.INUM IS NOT NULL;
    END;

    -- The template's row of its table and its children, committed (the choice form commits
    -- nothing after it).
    PROCEDURE Delete_Tampl (pId NUMBER, pTable VARCHAR2) AS
    BEGIN
        IF pTable NOT IN ('TAMPL', 'TAMPL_CNV', 'TAMPL_NB') THEN
            RAISE_APPLICATION_ERROR (-20001, CONCAT ('Не таблица шаблонов: ', pTable));
        END IF;
        EXECUTE IMMEDIATE CONCAT ('DELETE FROM ', pTable, ' WHERE ID = ?') USING pId;
        DELETE FROM TAMPL_TRN_ATTR WHERE ID_TAMPL = pId;
        DELETE FROM TAMPL_CAT WHERE ID_TAMPL = pId;
        COMMIT;
    END;
END;
$$

DELIMITER ;
