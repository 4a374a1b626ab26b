-- Stand-in schema for "Визуальный последконтроль платежных документов" (PDvcMain) (package
-- ru.dorrara.fxpdoc.vctrl): what its first form reads when it opens: ViewDvcController, rows of
-- PDvc. Tables carry the columns of the entities' @Column lists and of the given SQL. Re-runnable.

-- DVC (PDvc) - documents under visual control; CTRNCTRL_TYPE from its where predicate
CREATE TABLE IF NOT EXISTS DVC (
    ITRNNUM              NUMBER(12),
    ITRNANUM             NUMBER(12),
    CTRNCUR              VARCHAR2(3),
    CTRNACCD             VARCHAR2(25),
    CTRNCURC             VARCHAR2(3),
    CTRNACCC             VARCHAR2(25),
    CTRNCLIENT_NAME      VARCHAR2(300),
    CTRNCLIENT_INN       VARCHAR2(13),
    CTRNCLIENT_KPP       VARCHAR2(9),
    CTRNMFOA             VARCHAR2(11),
    CTRNCORACCA          VARCHAR2(25),
    CTRNBNAMEA           VARCHAR2(160),
    CTRNOWNA             VARCHAR2(300),
    CTRNINNA             VARCHAR2(13),
    CTRNKPPA             VARCHAR2(9),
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
    CTRNACCA             VARCHAR2(35),
    ITRNSBCODEA          NUMBER(10),
    CTRNVO               VARCHAR2(2),
    ITRNBNKID            NUMBER(12),
    CTRNTEXT1            VARCHAR2(512),
    CTRNTEXT4            VARCHAR2(64),
    IDSMR                VARCHAR2(3),
    CTRNCTRL_TYPE        VARCHAR2(1)
);

-- DVC: when and by whom a document passed visual control (DVC_PAINT.Affirm)
ALTER TABLE DVC
    ADD COLUMN IF NOT EXISTS DTRNAFFIRM  DATE,
    ADD COLUMN IF NOT EXISTS CTRNAFFIRMUSER VARCHAR2(30);

-- DVC: the tax requisites of a document (PDvc implements IDeptInfoTable)
ALTER TABLE DVC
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

DELIMITER $$

-- DVC_PAINT: what the post-control list paints on its rows and says of a marked document
-- (plsql/ViewDvcController.xml "DvcPostQuery", "USER_MARKRECORD").
CREATE OR REPLACE PACKAGE DVC_PAINT AS
    FUNCTION Hold_Sum (pNum NUMBER, pANum NUMBER) RETURN NUMBER(20,2);
    FUNCTION Color_PayAcc (pNum NUMBER, pANum NUMBER) RETURN VARCHAR2;
    PROCEDURE Mark_Warnings (pNum NUMBER, pANum NUMBER);
    PROCEDURE Check_Param (pMarker NUMBER, pDateType VARCHAR2, pDate DATE);
    PROCEDURE Affirm (pMarker NUMBER, pDateType VARCHAR2, pDate DATE, pBatNum NUMBER);
END;
$$

