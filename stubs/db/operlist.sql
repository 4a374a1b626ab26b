-- Stand-in schema for "Реестр платежных документов" (PTrnMain.showViewTrn) (package
-- ru.dorrara.fxpdoc.operlist): what its first form reads when it opens: ViewTrnController (through
-- ActionShowOperlist), rows of PTrn / PTrnPartCurrent. Tables carry the columns of the entities'
-- @Column lists and of the given SQL. Re-runnable.

-- The columns OCASH.<attr> of PTable are attributes of an Oracle object column (cash desk data);
-- the stand-in has a column of each such name ("OCASH.CCASHIER"), which the data layer selects quoted.

-- TRN_T - the register of payment documents, which are the bank's transactions too: read as the
-- register V_XPDOC (PTrn) and as TRN (below); its base tables are not in the code, so a table
CREATE TABLE IF NOT EXISTS TRN_T (
    ITRNNUM              NUMBER(12),
    ITRNANUM             NUMBER(12),
    IDSMR                VARCHAR2(3),
    DTRNTRAN_T           DATE,
    ITRNTYPE             NUMBER(3),
    ITRNSOP              NUMBER(3),
    ITRNBATNUM           NUMBER(4),
    ITRNDOCNUM           NUMBER(16),
    CTRNACCD             VARCHAR2(25),
    CTRNCUR              VARCHAR2(3),
    CTRNACCC             VARCHAR2(25),
    CTRNCURC             VARCHAR2(3),
    MTRNSUM              NUMBER(20,2),
    MTRNSUMC             NUMBER(20,2),
    MTRNRSUM             NUMBER(20,2),
    DTRNDOC              DATE,
    DTRNCREATE           DATE,
    DTRNVAL              DATE,
    DTRNSHADOW           DATE,
    CTRNIDOPEN           VARCHAR2(2000),
    CTRNIDAFFIRM         VARCHAR2(2000),
    CTRNREF              VARCHAR2(2000),
    CTRNSTATE1           VARCHAR2(1),
    CTRNSTATE2           VARCHAR2(1),
    CTRNSTATE3           VARCHAR2(1),
    CTRNSTATE4           VARCHAR2(1),
    CTRNSTATE5           VARCHAR2(1),
    CTRNPURP             VARCHAR2(2000),
    CTRNVO               VARCHAR2(2),
    CTRNDWAY             VARCHAR2(1),
    ITRNCOCODE           NUMBER(3),
    ITRNPRIORITY         NUMBER(1),
    ITRNANNEXDOC         NUMBER(38),
    ITRNANNEXLEAF        NUMBER(38),
    CPAY_BIC             VARCHAR2(11),
    CPAY_CORACC          VARCHAR2(25),
    CPAY_ACC             VARCHAR2(35),
    CPAY_NAME            VARCHAR2(300),
    CPAY_INN             VARCHAR2(13),
    CPAY_KPP             VARCHAR2(9),
    CREC_BIC             VARCHAR2(11),
    CREC_CORACC          VARCHAR2(25),
    CREC_ACC             VARCHAR2(35),
    CREC_NAME            VARCHAR2(300),
    CREC_INN             VARCHAR2(13),
    CREC_KPP             VARCHAR2(13),
    CTRNOWNA             VARCHAR2(250)
);

-- TRN_T: the cash desk attributes of the document (OCASH, see above)
ALTER TABLE TRN_T
    ADD COLUMN IF NOT EXISTS "OCASH.CCASHIER"      VARCHAR2(30),
    ADD COLUMN IF NOT EXISTS "OCASH.CCASHIER_CRED" VARCHAR2(30),
    ADD COLUMN IF NOT EXISTS "OCASH.ICODE_CRED"    NUMBER(10),
    ADD COLUMN IF NOT EXISTS "OCASH.IDOCNUM_CRED"  NUMBER(16);
-- TRN_T: the row's ROWID (the register's rows are marked by it in MRK: post-control's choice among several)
ALTER TABLE TRN_T ADD COLUMN IF NOT EXISTS ROWID VARCHAR2(36) NOT NULL DEFAULT UUID();

