-- Stand-in schema for "Пересылка остатков на счетах" and "Настройка списков счетов" (PSendRestMain)
-- (package ru.dorrara.fxpdoc.sendrest): what its first forms read when they open:
-- EditSendRestController (the lists PDnvSrList) and ViewDnvSrListController (PDnvSrList with its
-- details PDnvSrListDetails). Tables carry the columns of the entities' @Column lists and of the
-- given SQL. Re-runnable.

-- DNV_SR_LIST (PDnvSrList) is defined in modules.sql.

-- DNV_SR_LIST_DETAILS (PDnvSrListDetails) - the accounts of a send-rest list (DNV_SR_LIST.ID)
CREATE TABLE IF NOT EXISTS DNV_SR_LIST_DETAILS (
    ROWID                VARCHAR2(36) DEFAULT (UUID()) NOT NULL PRIMARY KEY,
    ID                   NUMBER(38),
    CRECMFO8             VARCHAR2(9),
    CRECACC              VARCHAR2(25),
    CRECINN              VARCHAR2(12),
    CRECNAME             VARCHAR2(250),
    CRECKPP              VARCHAR2(9),
    CDWAY                VARCHAR2(1),
    REST                 NUMBER(38,10),
    CSENDACC             VARCHAR2(25),
    CSENDCUR             VARCHAR2(3),
    CDOCPURP             VARCHAR2(2000),
    CDOCINDEX            VARCHAR2(2000)
);

-- the detail's budget fields (PDnvSrListDetails through control.IDeptInfo; CDOCINDEX above)
ALTER TABLE DNV_SR_LIST_DETAILS
    ADD COLUMN IF NOT EXISTS CCREATSTATUS VARCHAR2(2),
    ADD COLUMN IF NOT EXISTS CBUDCODE     VARCHAR2(20),
    ADD COLUMN IF NOT EXISTS COKATOCODE   VARCHAR2(11),
    ADD COLUMN IF NOT EXISTS CNALPURP     VARCHAR2(2),
    ADD COLUMN IF NOT EXISTS CNALPERIOD   VARCHAR2(10),
    ADD COLUMN IF NOT EXISTS CNALDOCNUM   VARCHAR2(15),
    ADD COLUMN IF NOT EXISTS CNALDOCDATE  VARCHAR2(10),
    ADD COLUMN IF NOT EXISTS CNALTYPE     VARCHAR2(2);

DELIMITER $$

-- IDOC_SR: the send-rest task on the server side.
CREATE OR REPLACE PACKAGE IDOC_SR AS
    PROCEDURE Init;
    FUNCTION Get_AccRest (pAcc VARCHAR2, pCur VARCHAR2, pDate DATE) RETURN NUMBER;
    PROCEDURE Calc_AccMargin (pAcc VARCHAR2, pCur VARCHAR2, pDate DATE);
    PROCEDURE Generate_Doc (pDCreate DATE, pDTran DATE, pBatNum NUMBER, pDocNum NUMBER, pListID NUMBER(38), pMarker NUMBER(38));
END;
$$

