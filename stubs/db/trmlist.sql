-- Stand-in schema for "Реестр сводных документов" (PTrmMain.showViewTrm) (package
-- ru.dorrara.fxpdoc.trmlist): what its first form reads when it opens: ViewTrmController (through
-- ActionShowTrmlist), rows of PTrm and the list of types PTrmTypeLov. Tables carry the columns of
-- the entities' @Column lists and of the given SQL. Re-runnable.

-- XTRM, read as V_XTRM (PTrm) - summary documents
CREATE TABLE IF NOT EXISTS XTRM (
    ID                   NUMBER(38),
    CTRMIDOPEN           VARCHAR2(30),
    DTRMCREATE           DATE,
    ITRMTYPE             NUMBER(3),
    ITRMBATNUM           NUMBER(4),
    ITRMDOCNUM           NUMBER(16),
    CTRMACCD             VARCHAR2(25),
    CTRMCUR              VARCHAR2(3),
    CTRMACCC             VARCHAR2(25),
    CTRMCURC             VARCHAR2(3),
    MTRMSUM              NUMBER(20,2),
    MTRMSUMC             NUMBER(20,2),
    MTRMRSUM             NUMBER(20,2),
    CTRMCLIENT_NAME      VARCHAR2(300),
    CTRMOWNA             VARCHAR2(300),
    CTRMVO               VARCHAR2(3),
    CTRMPURP             VARCHAR2(1024),
    ITRMANNEXDOC         NUMBER(38),
    ITRMANNEXLEAF        NUMBER(38),
    IDTYPE               NUMBER(38),
    ITRMPRIORITY         NUMBER(1)
);
-- the day the summary document's export was confirmed (IDOC_SUM.ExportMarked); NULL: not exported
ALTER TABLE XTRM ADD COLUMN IF NOT EXISTS DTRMEXPORT DATE;
CREATE SEQUENCE IF NOT EXISTS S_TRM START WITH 1000;

-- TRM_TYPE (PTrmTypeLov) - types of summary documents, shown by the type column
CREATE TABLE IF NOT EXISTS TRM_TYPE (
    ID                   NUMBER(38),
    CDESCR               VARCHAR2(250)
);

-- TRM_LINK - the transactions (V_XPDOC) a summary document (V_XTRM.ID) is made of; one summary
-- document a transaction
CREATE TABLE IF NOT EXISTS TRM_LINK (
    ID_TRM   NUMBER(38) NOT NULL,
    ITRMNUM  NUMBER(38) NOT NULL,
    ITRMANUM NUMBER(38) NOT NULL,
    PRIMARY KEY (ITRMNUM, ITRMANUM)
);

-- V_TRM_LINK (PVTrmLink) - those transactions with their requisites
CREATE OR REPLACE VIEW V_TRM_LINK AS
    SELECT l.ID_TRM, t.ITRNNUM, t.ITRNANUM, t.DTRNTRAN_T, t.ITRNDOCNUM, t.CTRNACCD, t.CTRNCUR, t.MTRNSUM,
           t.CTRNACCC, t.CTRNCURC, t.MTRNSUMC, t.MTRNRSUM, t.CTRNPURP, t.CTRNVO
      FROM TRM_LINK l JOIN V_XPDOC t ON t.ITRNNUM = l.ITRMNUM AND t.ITRNANUM = l.ITRMANUM;

-- TRM_TYPE_TOP - the kinds of operation (XTOP) a type of summary document (TRM_TYPE.ID) takes
CREATE TABLE IF NOT EXISTS TRM_TYPE_TOP (
    ID_TYPE   NUMBER(38) NOT NULL,
    ID_TOPNUM NUMBER(3)  NOT NULL,
    PRIMARY KEY (ID_TYPE, ID_TOPNUM)
);

