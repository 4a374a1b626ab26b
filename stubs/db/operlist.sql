-- Stand-in schema for "Реестр платежных документов" (PTrnMain.showViewTrn) (package
-- ru.dorrara.fxpdoc.operlist): what its first form reads when it opens: ViewTrnController (through
-- ActionShowOperlist), rows of PTrn / PTrnPartCurrent. Tables carry the columns of the entities'
-- @Column lists and of the given SQL. Re-runnable.

-- The columns OCASH.<attr> of PTable are attributes of an Oracle object column (cash desk data);
-- the stand-in has a column of each such name ("OCASH.CCASHIER"), which the data layer selects quoted.

-- V_XPDOC (PTrn) - the register of payment documents; its base tables are not in the code, so a table
CREATE TABLE IF NOT EXISTS V_XPDOC (
    ITRNNUM              NUMBER(12),
    ITRNANUM             NUMBER(12),
    IDSMR                VARCHAR2(3),
    DTRNTRAN_T           DATE,
    ITRNTYPE             NUMBER(3),
    ITRNSOP              NUMBER(3),
    ITRNBATNUM           NUMBER(4),
    ITRNDOCNUM           NUMBER(16),
    CTRNACCD             VARCHAR2(25),
    CTRNCUR              VARCHAR2(3),
    CTRNACCC             VARCHAR2(25),
    CTRNCURC             VARCHAR2(3),
    MTRNSUM              NUMBER(20,2),
    MTRNSUMC             NUMBER(20,2),
    MTRNRSUM             NUMBER(20,2),
    DTRNDOC              DATE,
    DTRNCREATE           DATE,
    DTRNVAL              DATE,
    DTRNSHADOW           DATE,
    CTRNIDOPEN           VARCHAR2(2000),
    CTRNIDAFFIRM         VARCHAR2(2000),
    CTRNREF              VARCHAR2(2000),
    CTRNSTATE1           VARCHAR2(1),
    CTRNSTATE2           VARCHAR2(1),
    CTRNSTATE3           VARCHAR2(1),
    CTRNSTATE4           VARCHAR2(1),
    CTRNSTATE5           VARCHAR2(1),
    CTRNPURP             VARCHAR2(2000),
    CTRNVO               VARCHAR2(2),
    CTRNDWAY             VARCHAR2(1),
    ITRNCOCODE           NUMBER(3),
    ITRNPRIORITY         NUMBER(1),
    ITRNANNEXDOC         NUMBER(38),
    ITRNANNEXLEAF        NUMBER(38),
    CPAY_BIC             VARCHAR2(11),
    CPAY_CORACC          VARCHAR2(25),
    CPAY_ACC             VARCHAR2(35),
    CPAY_NAME            VARCHAR2(300),
    CPAY_INN             VARCHAR2(13),
    CPAY_KPP             VARCHAR2(9),
    CREC_BIC             VARCHAR2(11),
    CREC_CORACC          VARCHAR2(25),
    CREC_ACC             VARCHAR2(35),
    CREC_NAME            VARCHAR2(300),
    CREC_INN             VARCHAR2(13),
    CREC_KPP             VARCHAR2(13)
);

-- V_XPDOC: the cash desk attributes of the document (OCASH, see above)
ALTER TABLE V_XPDOC
    ADD COLUMN IF NOT EXISTS "OCASH.CCASHIER"      VARCHAR2(30),
    ADD COLUMN IF NOT EXISTS "OCASH.CCASHIER_CRED" VARCHAR2(30),
    ADD COLUMN IF NOT EXISTS "OCASH.ICODE_CRED"    NUMBER(10),
    ADD COLUMN IF NOT EXISTS "OCASH.IDOCNUM_CRED"  NUMBER(16);

-- V_XPDOC_PART_CURRENT (PTrnPartCurrent): the same rows restricted to the current part; a plain view over V_XPDOC
CREATE OR REPLACE VIEW V_XPDOC_PART_CURRENT AS
    SELECT ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN_T, ITRNTYPE, ITRNSOP, ITRNBATNUM, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, MTRNSUMC, MTRNRSUM, DTRNDOC, DTRNCREATE, DTRNVAL, DTRNSHADOW, CTRNIDOPEN, CTRNIDAFFIRM, CTRNREF, CTRNSTATE1, CTRNSTATE2, CTRNSTATE3, CTRNSTATE4, CTRNSTATE5, CTRNPURP, CTRNVO, CTRNDWAY, ITRNCOCODE, ITRNPRIORITY, ITRNANNEXDOC, ITRNANNEXLEAF, CPAY_BIC, CPAY_CORACC, CPAY_ACC, CPAY_NAME, CPAY_INN, CPAY_KPP, CREC_BIC, CREC_CORACC, CREC_ACC, CREC_NAME, CREC_INN, CREC_KPP,
           "OCASH.CCASHIER", "OCASH.CCASHIER_CRED", "OCASH.ICODE_CRED", "OCASH.IDOCNUM_CRED"
      FROM V_XPDOC;

-- TRM_TRN: the transactions a summary document (V_XTRM.ID) was made of; kept by the bank.
CREATE TABLE IF NOT EXISTS TRM_TRN (
    ID       NUMBER(38) NOT NULL,
    ITRNNUM  NUMBER(38) NOT NULL,
    ITRNANUM NUMBER(38) NOT NULL,
    PRIMARY KEY (ITRNNUM, ITRNANUM, ID)
);

DELIMITER $$

-- TRN_LINK: what a transaction of the register belongs to (plsql/ViewTrnController.xml
-- "TablePostQuery").
CREATE OR REPLACE PACKAGE TRN_LINK AS
    FUNCTION Get_TrrId (pNum NUMBER, pANum NUMBER) RETURN NUMBER(38);
    FUNCTION Get_TrmId (pNum NUMBER, pANum NUMBER) RETURN NUMBER(38);
END;
$$

CREATE OR REPLACE PACKAGE BODY TRN_LINK AS
    -- The register of mass payments whose posting or anchor document the transaction is; NULL
    -- where none.
    FUNCTION Get_TrrId (pNum NUMBER, pANum NUMBER) RETURN NUMBER(38) AS
        n NUMBER(38);
    BEGIN
        SELECT MAX (ID) INTO n FROM V_XTRR
         WHERE (ITRRNUM = pNum AND ITRRANUM = pANum) OR (ITRRNUMANC = pNum AND ITRRANUMANC = pANum);
        RETURN n;
    END;

    -- The summary document the transaction went into; NULL where none.
    FUNCTION Get_TrmId (pNum NUMBER, pANum NUMBER) RETURN NUMBER(38) AS
        n NUMBER(38);
    BEGIN
        SELECT MAX (ID) INTO n FROM TRM_TRN WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
        RETURN n;
    END;
END;
$$

DELIMITER ;
