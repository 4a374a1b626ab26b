-- Stand-in schema for "Документы картотеки №1/№2", their archives and the visual control
-- (PXTrcMain) (package ru.dorrara.fxpdoc.document): what its first form reads when it opens:
-- ViewXTrcController (through ActionShowFile), rows of PXTrc. Tables carry the columns of the
-- entities' @Column lists and of the given SQL. Re-runnable.

-- XTRC (PXTrc) - documents of the card files
CREATE TABLE IF NOT EXISTS XTRC (
    ITRCNUM              NUMBER(12),
    ITRCANUM             NUMBER(12),
    CTRCACCD             VARCHAR2(25),
    CTRCMFOA             VARCHAR2(11),
    CTRCACCA             VARCHAR2(35),
    MTRCLEFT             NUMBER(20,2),
    CTRCCORACCA          VARCHAR2(20),
    CTRCIDOPEN           VARCHAR2(30),
    CTRCCLIENT_INN       VARCHAR2(13),
    CTRCCLIENT_KPP       VARCHAR2(9),
    CTRCCLIENT_NAME      VARCHAR2(300),
    CTRCINNA             VARCHAR2(13),
    CTRCKPPA             VARCHAR2(9),
    CTRCOWNA             VARCHAR2(300),
    CTRCBNAMEA           VARCHAR2(160),
    CTRCBCITYA           VARCHAR2(30),
    CTRCDWAY             VARCHAR2(1),
    CTRCSTATENC          VARCHAR2(1),
    CTRCCUR              VARCHAR2(3),
    CTRCCURC             VARCHAR2(3),
    CTRCACCC             VARCHAR2(25),
    CTRCSTATE            VARCHAR2(1),
    CTRCMFOO             VARCHAR2(11),
    CTRCCORACCO          VARCHAR2(25),
    ITRCSBCODEA          NUMBER(10),
    DTRCARCHIVE          DATE,
    ITRCTYPE             NUMBER(3),
    DTRCCREATE           DATE,
    DTRCSHADOW           DATE,
    ITRCPRIORITY         NUMBER(3),
    ITRCDOCNUM           NUMBER(16),
    ITRCBATNUM           NUMBER(4),
    IDSMR                VARCHAR2(3),
    ITRCSOP              NUMBER(3),
    CTRCPURP             VARCHAR2(1024),
    DTRCDOC              DATE,
    DTRCVAL              DATE,
    CTRCVO               VARCHAR2(2),
    CNALFLAG             VARCHAR2(1),
    CTRCSUMCUR           VARCHAR2(3),
    MTRCSUM              NUMBER(20,2),
    ITRCACPTTERM         NUMBER(3)
);

-- The budget payment's requisites of a card file document (control.IDeptInfo, which PXTrc maps)
ALTER TABLE XTRC
    ADD COLUMN IF NOT EXISTS CCREATSTATUS VARCHAR2(2),
    ADD COLUMN IF NOT EXISTS CBUDCODE     VARCHAR2(20),
    ADD COLUMN IF NOT EXISTS COKATOCODE   VARCHAR2(11),
    ADD COLUMN IF NOT EXISTS CNALPURP     VARCHAR2(2),
    ADD COLUMN IF NOT EXISTS CNALPERIOD   VARCHAR2(10),
    ADD COLUMN IF NOT EXISTS CNALDOCNUM   VARCHAR2(15),
    ADD COLUMN IF NOT EXISTS CNALDOCDATE  VARCHAR2(10),
    ADD COLUMN IF NOT EXISTS CNALTYPE     VARCHAR2(2),
    ADD COLUMN IF NOT EXISTS CDOCINDEX    VARCHAR2(25);

-- CARD.TrcDefaultSort (read without parentheses, so a one-row view of the package's name): the
-- order in which the card files' documents are paid, as the universal preference
-- CARD.TRC_DEFAULT_SORT gives it, else the order of art. 855 of the Civil Code: by priority, then
-- by the date the document came to the card file, then by its number.
CREATE OR REPLACE VIEW CARD AS
    SELECT PREF.Get_Universal_Pref ('CARD.TRC_DEFAULT_SORT', 'iTrcPriority, dTrcCreate, iTrcNum, iTrcANum') AS TrcDefaultSort FROM DUAL;
