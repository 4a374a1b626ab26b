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
