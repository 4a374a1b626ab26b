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
