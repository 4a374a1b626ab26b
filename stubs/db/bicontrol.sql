-- Stand-in schema: what the bank's common controls read and write (ru.dorrara.bicomp.control,
-- .table, .lov, .pojo, .stringconverter): categories and groups of documents and their links to
-- transactions and accounts, attribute types and values, code lists, the countries' classifier,
-- the currency-control codes, users, kinds of operation and operations, and the messages of business processes.
-- Shared tables are created only when no other schema file has made them first.
DELIMITER $$

-- Lists of codes by list name (BiCompStringConverter.forAbb, pojo.PAbb)
CREATE TABLE IF NOT EXISTS ABB (
    CABBCOL  VARCHAR2(30)  NOT NULL,
    CABBVAL  VARCHAR2(30)  NOT NULL,
    CABBNAME VARCHAR2(250),
    PRIMARY KEY (CABBCOL, CABBVAL)
)$$

-- Categories of documents and the groups in them (pojo.PObc, PObg, lov.CatGrpLov, PObgObcLov)
CREATE TABLE IF NOT EXISTS OBC (
    IOBCNUM  NUMBER(3)     NOT NULL PRIMARY KEY,
    COBCNAME VARCHAR2(250)
)$$
CREATE TABLE IF NOT EXISTS OBG (
    IOBGCAT  NUMBER(3)     NOT NULL,
    IOBGNUM  NUMBER(5)     NOT NULL,
    COBGNAME VARCHAR2(250),
    PRIMARY KEY (IOBGCAT, IOBGNUM)
)$$

-- Category and group pairs of transactions (table.PCatGrGtr) and of accounts (table.PCatGrGacMf)
CREATE TABLE IF NOT EXISTS GTR (
    IGTRTRNNUM  NUMBER(12) NOT NULL,
    IGTRTRNANUM NUMBER(12) NOT NULL,
    IGTRCAT     NUMBER(3)  NOT NULL,
    IGTRNUM     NUMBER(5)  NOT NULL,
    PRIMARY KEY (IGTRTRNNUM, IGTRTRNANUM, IGTRCAT, IGTRNUM)
)$$
CREATE TABLE IF NOT EXISTS GAC_MF (
    CGACACC VARCHAR2(25) NOT NULL,
    CGACCUR VARCHAR2(3)  NOT NULL,
    IDSMR   VARCHAR2(3)  NOT NULL,
    IGACCAT NUMBER(3)    NOT NULL,
    IGACNUM NUMBER(5)    NOT NULL,
    PRIMARY KEY (CGACACC, CGACCUR, IDSMR, IGACCAT, IGACNUM)
)$$

-- Attribute types and the attribute values of transactions (fxattributes, table.PVTrnXAttr)
CREATE TABLE IF NOT EXISTS TRN_ATTR_TYPE (
    ID    NUMBER(10)    NOT NULL PRIMARY KEY,
    CNAME VARCHAR2(250) NOT NULL UNIQUE
)$$
CREATE TABLE IF NOT EXISTS TRN_ATTR_VAL (
    INUM       NUMBER(12)     NOT NULL,
    IANUM      NUMBER(12)     NOT NULL,
    ID_ATTR    NUMBER(10)     NOT NULL,
    VALUE_CHAR VARCHAR2(2000),
    PRIMARY KEY (INUM, IANUM, ID_ATTR)
)$$
CREATE OR REPLACE VIEW V_TRN_ATTR AS
    SELECT v.INUM, v.IANUM, v.ID_ATTR, t.CNAME, v.VALUE_CHAR AS CVALUE
      FROM TRN_ATTR_VAL v JOIN TRN_ATTR_TYPE t ON t.ID = v.ID_ATTR$$

-- The countries' classifier (lov.ok_sm.POkSm and its lists)
CREATE TABLE IF NOT EXISTS OK_SM (
    CCNTDIGITAL VARCHAR2(3)   NOT NULL PRIMARY KEY,
    CCNTALFA2   VARCHAR2(2),
    CCNTNAME    VARCHAR2(250)
)$$

-- Codes of currency control (BiCompStringConverter.forDnv*)
CREATE TABLE IF NOT EXISTS DNV_CURVO      (CCODE VARCHAR2(10) NOT NULL PRIMARY KEY, CNAME VARCHAR2(500))$$
CREATE TABLE IF NOT EXISTS DNV_PAYROUTE   (CCODE VARCHAR2(10) NOT NULL PRIMARY KEY, CNAME VARCHAR2(500))$$
CREATE TABLE IF NOT EXISTS DNV_TYPESERV   (CCODE VARCHAR2(10) NOT NULL PRIMARY KEY, CNAME VARCHAR2(500))$$
CREATE TABLE IF NOT EXISTS DNV_TYPETRADE  (CCODE VARCHAR2(10) NOT NULL PRIMARY KEY, CNAME VARCHAR2(500))$$
CREATE TABLE IF NOT EXISTS DNV_PRESENTDOC (CCODE VARCHAR2(10) NOT NULL PRIMARY KEY, CNAME VARCHAR2(500))$$

-- Users (lov.PUsrLov)
CREATE TABLE IF NOT EXISTS USR (
    CUSRLOGNAME    VARCHAR2(30)  NOT NULL PRIMARY KEY,
    CUSRNAME       VARCHAR2(250),
    CUSRPOSITION   VARCHAR2(250),
    SHORT_NAME     VARCHAR2(100),
    SHORT_POSITION VARCHAR2(100),
    IUSRBRANCH     NUMBER(10),
    IDSMR          VARCHAR2(3),
    DUSRFIRE       DATE
)$$

-- Kinds of operation (pojo.PTop)
CREATE TABLE IF NOT EXISTS XTOP (
    ITOPNUM  NUMBER(5)     NOT NULL PRIMARY KEY,
    CTOPNAME VARCHAR2(250),
    ITOPSSC  NUMBER(5)
)$$

-- Operations of the kinds of operation (pojo.PSop)
CREATE TABLE IF NOT EXISTS SOP (
    ISOPID   NUMBER(5)     NOT NULL PRIMARY KEY,
    CSOPNAME VARCHAR2(250),
    ISOPTOP  NUMBER(5)
)$$

-- Messages of business processes ("bunches") for their records, per user (control.BomController)
CREATE TABLE IF NOT EXISTS MBUNCH_AT (
    ID         BIGINT         NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CPROCESS   VARCHAR2(30)   NOT NULL,
    CRECORDREF VARCHAR2(100),
    CMESSAGE   VARCHAR2(2000),
    CUSER      VARCHAR2(100)  NOT NULL,
    DCREATE    DATE           NOT NULL
)$$

CREATE OR REPLACE PACKAGE MBUNCH AS
    PROCEDURE Put_AT(Process VARCHAR2, RecordRef VARCHAR2, Message VARCHAR2);
END;
$$

CREATE OR REPLACE PACKAGE BODY MBUNCH AS
    -- Writes a message of the process for the record, as the current user's
    PROCEDURE Put_AT(Process VARCHAR2, RecordRef VARCHAR2, Message VARCHAR2) AS
    BEGIN
        INSERT INTO MBUNCH_AT (CPROCESS, CRECORDREF, CMESSAGE, CUSER, DCREATE)
        VALUES (Process, RecordRef, SUBSTR(Message, 1, 2000), USER(), SYSDATE);
    END;
END;
$$

DELIMITER ;
