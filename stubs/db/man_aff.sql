-- Stand-in schema for "Квитовка исходящих платежей (ручная)" (PDssMain) (package
-- ru.dorrara.fxpdoc.man_aff): what its first form reads when it opens: ViewDssController, rows of
-- PDss and the correspondent accounts of CorAccLov (PCorAccDss, PCorAccMca). Tables carry the
-- columns of the entities' @Column lists and of the given SQL. Re-runnable.

-- DSS (PDss) - outgoing payments to reconcile
CREATE TABLE IF NOT EXISTS DSS (
    ITRNNUM              NUMBER(12),
    ITRNANUM             NUMBER(12),
    CTRNACCD             VARCHAR2(25),
    CTRNACCC             VARCHAR2(25),
    CTRNCUR              VARCHAR2(3),
    CTRNMFOO             VARCHAR2(11),
    CTRNCORACCO          VARCHAR2(25),
    ITRNSBCODEA          NUMBER(10),
    CTRNMFOA             VARCHAR2(11),
    CTRNCORACCA          VARCHAR2(25),
    CTRNBNAMEA           VARCHAR2(160),
    CTRNACCA             VARCHAR2(35),
    CTRNOWNA             VARCHAR2(300),
    DTRNTRAN             DATE,
    DTRNVAL              DATE,
    DTRNCREATE           DATE,
    DTRNDOC              DATE,
    MTRNSUM              NUMBER(20,2),
    ITRNTYPE             NUMBER(3),
    ITRNDOCNUM           NUMBER(16),
    ITRNBATNUM           NUMBER(4),
    CTRNPURP             VARCHAR2(1024),
    CTRNIDOPEN           VARCHAR2(30),
    CTRNVO               VARCHAR2(2),
    ITRNPRIORITY         NUMBER(1),
    CTRNINNA             VARCHAR2(13),
    CTRNKPPA             VARCHAR2(9),
    CTRNDWAY             VARCHAR2(1),
    CTRNTEXT4            VARCHAR2(64),
    ITRNSOP              NUMBER(3),
    CTRNCLIENT_NAME      VARCHAR2(300),
    CTRNCLIENT_INN       VARCHAR2(13),
    CTRNCLIENT_KPP       VARCHAR2(9),
    CPAY_BIC             VARCHAR2(11),
    CPAY_ACC             VARCHAR2(35),
    CPAY_NAME            VARCHAR2(300),
    CPAY_INN             VARCHAR2(13),
    CPAY_KPP             VARCHAR2(9),
    CREC_BIC             VARCHAR2(11),
    CREC_ACC             VARCHAR2(35),
    CREC_NAME            VARCHAR2(300),
    CREC_INN             VARCHAR2(13),
    CREC_KPP             VARCHAR2(9),
    IDSMR                VARCHAR2(3),
    CD2PUNIQUENUM        VARCHAR2(30),
    CD2PEDNO             VARCHAR2(14),
    CD2PSTATECODE        VARCHAR2(2),
    ID2PSETPORTIONNUM    NUMBER(38),
    IPOTPORTION          NUMBER(6),
    DPOTDEBARKAT         DATE
);

-- XMCA_T: correspondent accounts of every branch; XMCA_MF those of the user's branches (V_SMR), as
-- the multi-branch path (RG_CORACCS_MF) reads them; XMCA those of the session's branch (the one it
-- chose, the user's before a choice: a one-branch user's own), as the named queries RG_CORACCS of
-- PCorAcc, PCorAccDss, PCorAccMca read them. XMCA was this table in earlier schemas.
SET @xmca := (SELECT NVL (MAX ('RENAME TABLE XMCA TO XMCA_T'), 'DO 0') FROM information_schema.TABLES
               WHERE TABLE_SCHEMA = DATABASE () AND TABLE_NAME = 'xmca' AND TABLE_TYPE = 'BASE TABLE');
EXECUTE IMMEDIATE @xmca;
CREATE TABLE IF NOT EXISTS XMCA_T (
    IDSMR     VARCHAR2(3)   NOT NULL,
    CMCAACC   VARCHAR2(25)  NOT NULL,
    CMCACUR   VARCHAR2(3)   NOT NULL,
    CACCNAME  VARCHAR2(500),
    CACCPRIZN VARCHAR2(1),
    PRIMARY KEY (CMCAACC, CMCACUR, IDSMR)
);

-- V_TRN_PART_CURRENT_T: the operations of the current part of every branch, as far as the named
-- queries of PCorAccDss read them (its base tables are not in the code, so a table);
-- V_TRN_PART_CURRENT_MF those of the user's branches, V_TRN_PART_CURRENT those of the session's
-- branch, as XMCA. The _MF ones were tables in earlier schemas, V_TRN_PART_CURRENT this one.
SET @tpc := (SELECT NVL (MAX ('RENAME TABLE V_TRN_PART_CURRENT TO V_TRN_PART_CURRENT_T'), 'DO 0') FROM information_schema.TABLES
              WHERE TABLE_SCHEMA = DATABASE () AND TABLE_NAME = 'v_trn_part_current' AND TABLE_TYPE = 'BASE TABLE');
