-- Stand-in schema for "Просмотр аудита" (PAuActionMain) (package ru.dorrara.fxpdoc.auview): what
-- its first form reads when it opens: ViewAuActionController (through ActionAuDataView), audit
-- actions PAuAction and their data PVAuData. Tables carry the columns of the entities' @Column
-- lists and of the given SQL. Re-runnable.

-- V_AU_ACTION (PAuAction) - audited actions
CREATE TABLE IF NOT EXISTS V_AU_ACTION (
    IACTION_ID           NUMBER(12),
    DAUDDATE             DATE,
    CAUDOPERATION        VARCHAR2(1),
    CAUDUSER             VARCHAR2(32),
    CAUDMACHINE          VARCHAR2(64),
    CAUDPROGRAM          VARCHAR2(64),
    IAUDSESSION          NUMBER(38),
    CAUDIP_ADDRESS       VARCHAR2(30),
    CAUDMODULE           VARCHAR2(2000),
    CAUDACTION           VARCHAR2(2000),
    CTABLE               VARCHAR2(64),
    RROWID               VARCHAR2(2000),
    ID_NUM               VARCHAR2(250),
    ID_ANUM              VARCHAR2(250)
);

-- V_AU_DATA (PVAuData) - old and new values of the fields of an action (IACTION_ID)
CREATE TABLE IF NOT EXISTS V_AU_DATA (
    IACTION_ID           NUMBER(38),
    CFIELD               VARCHAR2(40),
    CNEWDATA             VARCHAR2(2000),
    COLDDATA             VARCHAR2(2000)
);