-- TRM_ATTR_VAL - the attributes (TRN_ATTR_TYPE) of a summary document (V_XTRM.ID); V_TRM_ATTR (trmlist.PVTrmAttr) shows them by name
CREATE TABLE IF NOT EXISTS TRM_ATTR_VAL (
    ID_TRM     NUMBER(38)     NOT NULL,
    ID_ATTR    NUMBER(10)     NOT NULL,
    VALUE_CHAR VARCHAR2(2000),
    PRIMARY KEY (ID_TRM, ID_ATTR)
);
CREATE OR REPLACE VIEW V_TRM_ATTR AS
    SELECT v.ID_TRM, v.ID_ATTR, t.CNAME, v.VALUE_CHAR AS CVALUE
      FROM TRM_ATTR_VAL v JOIN TRN_ATTR_TYPE t ON t.ID = v.ID_ATTR;

DELIMITER $$

-- IDOC_SUM: the transactions of summary documents.
CREATE OR REPLACE PACKAGE IDOC_SUM AS
    FUNCTION BelongByAdd (pNum NUMBER, pANum NUMBER, pType NUMBER) RETURN NUMBER;
    PROCEDURE Recalc (pTrm NUMBER);
    PROCEDURE AddMarkedTrn (pTrm NUMBER, pMarker NUMBER);
    PROCEDURE SubTrn (pNum NUMBER, pANum NUMBER);
    PROCEDURE DeleteDoc (pTrm NUMBER, pArg VARCHAR2);
    PROCEDURE DeleteMarkedDoc (pMarker NUMBER, pArg VARCHAR2);
    PROCEDURE LoadDoc (pTrm NUMBER, pClone NUMBER);
    PROCEDURE Register (pType NUMBER, pBatNum NUMBER, pDocNum NUMBER, pDoc DATE, pAccD VARCHAR2, pCurD VARCHAR2,
                        pAccC VARCHAR2, pCurC VARCHAR2, pClient VARCHAR2, pOwnA VARCHAR2, pVo VARCHAR2, pPurp VARCHAR2,
                        pAnnexDoc NUMBER, pAnnexLeaf NUMBER, pPriority NUMBER, pAttr LONGTEXT);
    PROCEDURE UpdateDoc (pTrm NUMBER, pType NUMBER, pBatNum NUMBER, pDocNum NUMBER, pClient VARCHAR2, pOwnA VARCHAR2,
                         pVo VARCHAR2, pPurp VARCHAR2, pAnnexDoc NUMBER, pAnnexLeaf NUMBER, pPriority NUMBER, pAttr LONGTEXT);
    PROCEDURE RegisterByType (pType NUMBER, pDate DATE);
    PROCEDURE ExportMarked (pMarker NUMBER, pExport NUMBER);
END;
$$

