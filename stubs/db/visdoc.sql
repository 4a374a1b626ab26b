-- Stand-in schema for "Визирование платежных документов" (PVisDocMain) (package
-- ru.dorrara.fxpdoc.visdoc): what its first form reads when it opens: ViewVisDocController, rows of
-- PVisDoc restricted by TRN_VISDOC. Tables carry the columns of the entities' @Column lists and of
-- the given SQL. Re-runnable.

-- V_VISDOC (PVisDoc) - documents to endorse
CREATE TABLE IF NOT EXISTS V_VISDOC (
    ITRNNUM              NUMBER(12),
    ITRNANUM             NUMBER(12),
    CTRNCUR              VARCHAR2(3),
    CTRNACCD             VARCHAR2(25),
    CTRNCURC             VARCHAR2(3),
    CTRNACCC             VARCHAR2(25),
    CPAY_BIC             VARCHAR2(11),
    CPAY_ACC             VARCHAR2(35),
    CPAY_NAME            VARCHAR2(300),
    CPAY_INN             VARCHAR2(13),
    CPAY_KPP             VARCHAR2(9),
    CREC_BIC             VARCHAR2(11),
    CREC_CORACC          VARCHAR2(25),
    CTRNBNAMEA           VARCHAR2(160),
    CREC_ACC             VARCHAR2(35),
    CREC_NAME            VARCHAR2(300),
    CREC_INN             VARCHAR2(13),
    CREC_KPP             VARCHAR2(9),
    DTRNSHADOW           DATE,
    DTRNVAL              DATE,
    DTRNCREATE           DATE,
    DTRNDOC              DATE,
    MTRNSUM              NUMBER(20,2),
    ITRNTYPE             NUMBER(3),
    ITRNCOCODE           NUMBER(3),
    ITRNDOCNUM           NUMBER(16),
    ITRNBATNUM           NUMBER(4),
    CTRNPURP             VARCHAR2(1024),
    CTRNIDOPEN           VARCHAR2(30),
    MTRNRSUM             NUMBER(20,2),
    ITRNPRIORITY         NUMBER(1),
    CTRNDWAY             VARCHAR2(1),
    MTRNSUMC             NUMBER(20,2),
    ITRNSOP              NUMBER(3),
    CTRNMFOA             VARCHAR2(11),
    CTRNACCA             VARCHAR2(35),
    ITRNSBCODEA          NUMBER(10),
    CTRNVO               VARCHAR2(2),
    ITRNBNKID            NUMBER(12),
    CTRNTEXT1            VARCHAR2(512),
    CTRNTEXT4            VARCHAR2(64),
    IDSMR                VARCHAR2(3)
);

