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
END;
$$

DELIMITER ;