-- V_XPDOC_PART_CURRENT (PTrnPartCurrent): the register's rows restricted to the current part; a plain view, of the chosen branches as V_XPDOC
CREATE OR REPLACE VIEW V_XPDOC_PART_CURRENT AS
    SELECT ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN_T, ITRNTYPE, ITRNSOP, ITRNBATNUM, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, MTRNSUMC, MTRNRSUM, DTRNDOC, DTRNCREATE, DTRNVAL, DTRNSHADOW, CTRNIDOPEN, CTRNIDAFFIRM, CTRNREF, CTRNSTATE1, CTRNSTATE2, CTRNSTATE3, CTRNSTATE4, CTRNSTATE5, CTRNPURP, CTRNVO, CTRNDWAY, ITRNCOCODE, ITRNPRIORITY, ITRNANNEXDOC, ITRNANNEXLEAF, CPAY_BIC, CPAY_CORACC, CPAY_ACC, CPAY_NAME, CPAY_INN, CPAY_KPP, CREC_BIC, CREC_CORACC, CREC_ACC, CREC_NAME, CREC_INN, CREC_KPP,
           "OCASH.CCASHIER", "OCASH.CCASHIER_CRED", "OCASH.ICODE_CRED", "OCASH.IDOCNUM_CRED", ROWID,
           DTRNTRAN_T AS DTRNTRAN, CASE WHEN DTRNTRAN_T IS NULL THEN '1' ELSE '0' END AS CTRNEMPTYTRAN, UTIL.User_Name () AS "USER"
      FROM TRN_T WHERE XXI_CONTEXT.Get_IDSmrList () IS NULL AND IDSMR IN (SELECT IDSMR FROM V_SMR) OR FIND_IN_SET (IDSMR, XXI_CONTEXT.Get_IDSmrList ()) > 0;

-- S_TRNNUM: the numbers (ITRNNUM) of the documents the stand-in's routines register
CREATE SEQUENCE IF NOT EXISTS S_TRNNUM START WITH 1 INCREMENT BY 1;

DELIMITER $$

-- TRN_LOAD: a document of the register read back for its editor (int_r_i.PlatHelper
-- LoadEntityFromTrn: view, edit and create by sample from the register).
CREATE OR REPLACE PACKAGE TRN_LOAD AS
    PROCEDURE Plat_Entity (pNum NUMBER, pANum NUMBER);
END;
$$