CREATE OR REPLACE PACKAGE BODY DVC_PAINT AS
    -- The sum held on the document's payer account (ACC_OVER_SUM); 0 where none.
    FUNCTION Hold_Sum (pNum NUMBER, pANum NUMBER) RETURN NUMBER(20,2) AS
        m NUMBER(20,2);
    BEGIN
        SELECT NVL (SUM (h.MAOSSUMMA), 0) INTO m
          FROM DVC d JOIN ACC_OVER_SUM h ON h.CAOSACC = d.CTRNACCD AND h.CAOSCUR = d.CTRNCUR AND h.IDSMR = d.IDSMR
         WHERE d.ITRNNUM = pNum AND d.ITRNANUM = pANum;
        RETURN m;
    END;

    -- Red where the payer account carries a flag by its latest change (ACH), else none.
    FUNCTION Color_PayAcc (pNum NUMBER, pANum NUMBER) RETURN VARCHAR2 AS
        f VARCHAR2(1);
    BEGIN
        SELECT MAX (h.CACHFLAG) INTO f
          FROM DVC d JOIN ACH h ON h.CACHACC = d.CTRNACCD AND h.CACHCUR = d.CTRNCUR AND h.IDSMR = d.IDSMR
         WHERE d.ITRNNUM = pNum AND d.ITRNANUM = pANum
           AND h.DACHDATE = (SELECT MAX (a.DACHDATE) FROM ACH a
                              WHERE a.CACHACC = h.CACHACC AND a.CACHCUR = h.CACHCUR AND a.IDSMR = h.IDSMR);
        RETURN CASE WHEN f IS NOT NULL THEN 'red' END;
    END;

    -- The warnings on a marked document (TabWarnMsg, one a row): sums held on its payer account,
    -- a flag on that account.
    PROCEDURE Mark_Warnings (pNum NUMBER, pANum NUMBER) AS
    BEGIN
        SELECT w.TabWarnMsg FROM (
            SELECT 1 AS ord, CONCAT ('На счете плательщика задержана сумма ', Hold_Sum (pNum, pANum)) AS TabWarnMsg
              FROM DUAL WHERE Hold_Sum (pNum, pANum) <> 0
            UNION ALL
            SELECT 2, 'Счет плательщика отмечен флагом' FROM DUAL WHERE Color_PayAcc (pNum, pANum) IS NOT NULL) w
         ORDER BY w.ord;
    END;

    -- Whether the marked documents may be affirmed with the date type given: an explicit date
    -- must lie in an open operating day (after the last closed one, not after the current one).
    PROCEDURE Check_Param (pMarker NUMBER, pDateType VARCHAR2, pDate DATE) AS
        vErr VARCHAR2(500);
    BEGIN
        IF pMarker IS NULL OR NOT EXISTS (SELECT 1 FROM MRK_ID2 WHERE IDMarker = pMarker) THEN
            vErr := 'Нет отмеченных документов';
        ELSIF pDateType IS NULL THEN
            vErr := 'Не задан тип даты';
        ELSIF pDateType = 'EXPLICITLY' AND pDate IS NULL THEN
            vErr := 'Не задана дата';
        ELSIF pDateType = 'EXPLICITLY' AND (pDate > UTIL."Current_Date" () OR pDate <= NVL (CLSDAY.Closed_Date (), DATE '1900-01-01')) THEN
            vErr := CONCAT ('Дата ', DATE_FORMAT (pDate, '%d.%m.%Y'), ' вне открытого операционного дня');
        END IF;
        SELECT CASE WHEN vErr IS NULL THEN 0 ELSE 1 END AS ok, vErr AS ErrorMessage FROM DUAL;
    END;

    -- The marked documents still on visual control leave it (CTRNCTRL_TYPE cleared), dated by
    -- the type given (REGISTER: their creation date, VALUE: value date, EXPLICITLY: pDate), with
    -- the batch number when given, unmarked; cnt of them, and a new marker of them (PrintMarkerID).
    PROCEDURE Affirm (pMarker NUMBER, pDateType VARCHAR2, pDate DATE, pBatNum NUMBER) AS
        vPrint BIGINT;
        vCnt INT;
    BEGIN
        SELECT NEXTVAL (MRK_MARKER_SEQ) INTO vPrint FROM DUAL;
        INSERT INTO MRK_ID2 (IDMarker, IDRow, IDARow)
            SELECT vPrint, d.ITRNNUM, d.ITRNANUM FROM DVC d JOIN MRK_ID2 m ON m.IDRow = d.ITRNNUM AND m.IDARow = d.ITRNANUM
             WHERE m.IDMarker = pMarker AND d.CTRNCTRL_TYPE IS NOT NULL;
        vCnt := ROW_COUNT ();
        UPDATE DVC d JOIN MRK_ID2 m ON m.IDRow = d.ITRNNUM AND m.IDARow = d.ITRNANUM AND m.IDMarker = vPrint
           SET d.DTRNAFFIRM = CASE pDateType WHEN 'EXPLICITLY' THEN pDate WHEN 'VALUE' THEN d.DTRNVAL ELSE d.DTRNCREATE END,
               d.CTRNAFFIRMUSER = UTIL.User_Name (),
               d.ITRNBATNUM = NVL (pBatNum, d.ITRNBATNUM),
               d.CTRNCTRL_TYPE = NULL;
        MRK_UTIL.Unmark_Done (pMarker, vPrint);
        COMMIT;
        SELECT vCnt AS cnt, CASE WHEN vCnt > 0 THEN vPrint END AS PrintMarkerID, NULL AS ErrorMessage FROM DUAL;
    END;
