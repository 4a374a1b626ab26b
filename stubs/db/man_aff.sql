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

-- XMCA, XMCA_MF: correspondent accounts (named queries of PCorAcc, PCorAccDss, PCorAccMca)
CREATE TABLE IF NOT EXISTS XMCA (
    IDSMR     VARCHAR2(3)   NOT NULL,
    CMCAACC   VARCHAR2(25)  NOT NULL,
    CMCACUR   VARCHAR2(3)   NOT NULL,
    CACCNAME  VARCHAR2(500),
    CACCPRIZN VARCHAR2(1),
    PRIMARY KEY (CMCAACC, CMCACUR, IDSMR)
);
CREATE TABLE IF NOT EXISTS XMCA_MF (
    IDSMR     VARCHAR2(3)   NOT NULL,
    CMCAACC   VARCHAR2(25)  NOT NULL,
    CMCACUR   VARCHAR2(3)   NOT NULL,
    CACCNAME  VARCHAR2(500),
    CACCPRIZN VARCHAR2(1),
    PRIMARY KEY (CMCAACC, CMCACUR, IDSMR)
);

-- V_TRN_PART_CURRENT, V_TRN_PART_CURRENT_MF: the operations of the current part, as far as the
-- named queries of PCorAccDss read them (their base tables are not in the code, so tables)
CREATE TABLE IF NOT EXISTS V_TRN_PART_CURRENT (
    IDSMR       VARCHAR2(3),
    CTRNCORACCO VARCHAR2(25),
    CTRNDNVPROC VARCHAR2(1)
);
CREATE TABLE IF NOT EXISTS V_TRN_PART_CURRENT_MF (
    IDSMR       VARCHAR2(3),
    CTRNCORACCO VARCHAR2(25),
    CTRNDNVPROC VARCHAR2(1)
);