CREATE OR REPLACE PACKAGE BODY TRN_LOAD AS
    -- The payment order (pNum, pANum) as the editor's entity: its columns, Payer$* (the debit
    -- side), Recip$* (the credit side: the bank's account, or the outside recipient with its bank),
    -- DeptInfoOk (1: tax requisites kept) and DeptInfo$*; then its attributes (ID_ATTR, CNAME,
    -- CVALUE) and its categories and groups (IOBGCAT, IOBGNUM, COBCNAME, COBGNAME).
    PROCEDURE Plat_Entity (pNum NUMBER, pANum NUMBER) AS
    BEGIN
        SELECT t.ITRNTYPE AS "TYPE", t.ITRNSOP, t.ITRNBATNUM, t.ITRNDOCNUM, t.ITRNPRIORITY, t.DTRNDOC, t.DTRNCREATE, t.DTRNVAL,
               t.DTRNSHADOW, t.MTRNSUM, t.CTRNCUR AS MTRNSUM_CUR, t.CTRNVO, t.CTRNPURP, d.CNALFLAG, t.ITRNANNEXDOC, t.ITRNANNEXLEAF,
               t.CTRNACCD AS "Payer$Acc", t.CTRNCUR AS "Payer$Cur", t.CPAY_NAME AS "Payer$Own", t.CPAY_INN AS "Payer$Inn",
               t.CPAY_KPP AS "Payer$Kpp", NVL (t.CREC_ACC, t.CTRNACCC) AS "Recip$Acc", NVL (t.CTRNCURC, t.CTRNCUR) AS "Recip$Cur",
               t.CREC_NAME AS "Recip$Own", t.CREC_INN AS "Recip$Inn", t.CREC_KPP AS "Recip$Kpp", t.CREC_BIC AS "Recip$Mfo",
               t.CREC_CORACC AS "Recip$CorAcc", t.CTRNDWAY AS "Recip$DWay",
               CASE WHEN d.INUM IS NOT NULL THEN 1 ELSE 0 END AS DeptInfoOk,
               d.CCREATSTATUS AS "DeptInfo$CCREATSTATUS", d.CBUDCODE AS "DeptInfo$CBUDCODE", d.COKATOCODE AS "DeptInfo$COKATOCODE",
               d.CNALPURP AS "DeptInfo$CNALPURP", d.CNALPERIOD AS "DeptInfo$CNALPERIOD", d.CNALDOCNUM AS "DeptInfo$CNALDOCNUM",
               d.CNALDOCDATE AS "DeptInfo$CNALDOCDATE", d.CNALTYPE AS "DeptInfo$CNALTYPE", d.CDOCINDEX AS "DeptInfo$CDOCINDEX"
          FROM V_XPDOC t LEFT JOIN TRN_DEPT_INFO d ON d.INUM = t.ITRNNUM AND d.IANUM = t.ITRNANUM
         WHERE t.ITRNNUM = pNum AND t.ITRNANUM = pANum;
        SELECT v.ID_ATTR, a.CNAME, v.VALUE_CHAR AS CVALUE FROM TRN_ATTR_VAL v JOIN TRN_ATTR_TYPE a ON a.ID = v.ID_ATTR
         WHERE v.INUM = pNum AND v.IANUM = pANum ORDER BY v.ID_ATTR;
        SELECT g.IGTRCAT AS IOBGCAT, g.IGTRNUM AS IOBGNUM, c.COBCNAME, o.COBGNAME
          FROM GTR g LEFT JOIN OBC c ON c.IOBCNUM = g.IGTRCAT LEFT JOIN OBG o ON o.IOBGCAT = g.IGTRCAT AND o.IOBGNUM = g.IGTRNUM
         WHERE g.IGTRTRNNUM = pNum AND g.IGTRTRNANUM = pANum ORDER BY 1, 2;
    END;
END;
$$

DELIMITER ;

-- AC_ACTION / AC_DATA: the bank's lists of choices by action (A.CMULTIDEFINT); for
-- 'OPERLIST.PrintList.OrderBy' the named orders of the printed register (EditSetPrintController):
-- CDESCRIPTION the name, CDEFINT its code, CVALUE its ORDER BY text
CREATE TABLE IF NOT EXISTS AC_ACTION (
    ID            NUMBER(38)    NOT NULL PRIMARY KEY,
    CMULTIDEFINT  VARCHAR2(100) NOT NULL
);
CREATE TABLE IF NOT EXISTS AC_DATA (
    IDACTION     NUMBER(38)     NOT NULL,
    CDEFINT      VARCHAR2(200)  NOT NULL,
    CDESCRIPTION VARCHAR2(2000),
    CVALUE       VARCHAR2(2000),
    PRIMARY KEY (IDACTION, CDEFINT)
);

-- COL_COMMENTS: the comments on the columns of the stand-in's views (Oracle's COMMENT ON COLUMN;
-- MariaDB keeps comments on a table's columns only): those of TRN, the register's columns that
-- its print offers to sort by (operlist PSetPrintSortComments)
CREATE TABLE IF NOT EXISTS COL_COMMENTS (
    TABLE_NAME  VARCHAR2(128)  NOT NULL,
    COLUMN_NAME VARCHAR2(128)  NOT NULL,
    COMMENTS    VARCHAR2(4000),
    PRIMARY KEY (TABLE_NAME, COLUMN_NAME)
);
REPLACE INTO COL_COMMENTS (TABLE_NAME, COLUMN_NAME, COMMENTS) VALUES
    ('TRN', 'ITRNNUM', 'Номер операции'), ('TRN', 'ITRNANUM', 'Подномер операции'), ('TRN', 'IDSMR', 'Филиал'),
    ('TRN', 'DTRNTRAN', 'Дата проводки'), ('TRN', 'ITRNTYPE', 'Тип документа'), ('TRN', 'ITRNDOCNUM', 'Номер документа'),
    ('TRN', 'CTRNACCD', 'Счет дебета'), ('TRN', 'CTRNCUR', 'Валюта дебета'), ('TRN', 'CTRNACCC', 'Счет кредита'),
    ('TRN', 'CTRNCURC', 'Валюта кредита'), ('TRN', 'MTRNSUM', 'Сумма дебета'), ('TRN', 'MTRNSUMC', 'Сумма кредита'),
    ('TRN', 'MTRNRSUM', 'Сумма в рублях'), ('TRN', 'CTRNOWNA', 'Получатель'), ('TRN', 'CTRNPURP', 'Назначение платежа'),
    ('TRN', 'ITRNNUMANC', 'Номер связанной операции'), ('TRN', 'ITRNANUMANC', 'Подномер связанной операции');

-- ALL_COL_COMMENTS: the comments on the columns of the database's tables and views (Oracle's
-- dictionary view), with a column USER (the user's name) for given SQL that names Oracle's USER
CREATE OR REPLACE VIEW ALL_COL_COMMENTS AS
    SELECT UPPER (TABLE_SCHEMA) AS OWNER, UPPER (TABLE_NAME) AS TABLE_NAME, UPPER (COLUMN_NAME) AS COLUMN_NAME,
           COLUMN_COMMENT AS COMMENTS, UTIL.User_Name () AS USER
      FROM information_schema.COLUMNS WHERE COLUMN_COMMENT <> ''
    UNION ALL
    SELECT UPPER (DATABASE ()), TABLE_NAME, COLUMN_NAME, COMMENTS, UTIL.User_Name () FROM COL_COMMENTS;

-- DTRNTRAN: the day and time of the transaction, as given SQL over the register names it
-- ("TRUNC (dTrnTran) = :p"); the same value as DTRNTRAN_T
ALTER TABLE TRN_T ADD COLUMN IF NOT EXISTS DTRNTRAN DATETIME AS (DTRNTRAN_T) VIRTUAL;
ALTER TABLE TRN_T ADD COLUMN IF NOT EXISTS ITRNNUMANC NUMBER(12), ADD COLUMN IF NOT EXISTS ITRNANUMANC NUMBER(12);
-- CTRNEMPTYTRAN: '1' while the document has no transaction yet, as given SQL over the register names it
-- (cdcc's list of the unposted documents: "cTrnEmptyTran = '1'")
ALTER TABLE TRN_T ADD COLUMN IF NOT EXISTS CTRNEMPTYTRAN VARCHAR2(1) AS (CASE WHEN DTRNTRAN_T IS NULL THEN '1' ELSE '0' END) VIRTUAL;

DELIMITER $$

-- TRN_LINK: what a transaction of the register belongs to (plsql/ViewTrnController.xml
-- "TablePostQuery").
-- TRUNC (d): the day of a date and time (Oracle's TRUNC of a DATE), for given SQL
CREATE OR REPLACE FUNCTION TRUNC (d DATETIME) RETURN DATE DETERMINISTIC AS
BEGIN
    RETURN CAST (d AS DATE);
END;
$$

-- INDPACK.Get_Table_Owner: the schema holding a table for a user (the stand-in's one database)
CREATE OR REPLACE PACKAGE INDPACK AS
    FUNCTION Get_Table_Owner (pTable VARCHAR2, pUser VARCHAR2) RETURN VARCHAR2;
END;
$$

CREATE OR REPLACE PACKAGE BODY INDPACK AS
    FUNCTION Get_Table_Owner (pTable VARCHAR2, pUser VARCHAR2) RETURN VARCHAR2 AS
        s VARCHAR2(64);
    BEGIN
        SELECT MAX (UPPER (TABLE_SCHEMA)) INTO s FROM information_schema.TABLES WHERE UPPER (TABLE_NAME) = UPPER (pTable);
        RETURN NVL (s, UPPER (DATABASE ()));
    END;
END;
$$

-- TRM_LINK (trmlist.sql): the summary document a transaction went into.
CREATE OR REPLACE PACKAGE TRN_LINK AS
    FUNCTION Get_TrrId (pNum NUMBER, pANum NUMBER) RETURN NUMBER(38);
    FUNCTION Get_TrmId (pNum NUMBER, pANum NUMBER) RETURN NUMBER(38);
END;
$$

CREATE OR REPLACE PACKAGE BODY TRN_LINK AS
    -- The register of mass payments whose posting or anchor document the transaction is; NULL
    -- where none.
    FUNCTION Get_TrrId (pNum NUMBER, pANum NUMBER) RETURN NUMBER(38) AS
        n NUMBER(38);
    BEGIN
        SELECT MAX (ID) INTO n FROM V_XTRR
         WHERE (ITRRNUM = pNum AND ITRRANUM = pANum) OR (ITRRNUMANC = pNum AND ITRRANUMANC = pANum);
        RETURN n;
    END;

    -- The summary document the transaction went into; NULL where none.
    FUNCTION Get_TrmId (pNum NUMBER, pANum NUMBER) RETURN NUMBER(38) AS
        n NUMBER(38);
    BEGIN
        SELECT MAX (ID_TRM) INTO n FROM TRM_LINK WHERE ITRMNUM = pNum AND ITRMANUM = pANum;
        RETURN n;
    END;
END;
$$

-- OPERLIST: the register's routines on its documents. Stages of a document: CTRNSTATE1..5
-- (registration, control, sending, execution, archive), a stage passed holding its state code.
CREATE OR REPLACE PACKAGE OPERLIST AS
    FUNCTION Get_StateInfo (pNum NUMBER, pANum NUMBER, pState NUMBER) RETURN VARCHAR2;
    FUNCTION Return_Doc (pNum NUMBER, pANum NUMBER, pArg VARCHAR2) RETURN VARCHAR2;
    PROCEDURE ReturnDocToRegister (pNum NUMBER, pANum NUMBER, pArg VARCHAR2);
    PROCEDURE ReturnMarkedToRegister (pMarker NUMBER, pArg VARCHAR2, pPrint VARCHAR2);
    PROCEDURE Mark_Unmark (pAction VARCHAR2, pCat NUMBER, pNum NUMBER, pMarker NUMBER, pFrom VARCHAR2, pWhere LONGTEXT);
    PROCEDURE Bind_Unbind (pAction VARCHAR2, pCat NUMBER, pNum NUMBER, pMarker NUMBER, pFrom VARCHAR2, pTrnAttr LONGTEXT);
    PROCEDURE ChangeDocAttr (pMarker NUMBER, pBatNum NUMBER, pErase VARCHAR2, pAttrName VARCHAR2, pAttrValue VARCHAR2, pIdAttr NUMBER);
    FUNCTION Del_Doc (pNum NUMBER, pANum NUMBER, pArg VARCHAR2) RETURN VARCHAR2;
    PROCEDURE Delete_Logical (pNum NUMBER, pANum NUMBER, pArg VARCHAR2);
    PROCEDURE DeleteMarkedDoc2 (pMarker NUMBER, pArg VARCHAR2);
END;
$$

CREATE OR REPLACE PACKAGE BODY OPERLIST AS
    -- What a stage (1..5) of the document is in: its name, passed or not and its state code; NULL
    -- for another stage or an unknown document.
    FUNCTION Get_StateInfo (pNum NUMBER, pANum NUMBER, pState NUMBER) RETURN VARCHAR2 AS
        n NUMBER;
        v VARCHAR2(1);
    BEGIN
        IF pState IS NULL OR pState NOT BETWEEN 1 AND 5 THEN
            RETURN NULL;
        END IF;
        SELECT COUNT (*), MAX (CASE pState WHEN 1 THEN CTRNSTATE1 WHEN 2 THEN CTRNSTATE2 WHEN 3 THEN CTRNSTATE3
                                           WHEN 4 THEN CTRNSTATE4 ELSE CTRNSTATE5 END)
          INTO n, v FROM V_XPDOC WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
        IF n = 0 THEN
            RETURN NULL;
        END IF;
        RETURN CONCAT (ELT (pState, 'Регистрация', 'Контроль', 'Отправка', 'Исполнение', 'Архив'), ': ',
                       CASE WHEN v IS NULL THEN 'не пройдена' ELSE CONCAT ('пройдена, состояние ', v) END);
    END;

    -- Returns a document to registration: its control and sending stages are cleared and the
    -- cause kept in the audit (table TRN, keys its numbers). NULL when done, else why not: an
    -- unknown document, or one executed or archived, stays as it is.
    FUNCTION Return_Doc (pNum NUMBER, pANum NUMBER, pArg VARCHAR2) RETURN VARCHAR2 AS
        vExec VARCHAR2(2);
        vCnt  NUMBER;
        vId   NUMBER(38);
    BEGIN
        SELECT COUNT (*), MAX (CONCAT (NVL (CTRNSTATE4, ''), NVL (CTRNSTATE5, ''))) INTO vCnt, vExec
          FROM V_XPDOC WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
        IF vCnt = 0 THEN
            RETURN 'Документ не найден';
        ELSIF vExec IS NOT NULL AND vExec <> '' THEN
            RETURN 'Документ исполнен, вернуть на регистрацию нельзя';
        END IF;
        UPDATE V_XPDOC SET CTRNSTATE2 = NULL, CTRNSTATE3 = NULL WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
        SELECT NVL (MAX (IACTION_ID), 0) + 1 INTO vId FROM V_AU_ACTION;
        INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CAUDMODULE, CAUDACTION, CTABLE, ID_NUM, ID_ANUM)
        VALUES (vId, SYSDATE, 'U', UTIL.User_Name (), 'OPERLIST', CONCAT ('Возврат на регистрацию: ', NVL (pArg, '')), 'TRN',
                CAST (pNum AS CHAR), CAST (pANum AS CHAR));
        RETURN NULL;
    END;

    -- One document (ok 0, else 1 with error) ...
    PROCEDURE ReturnDocToRegister (pNum NUMBER, pANum NUMBER, pArg VARCHAR2) AS
        vErr VARCHAR2(200) := Return_Doc (pNum, pANum, pArg);
    BEGIN
        IF vErr IS NULL THEN
            COMMIT;
        END IF;
        SELECT CASE WHEN vErr IS NULL THEN 0 ELSE 1 END "ok", vErr "error" FROM DUAL;
    END;

    -- ... or the marked ones (MRK_ID2 under pMarker): cnt returned; with pPrint ('Y', '1',
    -- 'true'), ID_Success names a new marker of those returned (MRK_ID2), for printing.
    PROCEDURE ReturnMarkedToRegister (pMarker NUMBER, pArg VARCHAR2, pPrint VARCHAR2) AS
        vCnt NUMBER := 0;
        vSucc NUMBER(38);
    BEGIN
        IF UPPER (pPrint) IN ('Y', '1', 'TRUE') THEN
            vSucc := MRK_MARKER_SEQ.NEXTVAL;
        END IF;
        FOR m IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = pMarker ORDER BY IDRow, IDARow) LOOP
            IF Return_Doc (m.IDRow, m.IDARow, pArg) IS NULL THEN
                vCnt := vCnt + 1;
                IF vSucc IS NOT NULL THEN
                    INSERT INTO MRK_ID2 (IDMarker, IDRow, IDARow) VALUES (vSucc, m.IDRow, m.IDARow);
                END IF;
            END IF;
        END LOOP;
        COMMIT;
        SELECT vCnt "cnt", CASE WHEN vCnt > 0 THEN vSucc END "ID_Success" FROM DUAL;
    END;

    -- pAction MARK / UNMARK: the documents of pFrom (aliased V_XPDOC) that pWhere selects and that
    -- are bound to the category pCat and group pNum (GTR) get / lose their mark under pMarker
    -- (MRK_ID2). Gives ok 0 and Message with how many.
    PROCEDURE Mark_Unmark (pAction VARCHAR2, pCat NUMBER, pNum NUMBER, pMarker NUMBER, pFrom VARCHAR2, pWhere LONGTEXT) AS
        vSel LONGTEXT := CONCAT (' FROM ', pFrom, ' WHERE EXISTS (SELECT 1 FROM GTR g WHERE g.IGTRTRNNUM = V_XPDOC.ITRNNUM',
            ' AND g.IGTRTRNANUM = V_XPDOC.ITRNANUM AND g.IGTRCAT = ? AND g.IGTRNUM = ?)',
            CASE WHEN pWhere IS NOT NULL AND pWhere <> '' THEN CONCAT (' AND (', pWhere, ')') ELSE '' END);
        vCnt NUMBER;
    BEGIN
        IF pAction = 'MARK' THEN
            EXECUTE IMMEDIATE CONCAT ('INSERT IGNORE INTO MRK_ID2 (IDMarker, IDRow, IDARow) SELECT ?, V_XPDOC.ITRNNUM, V_XPDOC.ITRNANUM', vSel)
                USING pMarker, pCat, pNum;
        ELSE
            EXECUTE IMMEDIATE CONCAT ('DELETE FROM MRK_ID2 WHERE IDMarker = ? AND (IDRow, IDARow) IN (SELECT V_XPDOC.ITRNNUM, V_XPDOC.ITRNANUM', vSel, ')')
                USING pMarker, pCat, pNum;
        END IF;
        vCnt := ROW_COUNT ();
        COMMIT;
        SELECT 0 "ok", CONCAT (CASE WHEN pAction = 'MARK' THEN 'Отмечено документов: ' ELSE 'Снята отметка с документов: ' END, vCnt) "Message" FROM DUAL;
    END;

    -- pAction BIND / UNBIND: the documents marked under pMarker (MRK_ID2) are bound to / unbound
    -- from the category pCat and group pNum (GTR); on binding, the attributes pTrnAttr
    -- ([{ID_ATTR, CNAME, CVALUE}]) are set on each (TRN_ATTR_VAL). Gives ok (1: no such group) and Message.
    PROCEDURE Bind_Unbind (pAction VARCHAR2, pCat NUMBER, pNum NUMBER, pMarker NUMBER, pFrom VARCHAR2, pTrnAttr LONGTEXT) AS
        vCnt NUMBER;
    BEGIN
        SELECT COUNT (*) INTO vCnt FROM OBG WHERE IOBGCAT = pCat AND IOBGNUM = pNum;
        IF vCnt = 0 THEN
            SELECT 1 "ok", CONCAT ('Нет группы ', pCat, '/', pNum) "Message" FROM DUAL;
            RETURN;
        END IF;
        IF pAction = 'BIND' THEN
            INSERT IGNORE INTO GTR (IGTRTRNNUM, IGTRTRNANUM, IGTRCAT, IGTRNUM)
                SELECT m.IDRow, m.IDARow, pCat, pNum FROM MRK_ID2 m JOIN V_XPDOC t ON t.ITRNNUM = m.IDRow AND t.ITRNANUM = m.IDARow
                 WHERE m.IDMarker = pMarker;
            vCnt := ROW_COUNT ();
            INSERT INTO TRN_ATTR_VAL (INUM, IANUM, ID_ATTR, VALUE_CHAR)
                SELECT m.IDRow, m.IDARow, j.ID_ATTR, j.CVALUE
                  FROM MRK_ID2 m, JSON_TABLE (NVL (pTrnAttr, '[]'), '$[*]' COLUMNS (ID_ATTR BIGINT PATH '$.ID_ATTR', CVALUE VARCHAR(2000) PATH '$.CVALUE')) j
                 WHERE m.IDMarker = pMarker AND j.ID_ATTR IS NOT NULL
                ON DUPLICATE KEY UPDATE VALUE_CHAR = VALUES (VALUE_CHAR);
        ELSE
            DELETE FROM GTR WHERE IGTRCAT = pCat AND IGTRNUM = pNum
               AND (IGTRTRNNUM, IGTRTRNANUM) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = pMarker);
            vCnt := ROW_COUNT ();
        END IF;
        COMMIT;
        SELECT 0 "ok", CONCAT (CASE WHEN pAction = 'BIND' THEN 'Привязано документов: ' ELSE 'Отвязано документов: ' END, vCnt) "Message" FROM DUAL;
    END;

    -- The documents marked under pMarker (MRK_ID2) get the batch number pBatNum (when given) and
    -- the attribute pIdAttr (named pAttrName) the value pAttrValue (TRN_ATTR_VAL, when given);
    -- with pErase 'Y' their marks are taken off. Gives Ok (how many documents, -1 for a name that
    -- is no attribute's) and ErrorMsg.
    PROCEDURE ChangeDocAttr (pMarker NUMBER, pBatNum NUMBER, pErase VARCHAR2, pAttrName VARCHAR2, pAttrValue VARCHAR2, pIdAttr NUMBER) AS
        vCnt NUMBER;
    BEGIN
        IF pAttrName IS NOT NULL AND pIdAttr IS NULL THEN
            SELECT -1 "Ok", CONCAT ('Нет атрибута ', pAttrName) "ErrorMsg" FROM DUAL;
            RETURN;
        END IF;
        SELECT COUNT (*) INTO vCnt FROM MRK_ID2 m JOIN V_XPDOC t ON t.ITRNNUM = m.IDRow AND t.ITRNANUM = m.IDARow WHERE m.IDMarker = pMarker;
        IF pBatNum IS NOT NULL THEN
            UPDATE V_XPDOC SET ITRNBATNUM = pBatNum
             WHERE (ITRNNUM, ITRNANUM) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = pMarker);
        END IF;
        IF pIdAttr IS NOT NULL THEN
            INSERT INTO TRN_ATTR_VAL (INUM, IANUM, ID_ATTR, VALUE_CHAR)
                SELECT m.IDRow, m.IDARow, pIdAttr, pAttrValue FROM MRK_ID2 m JOIN V_XPDOC t ON t.ITRNNUM = m.IDRow AND t.ITRNANUM = m.IDARow
                 WHERE m.IDMarker = pMarker
                ON DUPLICATE KEY UPDATE VALUE_CHAR = VALUES (VALUE_CHAR);
        END IF;
        IF pErase = 'Y' THEN
            DELETE FROM MRK_ID2 WHERE IDMarker = pMarker;
        END IF;
        COMMIT;
        SELECT vCnt "Ok", CONCAT ('Изменено документов: ', vCnt) "ErrorMsg" FROM DUAL;
    END;

    -- Deletes a document from the register, the cause kept in the audit (table TRN, operation D).
    -- NULL when done, else why not: an unknown document, or one executed or archived, stays.
    FUNCTION Del_Doc (pNum NUMBER, pANum NUMBER, pArg VARCHAR2) RETURN VARCHAR2 AS
        vExec VARCHAR2(2);
        vCnt  NUMBER;
        vId   NUMBER(38);
    BEGIN
        SELECT COUNT (*), MAX (CONCAT (NVL (CTRNSTATE4, ''), NVL (CTRNSTATE5, ''))) INTO vCnt, vExec
          FROM V_XPDOC WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
        IF vCnt = 0 THEN
            RETURN 'Документ не найден';
        ELSIF vExec IS NOT NULL AND vExec <> '' THEN
            RETURN 'Документ исполнен, удалить нельзя';
        END IF;
        DELETE FROM V_XPDOC WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
        SELECT NVL (MAX (IACTION_ID), 0) + 1 INTO vId FROM V_AU_ACTION;
        INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CAUDMODULE, CAUDACTION, CTABLE, ID_NUM, ID_ANUM)
        VALUES (vId, SYSDATE, 'D', UTIL.User_Name (), 'OPERLIST', CONCAT ('Удаление: ', NVL (pArg, '')), 'TRN',
                CAST (pNum AS CHAR), CAST (pANum AS CHAR));
        RETURN NULL;
    END;

    -- One document deleted: msg (why not, or NULL), then the deleted documents (Num, ANum; none
    -- when refused) as the last result set.
    PROCEDURE Delete_Logical (pNum NUMBER, pANum NUMBER, pArg VARCHAR2) AS
        vErr VARCHAR2(200) := Del_Doc (pNum, pANum, pArg);
    BEGIN
        COMMIT;
        SELECT vErr "msg" FROM DUAL;
        SELECT pNum "Num", pANum "ANum" FROM DUAL WHERE vErr IS NULL;
    END;

    -- The documents marked under pMarker (MRK_ID2) deleted as Del_Doc: cnt.
    PROCEDURE DeleteMarkedDoc2 (pMarker NUMBER, pArg VARCHAR2) AS
        vCnt NUMBER := 0;
    BEGIN
        FOR m IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = pMarker ORDER BY IDRow, IDARow) LOOP
            IF Del_Doc (m.IDRow, m.IDARow, pArg) IS NULL THEN
                vCnt := vCnt + 1;
                DELETE FROM MRK_ID2 WHERE IDMarker = pMarker AND IDRow = m.IDRow AND IDARow = m.IDARow;
            END IF;
        END LOOP;
        COMMIT;
        SELECT vCnt "cnt" FROM DUAL;
    END;