CREATE OR REPLACE PACKAGE BODY IDOC_SR AS
    -- What the send-rest form needs when it opens, as two result sets: a new marker for the
    -- documents it will generate (PrintMarkerID) with the last closed and the current operating
    -- day; then the account lists (ID, CDESCRIPTION) by description.
    PROCEDURE Init AS
    BEGIN
        SELECT MRK_MARKER_SEQ.NEXTVAL "PrintMarkerID", CLSDAY.Closed_Date () "ClosedDate", UTIL."Current_Date" () "CurrentDate" FROM DUAL;
        SELECT ID, CDESCRIPTION FROM DNV_SR_LIST ORDER BY CDESCRIPTION;
    END;

    -- The rest of an account of the bank (XACC) on a day (NULL: the operating day); NULL where
    -- the account is unknown or has no rest.
    FUNCTION Get_AccRest (pAcc VARCHAR2, pCur VARCHAR2, pDate DATE) RETURN NUMBER AS
        vSmr VARCHAR2(3);
    BEGIN
        SELECT MIN (IDSMR) INTO vSmr FROM XACC WHERE CACCACC = pAcc AND CACCCUR = pCur;
        RETURN ACC_INFO.Get_Rest (pAcc, pCur, vSmr, NVL (pDate, UTIL."Current_Date" ()));
    END;

    -- The rest a list's account would send (Rest: positive a credit rest, negative a debit one).
    PROCEDURE Calc_AccMargin (pAcc VARCHAR2, pCur VARCHAR2, pDate DATE) AS
    BEGIN
        SELECT Get_AccRest (pAcc, pCur, pDate) "Rest" FROM DUAL;
    END;

    -- Sends the rests of the list's accounts (a mask stands for every account of the bank it
    -- matches) on pDCreate: a document of the day pDTran for each non-zero rest, from the account
    -- to the recipient's (the other way for a debit rest), marked under pMarker (MRK_ID2). An
    -- account that is unknown, has no rest or no recipient is an error, kept in the audit
    -- (table IDOC_SR.GenerateErrors, keys: the list and the marker). Commits; gives ok, Error,
    -- cnt (documents made) and err (errors).
    PROCEDURE Generate_Doc (pDCreate DATE, pDTran DATE, pBatNum NUMBER, pDocNum NUMBER, pListID NUMBER(38), pMarker NUMBER(38)) AS
        vCnt  NUMBER := 0;
        vErr  NUMBER := 0;
        vRest NUMBER(20,2);
        vNum  NUMBER(38);
        vId   NUMBER(38);
        vMsg  VARCHAR2(200);
    BEGIN
        IF pListID IS NULL OR pDTran IS NULL THEN
            SELECT -1 "ok", 'Не задан список счетов или дата проводки' "Error", 0 "cnt", 0 "err" FROM DUAL;
            RETURN;
        END IF;
        FOR d IN (SELECT D.CSENDACC, D.CSENDCUR, D.CRECMFO8, D.CRECACC, D.CRECINN, D.CRECNAME, D.CRECKPP, D.CDWAY, D.CDOCPURP,
                         A.CACCACC, A.IDSMR
                    FROM DNV_SR_LIST_DETAILS D LEFT JOIN XACC A ON A.CACCACC LIKE D.CSENDACC AND A.CACCCUR = D.CSENDCUR
                   WHERE D.ID = pListID ORDER BY D.CSENDACC, A.CACCACC) LOOP
            vRest := CASE WHEN d.CACCACC IS NOT NULL THEN ACC_INFO.Get_Rest (d.CACCACC, d.CSENDCUR, d.IDSMR, NVL (pDCreate, UTIL."Current_Date" ())) END;
            vMsg := CASE WHEN d.CACCACC IS NULL THEN 'Счет не найден'
                         WHEN vRest IS NULL THEN 'Нет остатка на счете'
                         WHEN d.CRECACC IS NULL THEN 'Не задан счет получателя' END;
            IF vMsg IS NOT NULL THEN
                vErr := vErr + 1;
                SELECT NVL (MAX (IACTION_ID), 0) + 1 INTO vId FROM V_AU_ACTION;
                INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CAUDMODULE, CAUDACTION, CTABLE, ID_NUM, ID_ANUM)
                VALUES (vId, SYSDATE, 'I', UTIL.User_Name (), 'SENDREST', vMsg, 'IDOC_SR.GenerateErrors', CAST (pListID AS CHAR), CAST (pMarker AS CHAR));
                INSERT INTO V_AU_DATA (IACTION_ID, CFIELD, CNEWDATA) VALUES (vId, 'CSENDACC', NVL (d.CACCACC, d.CSENDACC));
            ELSIF vRest <> 0 THEN
                vNum := S_TRNNUM.NEXTVAL;
                INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN_T, DTRNCREATE, DTRNDOC, ITRNTYPE, ITRNBATNUM, ITRNDOCNUM,
                                     CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, MTRNRSUM, CTRNPURP, CTRNDWAY, CTRNIDOPEN,
                                     CREC_BIC, CREC_ACC, CREC_NAME, CREC_INN, CREC_KPP)
                VALUES (vNum, 0, d.IDSMR, pDTran, pDCreate, pDCreate, 1, pBatNum, pDocNum,
                        CASE WHEN vRest > 0 THEN d.CACCACC ELSE d.CRECACC END, d.CSENDCUR,
                        CASE WHEN vRest > 0 THEN d.CRECACC ELSE d.CACCACC END, d.CSENDCUR, ABS (vRest), ABS (vRest),
                        d.CDOCPURP, d.CDWAY, UTIL.User_Name (), d.CRECMFO8, d.CRECACC, d.CRECNAME, d.CRECINN, d.CRECKPP);
                INSERT INTO MRK_ID2 (IDMarker, IDRow, IDARow) VALUES (pMarker, vNum, 0);
                vCnt := vCnt + 1;
            END IF;
        END LOOP;
        COMMIT;
        SELECT 0 "ok", NULL "Error", vCnt "cnt", vErr "err" FROM DUAL;
    END;
END;
$$

DELIMITER ;
