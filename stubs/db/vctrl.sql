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