END;
$$

-- DOC_DEL.Doc_Del_Obstacles: what stands in the way of deleting a document: rc NONE, or TRM
-- (it went into a summary document, TRM_LINK) with msg naming it.
CREATE OR REPLACE PACKAGE DOC_DEL AS
    PROCEDURE Doc_Del_Obstacles (pNum NUMBER, pANum NUMBER);
END;
$$

CREATE OR REPLACE PACKAGE BODY DOC_DEL AS
    PROCEDURE Doc_Del_Obstacles (pNum NUMBER, pANum NUMBER) AS
        vTrm NUMBER(38) := TRN_LINK.Get_TrmId (pNum, pANum);
    BEGIN
        SELECT CASE WHEN vTrm IS NULL THEN 'NONE' ELSE 'TRM' END "rc",
               CASE WHEN vTrm IS NOT NULL THEN CONCAT ('Документ входит в сводный документ ', vTrm) END "msg" FROM DUAL;
    END;
END;
$$

DELIMITER ;

-- TRN_MF (int_r_i.PPrintTrn): the operations to print after a registration (commission documents
-- of the same number, write-off documents anchored to a card-file document), over the register
-- TRN_T, of the user's branches (V_SMR); the stand-in's register keeps no subsystems, so that column is empty. Its ROWID: the
-- marked list's print (ApReport 200000) copies the marks into MRK by it (MRK_UTIL.Table_To_Mrk);
-- dates, VO and accounts: the print by kinds names each one's report by them (kostrep PTrnReportType).
CREATE OR REPLACE VIEW TRN_MF AS
    SELECT ITRNNUM, ITRNANUM, ITRNTYPE, ITRNNUMANC, ITRNANUMANC,
           CAST (NULL AS DECIMAL (3)) AS ITRNSUBSYS, ROWID,
           DTRNDOC, DTRNCREATE, CTRNVO, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC
      FROM TRN_T WHERE IDSMR IN (SELECT IDSMR FROM V_SMR);

