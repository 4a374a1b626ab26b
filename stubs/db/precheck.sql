-- Stand-in schema for "Предварительный контроль платежных документов" and "Список условий комплаенс
-- контроля" (PDpcMain) (package ru.dorrara.fxpdoc.precheck): what its first forms read when they
-- open: ViewDpcController (rows of PDpc, restricted by TRN_PRE_CHECK) and ViewCtlCcController (rows
-- of PCtlCc). Tables carry the columns of the entities' @Column lists and of the given SQL.
-- Re-runnable.

-- V_DPC (PDpc) - documents under preliminary control
CREATE TABLE IF NOT EXISTS V_DPC (
    ITRNNUM              NUMBER(12),
    ITRNANUM             NUMBER(12),
    CTRNCUR              VARCHAR2(3),
    CTRNACCD             VARCHAR2(25),
    CTRNCURC             VARCHAR2(3),
    CTRNACCC             VARCHAR2(25),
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
    ITRNDOCNUM           NUMBER(16),
    ITRNBATNUM           NUMBER(4),
    CTRNPURP             VARCHAR2(1024),
    CTRNIDOPEN           VARCHAR2(30),
    MTRNRSUM             NUMBER(20,2),
    ITRNPRIORITY         NUMBER(1),
    CTRNDWAY             VARCHAR2(1),
    MTRNSUMC             NUMBER(20,2),
    ITRNSOP              NUMBER(3),
    CTRNVO               VARCHAR2(2),
    ITRNBNKID            NUMBER(12),
    CTRNTEXT1            VARCHAR2(512),
    CTRNTEXT4            VARCHAR2(64),
    IDSMR                VARCHAR2(3),
    CTRNCTRL_TYPE        VARCHAR2(1)
);

