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

-- CTL_CC (PCtlCc) - conditions of compliance control
CREATE TABLE IF NOT EXISTS CTL_CC (
    CRISKOPER            VARCHAR2(30),
    CRISKLEVEL           VARCHAR2(30),
    CSUMOPER             VARCHAR2(30),
    MSUM                 NUMBER(20,2),
    CRECINN              VARCHAR2(12),
    CRECACC              VARCHAR2(35),
    CRECBIC              VARCHAR2(11),
    CPURPKEY             VARCHAR2(2000),
    CDESCRIP             VARCHAR2(2000),
    IDSMR                VARCHAR2(3),
    ROWID                VARCHAR2(36) DEFAULT (UUID()) NOT NULL PRIMARY KEY
);
