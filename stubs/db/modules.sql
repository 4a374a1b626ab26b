-- Stand-in schema: what the other modules of the program read and write (ru.dorrara.fxacc, fxaud,
-- fxcashutil, fxcus, fxcuslist, fxec, fxjarc, fxmidi, fxsf, fxufebs) and the few tables of
-- fxpdoc classes written with them (sendrest.PDnvSrList, dc.PDcTarifGroup).
-- Tables that the bank's other programs share (accounts, customers, transactions) are created
-- only when no other schema file has made them first.

-- Accounts (fxacc forms, account groups)
CREATE TABLE IF NOT EXISTS XACC (
    IDSMR     VARCHAR2(3)   NOT NULL,
    CACCACC   VARCHAR2(25)  NOT NULL,
    CACCCUR   VARCHAR2(3)   NOT NULL,
    IACCBS2   NUMBER(5),
    CACCAP    VARCHAR2(1),
    CACCPRIZN VARCHAR2(1),
    CACCBVB   VARCHAR2(1),   -- the balance chapter (А, Б, В off-balance, Г, Д)
    IACCCUS   NUMBER(38),
    CACCNAME  VARCHAR2(250),
    DACCOPEN  DATE,
    DACCCLOSE DATE,
    PRIMARY KEY (CACCACC, CACCCUR, IDSMR)
);

-- Customers
CREATE TABLE IF NOT EXISTS CUS (
    ICUSNUM    NUMBER(38)    NOT NULL PRIMARY KEY,
    CCUSNAME   VARCHAR2(250) NOT NULL,
    CCUSNUMNAL VARCHAR2(12),
    CCUSKPP    VARCHAR2(9),
    CCUSFLAG   VARCHAR2(1),
    CCUSADDR   VARCHAR2(500),
    DCUSOPEN   DATE
);
CREATE VIEW IF NOT EXISTS VCUS AS
    SELECT ICUSNUM, CCUSNAME, CCUSNUMNAL, CCUSKPP, CCUSFLAG, CCUSADDR, DCUSOPEN FROM CUS;

-- Notes on a customer shown when one of its accounts is used (fxacc.cus_note)
CREATE TABLE IF NOT EXISTS CUS_NOTE (
    ID      BIGINT         NOT NULL AUTO_INCREMENT PRIMARY KEY,
    ICUSNUM NUMBER(38)     NOT NULL,
    DNOTE   DATE           NOT NULL,
    CNOTE   VARCHAR2(2000) NOT NULL
);

-- Customer attributes and their values (fxcus.catr_val)
CREATE TABLE IF NOT EXISTS CUS_ATR (
    IATR  NUMBER(38)    NOT NULL PRIMARY KEY,
    CNAME VARCHAR2(250) NOT NULL
);
CREATE TABLE IF NOT EXISTS CUS_ATR_VAL (
    ICUSNUM NUMBER(38)     NOT NULL,
    IATR    NUMBER(38)     NOT NULL,
    CVALUE  VARCHAR2(2000),
    PRIMARY KEY (ICUSNUM, IATR)
);

-- The group of accounts chosen in fxacc.accgrp, read by the server's group operations
CREATE TABLE IF NOT EXISTS RCA (
    CACCACC VARCHAR2(25) NOT NULL,
    CACCCUR VARCHAR2(3)  NOT NULL,
    IDSMR   VARCHAR2(3)  NOT NULL
);

-- Transactions (account statement, summary, signatures, invoices): TRN, a view of the register's
-- table TRN_T (operlist.sql)

-- Documents of the card file sent to NI PBNP (fxacc.ni_pbnp)
CREATE TABLE IF NOT EXISTS NI_PBNP (
    ITRCNUM  NUMBER(38)     NOT NULL,
    ITRCANUM NUMBER(38)     NOT NULL,
    DSEND    DATE           NOT NULL,
    CCOMMENT VARCHAR2(2000),
    CUSER    VARCHAR2(128)
);

-- Lists of extremists (own list, UN) and of public officials (PEP, OFAC/EU) (fxec)
CREATE TABLE IF NOT EXISTS EC_EXTREMIST (
    ID     NUMBER(38)     NOT NULL PRIMARY KEY,
    CLIST  VARCHAR2(10)   NOT NULL,
    CNAME  VARCHAR2(500)  NOT NULL,
    DBIRTH DATE,
    CPLACE VARCHAR2(500),
    CNOTE  VARCHAR2(2000)
);
CREATE TABLE IF NOT EXISTS EC_PEP (
    ID        NUMBER(38)     NOT NULL PRIMARY KEY,
    CLIST     VARCHAR2(10)   NOT NULL,
    CNAME     VARCHAR2(500)  NOT NULL,
    CPOSITION VARCHAR2(500),
    CCOUNTRY  VARCHAR2(100),
    CNOTE     VARCHAR2(2000)
);

-- Signatures of transactions (fxjarc): the digest of the row when it was signed
CREATE TABLE IF NOT EXISTS SG_SIGN (
    ITRNNUM  NUMBER(38)    NOT NULL,
    ITRNANUM NUMBER(38)    NOT NULL,
    CUSER    VARCHAR2(128) NOT NULL,
    DSIGN    DATE          NOT NULL,
    CDIGEST  VARCHAR2(64)  NOT NULL
);