-- TRN_T: the document's routing state (R: waiting for a register of mass payments) and the
-- recipient bank's BIC, which man_rout's choice of documents for a register filters on
ALTER TABLE TRN_T ADD COLUMN IF NOT EXISTS CTRNDNVPROC VARCHAR2(1), ADD COLUMN IF NOT EXISTS CTRNMFOA VARCHAR2(11);

-- A new document belongs to the session's branch where it names none (XXI_CONTEXT.Get_IDSmr, else
-- the user's first)
DELIMITER $$
CREATE OR REPLACE TRIGGER TRN_T_BI BEFORE INSERT ON TRN_T FOR EACH ROW
BEGIN
    SET NEW.IDSMR = NVL (NEW.IDSMR, Session_IDSmr ());
END;
$$
DELIMITER ;

-- V_XPDOC (PTrn): the register, of the branches the session chose (ActionChangeIDSmrList; the user's
-- before a choice); TRN: the same documents as the transactions that fxjarc signs, fxcashutil sums,
-- fxsf invoices, dc and settlbnk count, DTRNTRAN as TRN names it, of the session's branch (the one
-- it chose, the user's before a choice), as TRN_MF of the user's. Tables in earlier schemas.
DROP TABLE IF EXISTS V_XPDOC, TRN;
CREATE OR REPLACE VIEW V_XPDOC AS
    SELECT * FROM TRN_T WHERE XXI_CONTEXT.Get_IDSmrList () IS NULL AND IDSMR IN (SELECT IDSMR FROM V_SMR) OR FIND_IN_SET (IDSMR, XXI_CONTEXT.Get_IDSmrList ()) > 0;
CREATE OR REPLACE VIEW TRN AS
    SELECT ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN_T AS DTRNTRAN, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, MTRNSUMC,
           MTRNRSUM, CTRNOWNA, CTRNPURP, ITRNNUMANC, ITRNANUMANC, ROWID
      FROM TRN_T WHERE IDSMR IN (SELECT IDSMR FROM V_SMR) AND (XXI_CONTEXT.Get_IDSmr () IS NULL OR IDSMR = XXI_CONTEXT.Get_IDSmr ());
