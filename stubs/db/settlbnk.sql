-- Stand-in schema for "Выписки по корреспондентским счетам" (PVBnkVMain) (package
-- ru.dorrara.fxpdoc.settlbnk): what its first form reads when it opens: ViewVBnkVController, the
-- lines PVBnkV of a statement, its header PBnkVh and the header chooser PBnkVhLov (named queries
-- over BNK_VH, POT_MF, ACC_MF). Tables carry the columns of the entities' @Column lists and of the
-- given SQL. Re-runnable.

-- V_BNK_V (PVBnkV) - lines of the statements (IDHEAD: BNK_VH.ID)
CREATE TABLE IF NOT EXISTS V_BNK_V (
    ID                   NUMBER(38),
    IDHEAD               NUMBER(38),
    IED_NO               NUMBER(9),
    IED_AUTHOR           NUMBER(10),
    DED_DATE             DATE,
    IACCDOCNO            NUMBER(7),
    DACCDOCDATE          DATE,
    CTRANSKIND           VARCHAR2(2),
    CBIC                 VARCHAR2(9),
    CCORRACC             VARCHAR2(25),
    CPAYERPERSONALACC    VARCHAR2(25),
    CPAYEEPERSONALACC    VARCHAR2(25),
    CTURNOVERKIND        VARCHAR2(1),
    MDEBIT               NUMBER(20,2),
    MCREDIT              NUMBER(20,2),
    CDOCDWAY             VARCHAR2(1)
);
-- the row's ROWID, and BNK_V, the lines as the bank's table of that name (the marked list's print
-- copies the marks into MRK by it: MRK_UTIL.Table_To_Mrk)
ALTER TABLE V_BNK_V ADD COLUMN IF NOT EXISTS ROWID VARCHAR2(36) NOT NULL DEFAULT UUID();
CREATE OR REPLACE VIEW BNK_V AS SELECT * FROM V_BNK_V;

-- BNK_VH: headers of the statements (named queries of PBnkVh, PBnkVhLov)
CREATE TABLE IF NOT EXISTS BNK_VH (
    ID                   NUMBER(38),
    IDPOT                NUMBER(38),
    CBIC                 VARCHAR2(9),
    CNAME                VARCHAR2(80),
    CACC                 VARCHAR2(25),
    CACCNAME             VARCHAR2(80),
    DLASTMOVETDATE       DATE,
    MENTERBAL            NUMBER(20,2),
    DTRANSDATE           DATE,
    MOUTBAL              NUMBER(20,2),
    MDEBITSUM            NUMBER(20,2),
    MCREDITSUM           NUMBER(20,2),
    MRESERVEDSUM         NUMBER(20,2),
    MCREDITLIMITSUM      NUMBER(20,2),
    MGIVECREDITSUM       NUMBER(20,2),
    CABSTRACTKIND        VARCHAR2(1),
    DABSTRACTDATE        DATE,
    IDAYNO               NUMBER(38),
    CPARTAGGREGATEID     VARCHAR2(30),
    CPARTLOAD            VARCHAR2(250),
    MARRESTSUM           NUMBER(20,2),
    MFPSLIQUIDITY        NUMBER(20,2),
    MENTERBALANCE        NUMBER(20,2),
    MCURRENTBALANCE      NUMBER(20,2),
    MFPSCREDITSUM        NUMBER(20,2),
    MFPSDEBETSUM         NUMBER(20,2)
);

-- POT_MF (named queries of PBnkVh, PBnkVhLov): the portions of documents of a correspondent
-- account of the user's branches, a view over POT_T (settleca.sql). ACC_MF: the accounts (XACC) of
-- the user's branches, as the header chooser (PBnkVhLov, opened at once when the form gets no
-- header) reads their names. Tables in earlier schemas.
DROP TABLE IF EXISTS ACC_MF;
CREATE OR REPLACE VIEW ACC_MF AS
    SELECT IDSMR, CACCACC, CACCCUR, CACCNAME FROM XACC WHERE IDSMR IN (SELECT IDSMR FROM V_SMR);

-- D2P: an outgoing document affirmed with its message: the operation (iD2PTrnNum, iD2PTrnANum)
-- and the message's unique number (date YYYYMMDD, author's code, ED number), by which a debit line
-- of a statement finds it (blocks ShowDebitDoc, ShowCreditDoc of ViewVBnkVController)
CREATE TABLE IF NOT EXISTS D2P (
    ID2PTRNNUM     NUMBER(38),
    ID2PTRNANUM    NUMBER(38),
    CD2PUNIQUENUM  VARCHAR2(30)
);

-- DVR: the operations created from a loaded statement document (iDvrBnkID: BNK.IBNKID)
CREATE TABLE IF NOT EXISTS DVR (
    IDVRBNKID      NUMBER(12),
    IDVRTRNNUM     NUMBER(38),
    IDVRTRNANUM    NUMBER(38)
);
