-- Stand-in schema for "Документы картотеки №1/№2", their archives and the visual control
-- (PXTrcMain) (package ru.dorrara.fxpdoc.document): what its first form reads when it opens:
-- ViewXTrcController (through ActionShowFile), rows of PXTrc. Tables carry the columns of the
-- entities' @Column lists and of the given SQL. Re-runnable.

-- The kinds of the payment order a document written off in part becomes (document.EditFormController
-- Recode_Type: 28 to the bank's own customer, 11 to another bank's); XTOP is bicontrol.sql's.
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (28, 'Платежный ордер'), (11, 'Платежный ордер в другой банк');

-- XTRC_T - documents of the card files, read as XTRC (PXTrc, below)
CREATE TABLE IF NOT EXISTS XTRC_T (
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
ALTER TABLE XTRC_T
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

-- TRC_STAT (PTrcStat) - the history of a card file document's status (NC state): the document's
-- CTRCSTATENC is that of its latest row ('0' without any), kept so by the triggers below.
CREATE TABLE IF NOT EXISTS TRC_STAT (
    INUM                 NUMBER(38)   NOT NULL,
    IANUM                NUMBER(38)   NOT NULL,
    DACTION              DATE         NOT NULL,
    CACTDESC             VARCHAR2(2000),
    CSTATENC             VARCHAR2(1)  NOT NULL,
    PRIMARY KEY (INUM, IANUM, DACTION)
);

DELIMITER $$
CREATE OR REPLACE TRIGGER TRC_STAT_AI AFTER INSERT ON TRC_STAT FOR EACH ROW
BEGIN
    UPDATE XTRC SET CTRCSTATENC = NVL ((SELECT s.CSTATENC FROM TRC_STAT s WHERE s.INUM = NEW.INUM AND s.IANUM = NEW.IANUM
        ORDER BY s.DACTION DESC LIMIT 1), '0') WHERE ITRCNUM = NEW.INUM AND ITRCANUM = NEW.IANUM;
END;
$$
CREATE OR REPLACE TRIGGER TRC_STAT_AU AFTER UPDATE ON TRC_STAT FOR EACH ROW
BEGIN
    UPDATE XTRC SET CTRCSTATENC = NVL ((SELECT s.CSTATENC FROM TRC_STAT s WHERE s.INUM = NEW.INUM AND s.IANUM = NEW.IANUM
        ORDER BY s.DACTION DESC LIMIT 1), '0') WHERE ITRCNUM = NEW.INUM AND ITRCANUM = NEW.IANUM;
END;
$$
CREATE OR REPLACE TRIGGER TRC_STAT_AD AFTER DELETE ON TRC_STAT FOR EACH ROW
BEGIN
    UPDATE XTRC SET CTRCSTATENC = NVL ((SELECT s.CSTATENC FROM TRC_STAT s WHERE s.INUM = OLD.INUM AND s.IANUM = OLD.IANUM
        ORDER BY s.DACTION DESC LIMIT 1), '0') WHERE ITRCNUM = OLD.INUM AND ITRCANUM = OLD.IANUM;
END;
$$
DELIMITER ;

-- The card file documents' further requisites that their edit form shows (PFormEntity)
ALTER TABLE XTRC_T
    ADD COLUMN IF NOT EXISTS CTRCTEXT3     VARCHAR2(250),
    ADD COLUMN IF NOT EXISTS ITRCWRITEOFF  NUMBER(12),
    ADD COLUMN IF NOT EXISTS ITRCANNEXDOC  NUMBER(12),
    ADD COLUMN IF NOT EXISTS ITRCANNEXLEAF NUMBER(12),
    ADD COLUMN IF NOT EXISTS CTRCCONTENT   VARCHAR2(250);

-- GTC (PCatGrGtc): the category groups (OBC/OBG) of the card file documents
CREATE TABLE IF NOT EXISTS GTC (
    IGTCTRCNUM  NUMBER(12) NOT NULL,
    IGTCTRCANUM NUMBER(12) NOT NULL,
    IGTCCAT     NUMBER(3)  NOT NULL,
    IGTCNUM     NUMBER(5)  NOT NULL,
    PRIMARY KEY (IGTCTRCNUM, IGTCTRCANUM, IGTCCAT, IGTCNUM)
);

-- The attributes of the card file documents (types in TRN_ATTR_TYPE) and V_TRC_ATTR (PVTrcXAttr) over them
CREATE TABLE IF NOT EXISTS TRC_ATTR_VAL (
    INUM       NUMBER(12)     NOT NULL,
    IANUM      NUMBER(12)     NOT NULL,
    ID_ATTR    NUMBER(10)     NOT NULL,
    VALUE_CHAR VARCHAR2(2000),
    PRIMARY KEY (INUM, IANUM, ID_ATTR)
);
CREATE OR REPLACE VIEW V_TRC_ATTR AS
    SELECT v.INUM, v.IANUM, v.ID_ATTR, t.CNAME, v.VALUE_CHAR AS CVALUE
      FROM TRC_ATTR_VAL v JOIN TRN_ATTR_TYPE t ON t.ID = v.ID_ATTR;

-- The visual post-control of the card file documents: CTRCCTRL_TYPE 'V' while a document waits
-- for it; the day it was affirmed and the batch it was affirmed in.
ALTER TABLE XTRC_T
    ADD COLUMN IF NOT EXISTS CTRCCTRL_TYPE  VARCHAR2(1),
    ADD COLUMN IF NOT EXISTS DTRCAFFIRM     DATE,
    ADD COLUMN IF NOT EXISTS ITRCAFFIRMBAT  NUMBER(4);

-- Each document's ROWID (the print of the marked list copies marks by it) and TRC_MF, the card
-- files' documents of every branch of the user (the marked list and the mark bar's sums read it).
ALTER TABLE XTRC_T ADD COLUMN IF NOT EXISTS ROWID VARCHAR2(36) DEFAULT (UUID()) NOT NULL;
CREATE OR REPLACE VIEW TRC_MF AS SELECT * FROM XTRC_T WHERE IDSMR IN (SELECT IDSMR FROM V_SMR);
-- TRC: the card files' documents of the session's branch (the one it chose, the user's before a
-- choice: a one-branch user's own), as the pay-account list (card.PPayAcc) joins them and the write-off
-- (document.PTrcWriteOff) reads one
CREATE OR REPLACE VIEW TRC AS SELECT * FROM TRC_MF WHERE XXI_CONTEXT.Get_IDSmr () IS NULL OR IDSMR = XXI_CONTEXT.Get_IDSmr ();

-- TRC_DEPT_INFO (joined by document.PTrcWriteOff): the tax requisites of the card files' documents,
-- which XTRC keeps itself
CREATE OR REPLACE VIEW TRC_DEPT_INFO AS
    SELECT ITRCNUM AS INUM, ITRCANUM AS IANUM, CCREATSTATUS, CBUDCODE, COKATOCODE, CNALPURP, CNALPERIOD, CNALDOCNUM,
           CNALDOCDATE, CNALTYPE, CDOCINDEX FROM XTRC_T;
-- Why a document was not written off (CARD.Set_TrcMessage)
ALTER TABLE XTRC_T ADD COLUMN IF NOT EXISTS CTRCMESSAGE VARCHAR2(2000);
-- XTRC (PXTrc): the card files' documents of the session's branch (ActionChangeIDSmr; the user's before
-- a choice); a new one belongs to the session's branch where it names none. A table in earlier schemas.
DROP TABLE IF EXISTS XTRC;
CREATE OR REPLACE VIEW XTRC AS SELECT * FROM XTRC_T WHERE XXI_CONTEXT.Get_IDSmr () IS NULL AND IDSMR IN (SELECT IDSMR FROM V_SMR) OR IDSMR = XXI_CONTEXT.Get_IDSmr ();
DELIMITER $$
CREATE OR REPLACE TRIGGER XTRC_T_BI BEFORE INSERT ON XTRC_T FOR EACH ROW
BEGIN
    SET NEW.IDSMR = NVL (NEW.IDSMR, Session_IDSmr ());
END;
$$
DELIMITER ;
-- TRC_LASTDOC_TMP: the operations the session's last write-off made (Oracle's temporary table:
-- kept per session here by the connection's id)
CREATE TABLE IF NOT EXISTS TRC_LASTDOC_T (
    ISESSION             NUMBER(38) NOT NULL,
    ITRNNUM              NUMBER(12) NOT NULL,
    ITRNANUM             NUMBER(12) NOT NULL
);
CREATE OR REPLACE VIEW TRC_LASTDOC_TMP AS SELECT ITRNNUM, ITRNANUM FROM TRC_LASTDOC_T WHERE ISESSION = CONNECTION_ID ();

-- TRC_TO_VDC: the operations (iVDC_Num/ANum) a card file's document (iTRC_Num/ANum) was taken into;
-- the document's operation history reads them with its own (ContextMenuXTrcController MI_HISTOR/MI_CHILD)
CREATE TABLE IF NOT EXISTS TRC_TO_VDC (
    ITRC_NUM             NUMBER(12) NOT NULL,
    ITRC_ANUM            NUMBER(12) NOT NULL,
    IVDC_NUM             NUMBER(12) NOT NULL,
    IVDC_ANUM            NUMBER(12) NOT NULL
);
-- Oracle's TO_NUMBER (text) and its one-row SYS.DUAL, which that given SQL reads (in the server's sys
-- schema, readable by this database's users; this file is loaded as root by start.sh)
DELIMITER $$
CREATE OR REPLACE FUNCTION TO_NUMBER (pText VARCHAR2) RETURN DECIMAL(38,10) AS
BEGIN
    RETURN CAST (TRIM (pText) AS DECIMAL(38,10));
END;
$$
DELIMITER ;
CREATE OR REPLACE VIEW sys.`DUAL` AS SELECT 'X' AS DUMMY;
DELIMITER $$
BEGIN
    FOR u IN (SELECT User AS uname, Host AS uhost FROM mysql.db WHERE Db = DATABASE ()) LOOP
        EXECUTE IMMEDIATE 'GRANT SELECT ON sys.`DUAL` TO ''' || u.uname || '''@''' || u.uhost || '''';
    END LOOP;
END;
$$
DELIMITER ;

-- TRC_PAYACC (card.PPayAcc, document.PPayAccByDoc) - the accounts a document may be paid from
CREATE TABLE IF NOT EXISTS TRC_PAYACC (
    INUM                 NUMBER(12) NOT NULL,
    IANUM                NUMBER(12) NOT NULL,
    CACC                 VARCHAR2(25) NOT NULL,
    CCUR                 VARCHAR2(3),
    IDSMR                VARCHAR2(3)
);