-- TRN_VISDOC: the documents put into an endorsement group, and when they were checked (the
-- where predicate of ViewVisDocController)
CREATE TABLE IF NOT EXISTS TRN_VISDOC (
    INUM    NUMBER(12) NOT NULL,
    IANUM   NUMBER(12) NOT NULL,
    IDGROUP NUMBER(38) NOT NULL,
    DTCHECK DATE
);
-- who checked it, with what message and why (control.PTrnVisDoc, the register's lower pane)
ALTER TABLE TRN_VISDOC ADD COLUMN IF NOT EXISTS CINSPECTOR VARCHAR2(30), ADD COLUMN IF NOT EXISTS CREASON VARCHAR2(2000);

-- TRN_VISDOC: the visa's date (IDOC_VISDOC.Affirm)
ALTER TABLE TRN_VISDOC ADD COLUMN IF NOT EXISTS DVISDATE DATE;

-- CTL_VISEGRP (PCtlViseGrp): endorsement groups, and the users working in each group
CREATE TABLE IF NOT EXISTS CTL_VISEGRP (
    ID           NUMBER(38)     NOT NULL PRIMARY KEY,
    CDESCRIPTION VARCHAR2(250)  NOT NULL
);

CREATE TABLE IF NOT EXISTS CTL_VISEGRP_USR (
    ID_GROUP NUMBER(38)    NOT NULL,
    CUSER    VARCHAR2(128) NOT NULL,
    PRIMARY KEY (ID_GROUP, CUSER)
);

-- IDOC_VISDOC: what the endorsement browser asks when it opens.
DELIMITER $$

CREATE OR REPLACE PACKAGE IDOC_VISDOC AS
    PROCEDURE Init_View;
    PROCEDURE Affirm (pGroup NUMBER, pMarker NUMBER, pDateType VARCHAR2, pDate DATE);
END;
$$

CREATE OR REPLACE PACKAGE BODY IDOC_VISDOC AS
    -- The user's option HIDE_CHECKEDDOC (the preference POptions keeps, default 'Y'), then the
    -- endorsement groups of the session's user.
    PROCEDURE Init_View AS
    BEGIN
        SELECT PREF.Get_Pref ('VISDOC.STATE_FILTER.HIDE_CHECKEDDOC', 'Y') AS HIDE_CHECKEDDOC FROM DUAL;
        SELECT G.ID, G.CDESCRIPTION FROM CTL_VISEGRP G
         WHERE EXISTS (SELECT 1 FROM CTL_VISEGRP_USR U WHERE U.ID_GROUP = G.ID AND U.CUSER = UTIL.User_Name ())
         ORDER BY G.ID;
    END;

    -- The visa of the session's user on the marked documents that wait in group pGroup: checked
    -- now, dated by the type given (REGISTER: the document's creation date, VALUE: its value
    -- date, EXPLICITLY: pDate, which must lie in an open operating day), unmarked. ProcessedDocs
    -- of them, PrintMarkerID a new marker of them (none where none).
    PROCEDURE Affirm (pGroup NUMBER, pMarker NUMBER, pDateType VARCHAR2, pDate DATE) AS
        vPrint BIGINT;
        vCnt INT;
    BEGIN
        IF pDateType = 'EXPLICITLY' AND (pDate IS NULL OR pDate > UTIL."Current_Date" () OR pDate <= NVL (CLSDAY.Closed_Date (), DATE '1900-01-01')) THEN
            SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'Дата визирования вне открытого операционного дня';
        END IF;
        SELECT NEXTVAL (MRK_MARKER_SEQ) INTO vPrint FROM DUAL;
        INSERT INTO MRK_ID2 (IDMarker, IDRow, IDARow)
            SELECT DISTINCT vPrint, t.INUM, t.IANUM FROM TRN_VISDOC t JOIN MRK_ID2 m ON m.IDRow = t.INUM AND m.IDARow = t.IANUM
             WHERE m.IDMarker = pMarker AND t.IDGROUP = pGroup AND t.DTCHECK IS NULL;
        vCnt := ROW_COUNT ();
        UPDATE TRN_VISDOC t JOIN MRK_ID2 m ON m.IDRow = t.INUM AND m.IDARow = t.IANUM AND m.IDMarker = vPrint
          LEFT JOIN V_VISDOC d ON d.ITRNNUM = t.INUM AND d.ITRNANUM = t.IANUM
           SET t.DTCHECK = SYSDATE, t.CINSPECTOR = UTIL.User_Name (),
               t.DVISDATE = CASE pDateType WHEN 'EXPLICITLY' THEN pDate WHEN 'VALUE' THEN d.DTRNVAL ELSE d.DTRNCREATE END
         WHERE t.IDGROUP = pGroup AND t.DTCHECK IS NULL;
        MRK_UTIL.Unmark_Done (pMarker, vPrint);
        COMMIT;
        SELECT vCnt AS ProcessedDocs, CASE WHEN vCnt > 0 THEN vPrint END AS PrintMarkerID FROM DUAL;
    END;
END;
$$

DELIMITER ;

-- Reference rows: one endorsement group for the stand-in's user
INSERT IGNORE INTO CTL_VISEGRP (ID, CDESCRIPTION) VALUES (1, 'Визирование');
INSERT IGNORE INTO CTL_VISEGRP_USR (ID_GROUP, CUSER) VALUES (1, 'XXI');

-- V_VISDOC: the tax requisites of a document (PVisDoc implements IDeptInfoTable)
ALTER TABLE V_VISDOC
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