END;
$$

DELIMITER ;

DELIMITER $$

-- TRN_PARTLY: partial edit of a register document (vctrl EditTrnPartlyController, from the
-- post-control and precheck lists: plsql "TrnPartlyUpdate"; whether it may be edited is
-- IDOC_REG.IsEditAllowed, int_r_i.sql).
CREATE OR REPLACE PACKAGE TRN_PARTLY AS
    PROCEDURE Partly_Update (pNum NUMBER, pANum NUMBER, pPayName VARCHAR2, pPayInn VARCHAR2, pPayKpp VARCHAR2,
        pRecName VARCHAR2, pRecInn VARCHAR2, pRecKpp VARCHAR2, pPurp VARCHAR2, pUpdDI VARCHAR2, pNalFlag VARCHAR2,
        pCreatStatus VARCHAR2, pBudCode VARCHAR2, pOkato VARCHAR2, pNalPurp VARCHAR2, pNalPeriod VARCHAR2,
        pNalDocNum VARCHAR2, pNalDocDate VARCHAR2, pNalType VARCHAR2, pDocIndex VARCHAR2);
END;
$$

CREATE OR REPLACE PACKAGE BODY TRN_PARTLY AS
    -- Writes the edited requisites into the register (and the post-control and precheck lists' copies); with
    -- pUpdDI 'Y' the tax requisites into TRN_DEPT_INFO too. ok 1 done; ok 0 with ErrorMessage
    -- where a payer or recipient name or the purpose is empty.
    PROCEDURE Partly_Update (pNum NUMBER, pANum NUMBER, pPayName VARCHAR2, pPayInn VARCHAR2, pPayKpp VARCHAR2,
        pRecName VARCHAR2, pRecInn VARCHAR2, pRecKpp VARCHAR2, pPurp VARCHAR2, pUpdDI VARCHAR2, pNalFlag VARCHAR2,
        pCreatStatus VARCHAR2, pBudCode VARCHAR2, pOkato VARCHAR2, pNalPurp VARCHAR2, pNalPeriod VARCHAR2,
        pNalDocNum VARCHAR2, pNalDocDate VARCHAR2, pNalType VARCHAR2, pDocIndex VARCHAR2) AS
    BEGIN
        IF pPayName IS NULL OR pRecName IS NULL OR pPurp IS NULL THEN
            SELECT 0 AS ok, 'Не заданы наименования плательщика и получателя или назначение платежа' AS ErrorMessage FROM DUAL;
        ELSE
            UPDATE V_XPDOC SET CPAY_NAME = pPayName, CPAY_INN = pPayInn, CPAY_KPP = pPayKpp, CREC_NAME = pRecName,
                   CREC_INN = pRecInn, CREC_KPP = pRecKpp, CTRNPURP = pPurp
             WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
            UPDATE DVC SET CTRNCLIENT_NAME = pPayName, CTRNCLIENT_INN = pPayInn, CTRNCLIENT_KPP = pPayKpp, CTRNOWNA = pRecName,
                   CTRNINNA = pRecInn, CTRNKPPA = pRecKpp, CTRNPURP = pPurp
             WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
            UPDATE V_DPC SET CPAY_NAME = pPayName, CPAY_INN = pPayInn, CPAY_KPP = pPayKpp, CREC_NAME = pRecName,
                   CREC_INN = pRecInn, CREC_KPP = pRecKpp, CTRNPURP = pPurp
             WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
            IF pUpdDI = 'Y' THEN
                DELETE FROM TRN_DEPT_INFO WHERE INUM = pNum AND IANUM = pANum;
                INSERT INTO TRN_DEPT_INFO (INUM, IANUM, CNALFLAG, CCREATSTATUS, CBUDCODE, COKATOCODE, CNALPURP, CNALPERIOD,
                       CNALDOCNUM, CNALDOCDATE, CNALTYPE, CDOCINDEX)
                VALUES (pNum, pANum, pNalFlag, pCreatStatus, pBudCode, pOkato, pNalPurp, pNalPeriod, pNalDocNum,
                       pNalDocDate, pNalType, pDocIndex);
            END IF;
            COMMIT;
            SELECT 1 AS ok, NULL AS ErrorMessage FROM DUAL;
        END IF;
    END;
END;
$$

DELIMITER ;