CREATE OR REPLACE PACKAGE BODY IDOC_SUM AS
    -- 1 when the transaction may go into a summary document of the type: its kind of operation
    -- is one the type takes and it is in no summary document yet; else 0.
    FUNCTION BelongByAdd (pNum NUMBER, pANum NUMBER, pType NUMBER) RETURN NUMBER AS
        n NUMBER;
    BEGIN
        SELECT COUNT (*) INTO n FROM V_XPDOC t
         WHERE t.ITRNNUM = pNum AND t.ITRNANUM = pANum
           AND EXISTS (SELECT NULL FROM TRM_TYPE_TOP WHERE ID_TYPE = pType AND ID_TOPNUM = t.ITRNTYPE)
           AND NOT EXISTS (SELECT NULL FROM TRM_LINK WHERE ITRMNUM = pNum AND ITRMANUM = pANum);
        RETURN CASE WHEN n > 0 THEN 1 ELSE 0 END;
    END;

    -- The summary document's sums: those of its transactions.
    PROCEDURE Recalc (pTrm NUMBER) AS
    BEGIN
        UPDATE V_XTRM SET MTRMSUM = (SELECT SUM (MTRNSUM) FROM V_TRM_LINK WHERE ID_TRM = pTrm),
                          MTRMSUMC = (SELECT SUM (NVL (MTRNSUMC, MTRNSUM)) FROM V_TRM_LINK WHERE ID_TRM = pTrm),
                          MTRMRSUM = (SELECT SUM (MTRNRSUM) FROM V_TRM_LINK WHERE ID_TRM = pTrm)
         WHERE ID = pTrm;
    END;

    -- Adds the marked transactions (MRK_ID2 under pMarker) not in a summary document yet to
    -- pTrm and commits: Cnt (how many), Error (the message for the user).
    PROCEDURE AddMarkedTrn (pTrm NUMBER, pMarker NUMBER) AS
        n NUMBER;
    BEGIN
        INSERT INTO TRM_LINK (ID_TRM, ITRMNUM, ITRMANUM)
            SELECT pTrm, m.IDRow, m.IDARow FROM MRK_ID2 m JOIN V_XPDOC t ON t.ITRNNUM = m.IDRow AND t.ITRNANUM = m.IDARow
             WHERE m.IDMarker = pMarker
               AND NOT EXISTS (SELECT NULL FROM TRM_LINK l WHERE l.ITRMNUM = m.IDRow AND l.ITRMANUM = m.IDARow);
        n := ROW_COUNT ();
        Recalc (pTrm);
        COMMIT;
        SELECT n "Cnt", CASE WHEN n > 0 THEN CONCAT ('Добавлено документов: ', n) ELSE 'Не отмечено ни одного документа' END "Error" FROM DUAL;
    END;

    -- Takes the transaction out of its summary document and commits: ok (0: done), Error.
    PROCEDURE SubTrn (pNum NUMBER, pANum NUMBER) AS
        vTrm NUMBER(38);
    BEGIN
        SELECT MAX (ID_TRM) INTO vTrm FROM TRM_LINK WHERE ITRMNUM = pNum AND ITRMANUM = pANum;
        IF vTrm IS NULL THEN
            SELECT 1 "ok", 'Документ не входит в сводный документ' "Error" FROM DUAL;
            RETURN;
        END IF;
        DELETE FROM TRM_LINK WHERE ITRMNUM = pNum AND ITRMANUM = pANum;
        Recalc (vTrm);
        COMMIT;
        SELECT 0 "ok", NULL "Error" FROM DUAL;
    END;

    -- Deletes the summary document with its links and attributes and commits: ok (0: done), Error.
    PROCEDURE DeleteDoc (pTrm NUMBER, pArg VARCHAR2) AS
        n NUMBER;
    BEGIN
        SELECT COUNT (*) INTO n FROM V_XTRM WHERE ID = pTrm;
        IF n = 0 THEN
            SELECT 1 "ok", CONCAT ('Сводный документ ', pTrm, ' не найден') "Error" FROM DUAL;
            RETURN;
        END IF;
        DELETE FROM TRM_LINK WHERE ID_TRM = pTrm;
        DELETE FROM TRM_ATTR_VAL WHERE ID_TRM = pTrm;
        DELETE FROM V_XTRM WHERE ID = pTrm;
        COMMIT;
        SELECT 0 "ok", NULL "Error" FROM DUAL;
    END;

    -- Deletes the summary documents marked under pMarker (MRK_ID) as DeleteDoc, unmarked, and commits: cnt.
    PROCEDURE DeleteMarkedDoc (pMarker NUMBER, pArg VARCHAR2) AS
        n NUMBER;
    BEGIN
        DELETE FROM TRM_LINK WHERE ID_TRM IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        DELETE FROM TRM_ATTR_VAL WHERE ID_TRM IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        DELETE FROM V_XTRM WHERE ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        n := ROW_COUNT ();
        DELETE FROM MRK_ID WHERE IDMarker = pMarker AND IDRow NOT IN (SELECT ID FROM XTRM);
        COMMIT;
        SELECT n "cnt" FROM DUAL;
    END;
    -- The summary document's columns as the edit form's entity (DTRMDOC: its date) and then its
    -- attributes (ID_ATTR, CNAME, CVALUE). pClone = 1: a copy to register anew (no ID and number,
    -- dated the current operating day).
    PROCEDURE LoadDoc (pTrm NUMBER, pClone NUMBER) AS
    BEGIN
        SELECT CASE WHEN pClone = 1 THEN NULL ELSE ID END "ID",
               CASE WHEN pClone = 1 THEN UTIL."Current_Date" () ELSE DTRMCREATE END "DTRMDOC",
               ITRMTYPE, ITRMBATNUM, CASE WHEN pClone = 1 THEN NULL ELSE ITRMDOCNUM END "ITRMDOCNUM",
               CTRMACCD, CTRMCUR, CTRMACCC, CTRMCURC, CTRMCLIENT_NAME, CTRMOWNA, CTRMVO, CTRMPURP,
               ITRMANNEXDOC, ITRMANNEXLEAF, ITRMPRIORITY, MTRMSUM, MTRMSUMC
          FROM V_XTRM WHERE ID = pTrm;
        SELECT ID_ATTR, CNAME, CVALUE FROM V_TRM_ATTR WHERE ID_TRM = pTrm ORDER BY ID_ATTR;
    END;

    -- The attributes [{ID_ATTR, CVALUE}] of the summary document, in place of those it had.
    PROCEDURE SetAttr (pTrm NUMBER, pAttr LONGTEXT) AS
    BEGIN
        DELETE FROM TRM_ATTR_VAL WHERE ID_TRM = pTrm;
        INSERT INTO TRM_ATTR_VAL (ID_TRM, ID_ATTR, VALUE_CHAR)
            SELECT pTrm, j.ID_ATTR, j.CVALUE
              FROM JSON_TABLE (NVL (pAttr, '[]'), '$[*]' COLUMNS (ID_ATTR BIGINT PATH '$.ID_ATTR', CVALUE VARCHAR(2000) PATH '$.CVALUE')) j
             WHERE j.ID_ATTR IS NOT NULL AND j.CVALUE IS NOT NULL;
    END;

    -- Registers a summary document (no transactions yet, sums 0) and commits: ID (> 0: done, else
    -- -1) and Error (the message). The kind of operation must exist, the date lie in the open
    -- period and one account at least be given.
    PROCEDURE Register (pType NUMBER, pBatNum NUMBER, pDocNum NUMBER, pDoc DATE, pAccD VARCHAR2, pCurD VARCHAR2,
                        pAccC VARCHAR2, pCurC VARCHAR2, pClient VARCHAR2, pOwnA VARCHAR2, pVo VARCHAR2, pPurp VARCHAR2,
                        pAnnexDoc NUMBER, pAnnexLeaf NUMBER, pPriority NUMBER, pAttr LONGTEXT) AS
        n    NUMBER;
        vId  NUMBER(38);
        vMsg VARCHAR2(400);
    BEGIN
        SELECT COUNT (*) INTO n FROM XTOP WHERE ITOPNUM = pType;
        vMsg := CASE WHEN n = 0 THEN CONCAT ('Вид операции не найден: ', NVL (pType, ''))
                     WHEN pAccD IS NULL AND pAccC IS NULL THEN 'Не указан ни счет дебета, ни счет кредита'
                     WHEN pDoc IS NULL OR pDoc <= NVL (CLSDAY.Closed_Date (), pDoc - 1) OR pDoc > UTIL."Current_Date" ()
                         THEN 'Дата вне открытого периода' END;
        IF vMsg IS NOT NULL THEN
            SELECT -1 "ID", vMsg "Error" FROM DUAL;
            RETURN;
        END IF;
        vId := S_TRM.NEXTVAL;
        INSERT INTO V_XTRM (ID, CTRMIDOPEN, DTRMCREATE, ITRMTYPE, ITRMBATNUM, ITRMDOCNUM, CTRMACCD, CTRMCUR, CTRMACCC, CTRMCURC,
                            MTRMSUM, MTRMSUMC, MTRMRSUM, CTRMCLIENT_NAME, CTRMOWNA, CTRMVO, CTRMPURP, ITRMANNEXDOC, ITRMANNEXLEAF, ITRMPRIORITY)
        VALUES (vId, UTIL.User_Name (), pDoc, pType, pBatNum, pDocNum, pAccD, pCurD, pAccC, pCurC,
                0, 0, 0, pClient, pOwnA, pVo, pPurp, pAnnexDoc, pAnnexLeaf, pPriority);
        SetAttr (vId, pAttr);
        COMMIT;
        SELECT vId "ID", CONCAT ('Сводный документ зарегистрирован, ид. ', vId) "Error" FROM DUAL;
    END;

    -- Changes the requisites and attributes of the summary document (its date, accounts and
    -- sums stay) and commits: ok (0: done), Error.
    PROCEDURE UpdateDoc (pTrm NUMBER, pType NUMBER, pBatNum NUMBER, pDocNum NUMBER, pClient VARCHAR2, pOwnA VARCHAR2,
                         pVo VARCHAR2, pPurp VARCHAR2, pAnnexDoc NUMBER, pAnnexLeaf NUMBER, pPriority NUMBER, pAttr LONGTEXT) AS
        n NUMBER;
    BEGIN
        SELECT COUNT (*) INTO n FROM XTOP WHERE ITOPNUM = pType;
        IF n = 0 THEN
            SELECT 1 "ok", CONCAT ('Вид операции не найден: ', NVL (pType, '')) "Error" FROM DUAL;
            RETURN;
        END IF;
        UPDATE V_XTRM SET ITRMTYPE = pType, ITRMBATNUM = pBatNum, ITRMDOCNUM = pDocNum, CTRMCLIENT_NAME = pClient,
                          CTRMOWNA = pOwnA, CTRMVO = pVo, CTRMPURP = pPurp, ITRMANNEXDOC = pAnnexDoc,
                          ITRMANNEXLEAF = pAnnexLeaf, ITRMPRIORITY = pPriority
         WHERE ID = pTrm;
        IF ROW_COUNT () = 0 THEN
            SELECT 1 "ok", CONCAT ('Сводный документ ', pTrm, ' не найден') "Error" FROM DUAL;
            RETURN;
        END IF;
        SetAttr (pTrm, pAttr);
        COMMIT;
        SELECT 0 "ok", NULL "Error" FROM DUAL;
    END;

    -- Summary documents of the type (TRM_TYPE) for the day: one a debit account and currency, of
    -- the day's transactions of the type's kinds (TRM_TYPE_TOP) in no summary document yet;
    -- commits: ID_Trm (the first one made; 0: none, -1: refused) and Error.
    PROCEDURE RegisterByType (pType NUMBER, pDate DATE) AS
        n     NUMBER := 0;
        vId   NUMBER(38);
        vFirst NUMBER(38) := 0;
    BEGIN
        IF pDate IS NULL OR pDate <= NVL (CLSDAY.Closed_Date (), pDate - 1) THEN
            SELECT -1 "ID_Trm", 'Дата вне открытого периода' "Error" FROM DUAL;
            RETURN;
        END IF;
        FOR g IN (SELECT t.CTRNACCD, t.CTRNCUR, MIN (t.ITRNTYPE) ITRNTYPE FROM V_XPDOC t
                   WHERE TRUNC (t.DTRNTRAN_T) = pDate
                     AND EXISTS (SELECT NULL FROM TRM_TYPE_TOP WHERE ID_TYPE = pType AND ID_TOPNUM = t.ITRNTYPE)
                     AND NOT EXISTS (SELECT NULL FROM TRM_LINK l WHERE l.ITRMNUM = t.ITRNNUM AND l.ITRMANUM = t.ITRNANUM)
                   GROUP BY t.CTRNACCD, t.CTRNCUR ORDER BY t.CTRNACCD, t.CTRNCUR) LOOP
            vId := S_TRM.NEXTVAL;
            INSERT INTO V_XTRM (ID, CTRMIDOPEN, DTRMCREATE, ITRMTYPE, IDTYPE, CTRMACCD, CTRMCUR)
            VALUES (vId, UTIL.User_Name (), pDate, g.ITRNTYPE, pType, g.CTRNACCD, g.CTRNCUR);
            INSERT INTO TRM_LINK (ID_TRM, ITRMNUM, ITRMANUM)
                SELECT vId, t.ITRNNUM, t.ITRNANUM FROM V_XPDOC t
                 WHERE TRUNC (t.DTRNTRAN_T) = pDate AND t.CTRNACCD <=> g.CTRNACCD AND t.CTRNCUR <=> g.CTRNCUR
                   AND EXISTS (SELECT NULL FROM TRM_TYPE_TOP WHERE ID_TYPE = pType AND ID_TOPNUM = t.ITRNTYPE)
                   AND NOT EXISTS (SELECT NULL FROM TRM_LINK l WHERE l.ITRMNUM = t.ITRNNUM AND l.ITRMANUM = t.ITRNANUM);
            Recalc (vId);
            IF vFirst = 0 THEN
                vFirst := vId;
            END IF;
            n := n + 1;
        END LOOP;
        COMMIT;
        SELECT vFirst "ID_Trm", CASE WHEN n = 0 THEN 'Нет документов вида за день' ELSE CONCAT ('Создано сводных документов: ', n) END "Error" FROM DUAL;
    END;

    -- The export of the marked summary documents (MRK_ID under pMarker) confirmed (pExport = 1:
    -- dated the current operating day, those not yet exported) or rolled back (0: those
    -- exported), committed: Cnt.
    PROCEDURE ExportMarked (pMarker NUMBER, pExport NUMBER) AS
        n NUMBER;
    BEGIN
        UPDATE V_XTRM SET DTRMEXPORT = CASE WHEN pExport = 1 THEN UTIL."Current_Date" () END
         WHERE ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker)
           AND (DTRMEXPORT IS NULL) = (pExport = 1);
        n := ROW_COUNT ();
        COMMIT;
        SELECT n "Cnt" FROM DUAL;
    END;