-- TRN_PRE_CHECK: the documents put into a control group, and when they were checked
-- (the where predicate of ViewDpcController)
CREATE TABLE IF NOT EXISTS TRN_PRE_CHECK (
    INUM    NUMBER(12) NOT NULL,
    IANUM   NUMBER(12) NOT NULL,
    IDGROUP NUMBER(38) NOT NULL,
    DTCHECK DATE
);
-- who checked it, with what message and why (control.PTrnPreCheck, the register's lower pane)
ALTER TABLE TRN_PRE_CHECK ADD COLUMN IF NOT EXISTS CINSPECTOR VARCHAR2(30), ADD COLUMN IF NOT EXISTS CMESSAGE VARCHAR2(2000),
    ADD COLUMN IF NOT EXISTS CREASON VARCHAR2(2000);
-- the posting date of a document checked by hand (IDOC_PRECHECK.SetCheck)
ALTER TABLE TRN_PRE_CHECK ADD COLUMN IF NOT EXISTS DSETDATE DATE;

-- CTL_CC (PCtlCc) - conditions of compliance control
CREATE TABLE IF NOT EXISTS CTL_CC (
    CRISKOPER            VARCHAR2(30)   NOT NULL,
    CRISKLEVEL           VARCHAR2(30)   NOT NULL,
    CSUMOPER             VARCHAR2(30)   NOT NULL,
    MSUM                 NUMBER(20,2)   NOT NULL,
    CRECINN              VARCHAR2(12),
    CRECACC              VARCHAR2(35),
    CRECBIC              VARCHAR2(11),
    CPURPKEY             VARCHAR2(2000),
    CDESCRIP             VARCHAR2(2000),
    IDSMR                VARCHAR2(3)    NOT NULL,
    ROWID                VARCHAR2(36) DEFAULT (UUID()) NOT NULL PRIMARY KEY
);

-- CTL_GROUP (PCtlGroup): groups of preliminary control, and the users working in each group
CREATE TABLE IF NOT EXISTS CTL_GROUP (
    ID           NUMBER(38)     NOT NULL PRIMARY KEY,
    CDESCRIPTION VARCHAR2(250)  NOT NULL
);

CREATE TABLE IF NOT EXISTS CTL_GROUP_USR (
    ID_GROUP NUMBER(38)    NOT NULL,
    CUSER    VARCHAR2(128) NOT NULL,
    PRIMARY KEY (ID_GROUP, CUSER)
);

-- IDOC_PRECHECK: what the pre-check browser asks when it opens and saves when it closes.
DELIMITER $$

CREATE OR REPLACE PACKAGE IDOC_PRECHECK AS
    PROCEDURE Init_View;
    PROCEDURE Post_View (pHideChecked VARCHAR2, pMarkerID NUMBER);
    PROCEDURE Check_SetCheck (pMarker NUMBER, pGroup NUMBER);
    PROCEDURE SetCheck (pMarker NUMBER, pGroup NUMBER, pDateType VARCHAR2, pDate DATE);
    PROCEDURE Check_UnCheck (pMarker NUMBER, pGroup NUMBER);
    PROCEDURE UnCheck (pMarker NUMBER, pGroup NUMBER, pReason VARCHAR2);
    PROCEDURE Check_SetMessage (pMarker NUMBER, pGroup NUMBER);
    PROCEDURE SetMessage (pMarker NUMBER, pGroup NUMBER, pMessage VARCHAR2);
    FUNCTION IsComplianceUser RETURN INT;
END;
$$

CREATE OR REPLACE PACKAGE BODY IDOC_PRECHECK AS
    -- The user's HIDE_CHECKED setting (default 'Y'), then the control groups of the session's user.
    PROCEDURE Init_View AS
    BEGIN
        SELECT PREF.Get_Pref ('PRECHECK.HIDE_CHECKED', 'Y') AS HIDE_CHECKED FROM DUAL;
        SELECT G.ID, G.CDESCRIPTION FROM CTL_GROUP G
         WHERE EXISTS (SELECT 1 FROM CTL_GROUP_USR U WHERE U.ID_GROUP = G.ID AND U.CUSER = UTIL.User_Name ())
         ORDER BY G.ID;
    END;

    -- Keeps the user's HIDE_CHECKED setting and drops the rows ticked under the form's marker.
    PROCEDURE Post_View (pHideChecked VARCHAR2, pMarkerID NUMBER) AS
    BEGIN
        PREF.Set_Preference ('PRECHECK.HIDE_CHECKED', pHideChecked);
        DELETE FROM MRK_ID2 WHERE IDMarker = pMarkerID;
        COMMIT;
    END;

    -- ok 0 where some marked document waits unchecked in the group, else 1 and why.
    PROCEDURE Check_SetCheck (pMarker NUMBER, pGroup NUMBER) AS
        n INT;
    BEGIN
        SELECT COUNT(*) INTO n FROM TRN_PRE_CHECK t JOIN MRK_ID2 m ON m.IDRow = t.INUM AND m.IDARow = t.IANUM
         WHERE m.IDMarker = pMarker AND t.IDGROUP = pGroup AND t.DTCHECK IS NULL;
        SELECT CASE WHEN n > 0 THEN 0 ELSE 1 END AS ok,
               CASE WHEN n = 0 THEN 'Среди отмеченных нет документов, ожидающих контроля группы' END AS ErrorMessage FROM DUAL;
    END;

    -- The marked documents waiting in the group pass the control: checked now by the session's
    -- user, posted on the date of the type given (REGISTER: creation date, VALUE: value date,
    -- EXPLICITLY: pDate, which must lie in an open operating day), unmarked. cnt of them,
    -- PrintMarkerID a new marker of them.
    PROCEDURE SetCheck (pMarker NUMBER, pGroup NUMBER, pDateType VARCHAR2, pDate DATE) AS
        vPrint BIGINT;
        vCnt INT;
    BEGIN
        IF pDateType = 'EXPLICITLY' AND (pDate IS NULL OR pDate > UTIL."Current_Date" () OR pDate <= NVL (CLSDAY.Closed_Date (), DATE '1900-01-01')) THEN
            SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'Дата проводки вне открытого операционного дня';
        END IF;
        SELECT NEXTVAL (MRK_MARKER_SEQ) INTO vPrint FROM DUAL;
        INSERT INTO MRK_ID2 (IDMarker, IDRow, IDARow)
            SELECT DISTINCT vPrint, t.INUM, t.IANUM FROM TRN_PRE_CHECK t JOIN MRK_ID2 m ON m.IDRow = t.INUM AND m.IDARow = t.IANUM
             WHERE m.IDMarker = pMarker AND t.IDGROUP = pGroup AND t.DTCHECK IS NULL;
        vCnt := ROW_COUNT ();
        UPDATE TRN_PRE_CHECK t JOIN MRK_ID2 m ON m.IDRow = t.INUM AND m.IDARow = t.IANUM AND m.IDMarker = vPrint
          LEFT JOIN V_DPC d ON d.ITRNNUM = t.INUM AND d.ITRNANUM = t.IANUM
           SET t.DTCHECK = SYSDATE, t.CINSPECTOR = UTIL.User_Name (),
               t.DSETDATE = CASE pDateType WHEN 'EXPLICITLY' THEN pDate WHEN 'VALUE' THEN d.DTRNVAL ELSE d.DTRNCREATE END
         WHERE t.IDGROUP = pGroup AND t.DTCHECK IS NULL;
        MRK_UTIL.Unmark_Done (pMarker, vPrint);
        COMMIT;
        SELECT vCnt AS cnt, CASE WHEN vCnt > 0 THEN vPrint END AS PrintMarkerID FROM DUAL;
    END;

    -- ok 0 where some marked document of the group is checked, else 1 and why.
    PROCEDURE Check_UnCheck (pMarker NUMBER, pGroup NUMBER) AS
        n INT;
    BEGIN
        SELECT COUNT(*) INTO n FROM TRN_PRE_CHECK t JOIN MRK_ID2 m ON m.IDRow = t.INUM AND m.IDARow = t.IANUM
         WHERE m.IDMarker = pMarker AND t.IDGROUP = pGroup AND t.DTCHECK IS NOT NULL;
        SELECT CASE WHEN n > 0 THEN 0 ELSE 1 END AS ok,
               CASE WHEN n = 0 THEN 'Среди отмеченных нет проверенных документов группы' END AS ErrorMessage FROM DUAL;
    END;

    -- The check of the marked documents of the group taken back (they wait for the control
    -- again), the reason kept with the session's user; ok the number of them, PrintMarkerID a
    -- new marker of them.
    PROCEDURE UnCheck (pMarker NUMBER, pGroup NUMBER, pReason VARCHAR2) AS
        vPrint BIGINT;
        vCnt INT;
    BEGIN
        SELECT NEXTVAL (MRK_MARKER_SEQ) INTO vPrint FROM DUAL;
        INSERT INTO MRK_ID2 (IDMarker, IDRow, IDARow)
            SELECT DISTINCT vPrint, t.INUM, t.IANUM FROM TRN_PRE_CHECK t JOIN MRK_ID2 m ON m.IDRow = t.INUM AND m.IDARow = t.IANUM
             WHERE m.IDMarker = pMarker AND t.IDGROUP = pGroup AND t.DTCHECK IS NOT NULL;
        vCnt := ROW_COUNT ();
        UPDATE TRN_PRE_CHECK t JOIN MRK_ID2 m ON m.IDRow = t.INUM AND m.IDARow = t.IANUM AND m.IDMarker = vPrint
           SET t.DTCHECK = NULL, t.DSETDATE = NULL, t.CINSPECTOR = UTIL.User_Name (), t.CREASON = pReason
         WHERE t.IDGROUP = pGroup;
        COMMIT;
        SELECT vCnt AS ok, CASE WHEN vCnt > 0 THEN vPrint END AS PrintMarkerID FROM DUAL;
    END;

    -- ok 0 where some marked document is in the group, else 1 and why.
    PROCEDURE Check_SetMessage (pMarker NUMBER, pGroup NUMBER) AS
        n INT;
    BEGIN
        SELECT COUNT(*) INTO n FROM TRN_PRE_CHECK t JOIN MRK_ID2 m ON m.IDRow = t.INUM AND m.IDARow = t.IANUM
         WHERE m.IDMarker = pMarker AND t.IDGROUP = pGroup;
        SELECT CASE WHEN n > 0 THEN 0 ELSE 1 END AS ok,
               CASE WHEN n = 0 THEN 'Среди отмеченных нет документов группы' END AS ErrorMessage FROM DUAL;
    END;

    -- The controller's message on the marked documents of the group, kept with the session's
    -- user; ok the number of them, PrintMarkerID a new marker of them.
    PROCEDURE SetMessage (pMarker NUMBER, pGroup NUMBER, pMessage VARCHAR2) AS
        vPrint BIGINT;
        vCnt INT;
    BEGIN
        SELECT NEXTVAL (MRK_MARKER_SEQ) INTO vPrint FROM DUAL;
        INSERT INTO MRK_ID2 (IDMarker, IDRow, IDARow)
            SELECT DISTINCT vPrint, t.INUM, t.IANUM FROM TRN_PRE_CHECK t JOIN MRK_ID2 m ON m.IDRow = t.INUM AND m.IDARow = t.IANUM
             WHERE m.IDMarker = pMarker AND t.IDGROUP = pGroup;
        vCnt := ROW_COUNT ();
        UPDATE TRN_PRE_CHECK t JOIN MRK_ID2 m ON m.IDRow = t.INUM AND m.IDARow = t.IANUM AND m.IDMarker = vPrint
           SET t.CMESSAGE = pMessage, t.CINSPECTOR = UTIL.User_Name ()
         WHERE t.IDGROUP = pGroup;
        COMMIT;
        SELECT vCnt AS ok, CASE WHEN vCnt > 0 THEN vPrint END AS PrintMarkerID FROM DUAL;
    END;

    -- 1 where the session's user works in compliance control (the role COMPLIANCE, ODB_ROLE_USER), else 0.
    FUNCTION IsComplianceUser RETURN INT AS
    BEGIN
        RETURN UTIL.In_Role ('COMPLIANCE');
    END;
END;
$$

DELIMITER ;

-- Reference rows: one control group for the stand-in's user
INSERT IGNORE INTO CTL_GROUP (ID, CDESCRIPTION) VALUES (1, 'Предварительный контроль');
INSERT IGNORE INTO CTL_GROUP_USR (ID_GROUP, CUSER) VALUES (1, 'XXI');

-- V_DPC: the tax requisites of a document (PDpc implements IDeptInfoTable)
ALTER TABLE V_DPC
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

-- CTL_CC: a new condition belongs to the session's current branch, else the user's first (the
-- form reads IDSMR back)
DELIMITER $$
CREATE OR REPLACE TRIGGER CTL_CC_BI BEFORE INSERT ON CTL_CC FOR EACH ROW
BEGIN
    IF NEW.IDSMR IS NULL THEN
        SET NEW.IDSMR = NVL (XXI_CONTEXT.Get_IDSmr (), (SELECT MIN (IDSMR) FROM USR_SMR WHERE CUSER = UTIL.User_Name ()));
    END IF;
END;
$$
DELIMITER ;