EXECUTE IMMEDIATE @tpc;
CREATE TABLE IF NOT EXISTS V_TRN_PART_CURRENT_T (
    IDSMR       VARCHAR2(3),
    CTRNCORACCO VARCHAR2(25),
    CTRNDNVPROC VARCHAR2(1)
);
DROP TABLE IF EXISTS XMCA_MF, V_TRN_PART_CURRENT_MF;
CREATE OR REPLACE VIEW XMCA_MF AS SELECT * FROM XMCA_T WHERE IDSMR IN (SELECT IDSMR FROM V_SMR);
CREATE OR REPLACE VIEW V_TRN_PART_CURRENT_MF AS SELECT * FROM V_TRN_PART_CURRENT_T WHERE IDSMR IN (SELECT IDSMR FROM V_SMR);
CREATE OR REPLACE VIEW XMCA AS SELECT * FROM XMCA_MF WHERE XXI_CONTEXT.Get_IDSmr () IS NULL OR IDSMR = XXI_CONTEXT.Get_IDSmr ();
CREATE OR REPLACE VIEW V_TRN_PART_CURRENT AS SELECT * FROM V_TRN_PART_CURRENT_MF WHERE XXI_CONTEXT.Get_IDSmr () IS NULL OR IDSMR = XXI_CONTEXT.Get_IDSmr ();

-- PARSE_CORACC, PDOC_PROCESSING: the processing of the marked outgoing payments of the list
-- (affirm, cancel sending). The operation's date follows the user's date type: REGISTER the
-- current operating day, EXPLICITLY the date given, VALUE each payment's value date; a date
-- given must lie in the open period (after the closed day, not after the current day). The
-- payments leave the list through IDOC_CTRL.Move_Marked (shared.sql), which records them in
-- DOC_CTRL_JOURNAL with the action and the date and gives ProcessedDocs, PrintMarkerId.
DELIMITER $$
CREATE OR REPLACE PACKAGE PARSE_CORACC AS
    FUNCTION Operation_Date (pType VARCHAR2, pDate DATE) RETURN VARCHAR2;
    PROCEDURE Affirm_Marked_Sent_Doc (pMarker NUMBER, pType VARCHAR2, pDate DATE, pIgnoreRB VARCHAR2, pPrint VARCHAR2);
    PROCEDURE Change_CorAcc (pIDSmr VARCHAR2, pMarker NUMBER);
END;
$$
CREATE OR REPLACE PACKAGE BODY PARSE_CORACC AS
    -- The date of the operation as text (DD.MM.YYYY; 'VALUE' for the payments' value dates);
    -- error where the date given lies outside the open period.
    FUNCTION Operation_Date (pType VARCHAR2, pDate DATE) RETURN VARCHAR2 AS
        dCur DATE := UTIL."Current_Date" ();
        dCls DATE := CLSDAY.Closed_Date ();
        vMsg VARCHAR2(200);
    BEGIN
        IF pType = 'VALUE' THEN
            RETURN 'VALUE';
        ELSIF pType = 'EXPLICITLY' THEN
            IF pDate IS NULL OR pDate <= dCls OR pDate > dCur THEN
                vMsg := CONCAT ('Дата ', NVL (TO_CHAR (pDate, 'DD.MM.YYYY'), '(пусто)'), ' вне открытого периода (',
                    NVL2 (dCls, CONCAT ('после ', TO_CHAR (dCls, 'DD.MM.YYYY'), ' '), ''), 'по ', TO_CHAR (dCur, 'DD.MM.YYYY'), ')');
                SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = vMsg;
            END IF;
            RETURN TO_CHAR (pDate, 'DD.MM.YYYY');
        END IF;
        RETURN TO_CHAR (dCur, 'DD.MM.YYYY');
    END;

    -- The marked payments affirmed on the operation's date (IgnoreRB 'Y': whatever the account's
    -- balance) leave the list.
    PROCEDURE Affirm_Marked_Sent_Doc (pMarker NUMBER, pType VARCHAR2, pDate DATE, pIgnoreRB VARCHAR2, pPrint VARCHAR2) AS
        vArg VARCHAR2(30) := Operation_Date (pType, pDate);
    BEGIN
        IDOC_CTRL.Move_Marked ('MAN_AFF', pMarker, CASE WHEN pIgnoreRB = 'Y' THEN 'AFFIRM_IGNORE_RB' ELSE 'AFFIRM' END, vArg, NVL (pPrint, 'N'));
    END;

    -- A new correspondent account chosen: the session works in its branch; the marks of the
    -- previous account's payments are dropped.
    PROCEDURE Change_CorAcc (pIDSmr VARCHAR2, pMarker NUMBER) AS
    BEGIN
        IF pIDSmr IS NOT NULL THEN
            XXI_CONTEXT.Set_IDSmr (pIDSmr);
        END IF;
        DELETE FROM MRK_ID2 WHERE IDMarker = pMarker;
    END;
END;
$$
CREATE OR REPLACE PACKAGE PDOC_PROCESSING AS
    PROCEDURE Cancel_MarkedSend (pBunch VARCHAR2, pMarker NUMBER, pType VARCHAR2, pDate DATE, pKillComms VARCHAR2, pPrint VARCHAR2);
END;
$$
CREATE OR REPLACE PACKAGE BODY PDOC_PROCESSING AS
    -- The sending of the marked payments cancelled on the operation's date (KillComms 'Y': their
    -- commissions too); they leave the list of the process.
    PROCEDURE Cancel_MarkedSend (pBunch VARCHAR2, pMarker NUMBER, pType VARCHAR2, pDate DATE, pKillComms VARCHAR2, pPrint VARCHAR2) AS
        vArg VARCHAR2(30) := PARSE_CORACC.Operation_Date (pType, pDate);
    BEGIN
        IDOC_CTRL.Move_Marked (pBunch, pMarker, CASE WHEN pKillComms = 'Y' THEN 'CANCEL_SEND_KILL_COMMS' ELSE 'CANCEL_SEND' END, vArg, NVL (pPrint, 'N'));
    END;
END;
$$
DELIMITER ;