-- Notes of an account under instruction 5286-U (fxmidi.pcom5286Y)
CREATE TABLE IF NOT EXISTS PCOM5286Y_INFO (
    CACCACC VARCHAR2(25)   NOT NULL,
    CACCCUR VARCHAR2(3)    NOT NULL,
    DDATE   DATE           NOT NULL,
    CCODE   VARCHAR2(10),
    CINFO   VARCHAR2(2000)
);

-- Invoices made for operations (fxsf.bfaktinp)
CREATE TABLE IF NOT EXISTS BFAK (
    ID       BIGINT         NOT NULL AUTO_INCREMENT PRIMARY KEY,
    ITRNNUM  NUMBER(38)     NOT NULL,
    ITRNANUM NUMBER(38)     NOT NULL,
    DBFAK    DATE           NOT NULL,
    CACC     VARCHAR2(25),
    CCUR     VARCHAR2(3),
    MSUM     NUMBER(20,2),
    CPURP    VARCHAR2(2000)
);

-- UFEBS mail (fxufebs): one electronic document a row, its XML in XMLBODY; REF_* name the ED it
-- refers to, ID_PACKET the packet that holds it.
CREATE SEQUENCE IF NOT EXISTS S_UF_MAIL;
CREATE TABLE IF NOT EXISTS UF_MAIL (
    ID           NUMBER(38)   NOT NULL PRIMARY KEY,
    IDSMR        VARCHAR2(3),
    CEDTYPE      VARCHAR2(10) NOT NULL,
    CMAILTYPE    VARCHAR2(1)  NOT NULL,
    IEDNO        NUMBER(9),
    DEDDATE      DATE,
    IEDAUTHOR    VARCHAR2(10),
    CMAILDRAFT   VARCHAR2(1),
    ID_PACKET    NUMBER(38),
    REF_EDNO     NUMBER(9),
    REF_EDDATE   DATE,
    REF_EDAUTHOR VARCHAR2(10),
    XMLBODY      CLOB
);
CREATE TABLE IF NOT EXISTS UF_MAIL_DOC (
    ID_MAIL  NUMBER(38) NOT NULL,
    ITRNNUM  NUMBER(38) NOT NULL,
    ITRNANUM NUMBER(38) NOT NULL
);
-- Codes of the UFEBS directories, by kind (PtType, Rstr, AccRstr, RegulationAccountType,
-- EDDefineRequestCode)
CREATE TABLE IF NOT EXISTS UF_CODE (
    CTYPE VARCHAR2(30)  NOT NULL,
    CCODE VARCHAR2(10)  NOT NULL,
    CNAME VARCHAR2(500),
    PRIMARY KEY (CTYPE, CCODE)
);

-- The BIC directory ED807: its header and its SWBIC, restriction and account restriction parts
CREATE TABLE IF NOT EXISTS FOG_ED807 (
    IEDNO             NUMBER(9),
    DEDDATE           DATE,
    CEDAUTHOR         VARCHAR2(10),
    CCREATIONREASON   VARCHAR2(4),
    DCREATIONDATETIME DATE,
    CINFOTYPECODE     VARCHAR2(4),
    DBUSINESSDAY      DATE,
    IDIRECTORYVERSION NUMBER(9)
);
CREATE TABLE IF NOT EXISTS FOG_ED807_SWBIC (
    CBIC          VARCHAR2(9)  NOT NULL,
    CSWBIC        VARCHAR2(11) NOT NULL,
    CDEFAULTSWBIC VARCHAR2(1)
);
CREATE TABLE IF NOT EXISTS FOG_ED807_RSTR (
    CBIC      VARCHAR2(9) NOT NULL,
    CRSTR     VARCHAR2(4) NOT NULL,
    DRSTRDATE DATE
);
CREATE TABLE IF NOT EXISTS FOG_ED807_ACCRSTR (
    CBIC          VARCHAR2(9)  NOT NULL,
    CACCOUNT      VARCHAR2(20) NOT NULL,
    CACCRSTR      VARCHAR2(4)  NOT NULL,
    DACCRSTRDATE  DATE,
    CSUCCESSORBIC VARCHAR2(9)
);

-- Send-rest lists (fxpdoc.sendrest.PDnvSrList) and deposit tariff groups (fxpdoc.dc.PDcTarifGroup)
CREATE TABLE IF NOT EXISTS DNV_SR_LIST (
    ROWID        VARCHAR2(36)  DEFAULT (UUID()) NOT NULL PRIMARY KEY,
    ID           NUMBER(38)    NOT NULL,
    CDESCRIPTION VARCHAR2(250)
);
CREATE TABLE IF NOT EXISTS DC_TARIF_GROUP (
    ID    NUMBER(38)    NOT NULL PRIMARY KEY,
    CNAME VARCHAR2(250)
);

-- Settings of the UFEBS exchange: EDAuthor, the bank's UIS, the author of the EDs it sends
CREATE TABLE IF NOT EXISTS UF_PARAM (
    CPARAM VARCHAR2(30)  NOT NULL PRIMARY KEY,
    CVALUE VARCHAR2(250)
);
