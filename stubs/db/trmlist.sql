-- Stand-in schema for "Реестр сводных документов" (PTrmMain.showViewTrm) (package
-- ru.dorrara.fxpdoc.trmlist): what its first form reads when it opens: ViewTrmController (through
-- ActionShowTrmlist), rows of PTrm and the list of types PTrmTypeLov. Tables carry the columns of
-- the entities' @Column lists and of the given SQL. Re-runnable.

-- V_XTRM (PTrm) - summary documents
CREATE TABLE IF NOT EXISTS V_XTRM (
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

    -- Deletes the summary documents marked under pMarker (MRK_ID) as DeleteDoc and commits: cnt.
    PROCEDURE DeleteMarkedDoc (pMarker NUMBER, pArg VARCHAR2) AS
        n NUMBER;
    BEGIN
        DELETE FROM TRM_LINK WHERE ID_TRM IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        DELETE FROM TRM_ATTR_VAL WHERE ID_TRM IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        DELETE FROM V_XTRM WHERE ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        n := ROW_COUNT ();
        COMMIT;
        SELECT n "cnt" FROM DUAL;
    END;
END;
$$

DELIMITER ;