END;
$$

DELIMITER ;

-- Each summary document's ROWID (the print of the marked list copies marks by it) and TRM_MF, the
-- summary documents of the user's branches that the marked list (ApReport 220000) reads.
ALTER TABLE XTRM ADD COLUMN IF NOT EXISTS ROWID VARCHAR2(36) DEFAULT (UUID()) NOT NULL;
-- V_XTRM: the summary documents of the session's branch (ActionChangeIDSmr; the user's before a
-- choice), IDSMR the branch a new one belongs to (the session's where it names none). A table in earlier schemas.
ALTER TABLE XTRM ADD COLUMN IF NOT EXISTS IDSMR VARCHAR2(3);
DROP TABLE IF EXISTS V_XTRM;
CREATE OR REPLACE VIEW V_XTRM AS SELECT * FROM XTRM WHERE XXI_CONTEXT.Get_IDSmr () IS NULL AND IDSMR IN (SELECT IDSMR FROM V_SMR) OR IDSMR = XXI_CONTEXT.Get_IDSmr ();
DELIMITER $$
CREATE OR REPLACE TRIGGER XTRM_BI BEFORE INSERT ON XTRM FOR EACH ROW
BEGIN
    SET NEW.IDSMR = NVL (NEW.IDSMR, Session_IDSmr ());
END;
$$
DELIMITER ;
CREATE OR REPLACE VIEW TRM_MF AS SELECT * FROM XTRM WHERE IDSMR IN (SELECT IDSMR FROM V_SMR);
