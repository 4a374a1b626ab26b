-- Stand-in schema for "Отложенные платежи" and "Архив отложенных платежей" (PDpXdocMain) (package
-- ru.dorrara.fxpdoc.dp_doc): what its first forms read when they open: ViewDpXdocController
-- (through ActionShowDpDoc), rows of PDpXdoc and the types PDpDocType (named query over
-- DP_DOCTYPE). Tables carry the columns of the entities' @Column lists and of the given SQL.
-- Re-runnable.

-- DP_XDOC (PDpXdoc) - postponed payments
CREATE TABLE IF NOT EXISTS DP_XDOC (
    ITYPE                NUMBER(3),
    ISOP                 NUMBER(3),
    IBATHNUM             NUMBER(4),
    IDOCNUM              NUMBER(16),
    CPAYERACC            VARCHAR2(25),
    CRECIPMFO            VARCHAR2(9),
    CRECIPACC            VARCHAR2(25),
    MSUMM                NUMBER(20,2),
    CCUR                 VARCHAR2(3),
    CPAYERCUR            VARCHAR2(3),
    CCURC                VARCHAR2(3),
    CRECIPSBCODE         NUMBER(10),
    CRECIPCORACC         VARCHAR2(25),
    IDDOCTYPE            NUMBER(38),
    COPER                VARCHAR2(30),
    CPAYERINN            VARCHAR2(13),
    CPAYERKPP            VARCHAR2(9),
    CPAYERNAME           VARCHAR2(300),
    CRECIPINN            VARCHAR2(13),
    CRECIPKPP            VARCHAR2(9),
    CRECIPNAME           VARCHAR2(300),
    CRECIPBANKNAME       VARCHAR2(160),
    CRECIPBANKCITY       VARCHAR2(30),
    CVO                  VARCHAR2(2),
    IPRIORITY            NUMBER(1),
    CDWAY                VARCHAR2(1),
    CFROM                VARCHAR2(512),
    CPURP                VARCHAR2(1024),
    DTCREATE             DATE,
    DDOC                 DATE,
    DCREATE              DATE,
    DSHADOW              DATE,
    ID                   NUMBER(38),
    DVAL                 DATE,
    IANNEXLEAF           NUMBER(38),
    IACPTTERM            NUMBER(38),
    IDSMR                VARCHAR2(3)
);

-- the document's budget (tax) fields, read by PDpXdoc through control.IDeptInfoTable
ALTER TABLE DP_XDOC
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

-- DP_DOCTYPE: types of postponed payments (named query of PDpDocType)
CREATE TABLE IF NOT EXISTS DP_DOCTYPE (
    IDTYPE       NUMBER(38)    NOT NULL PRIMARY KEY,
    CDESCRIPTION VARCHAR2(250)
);

DELIMITER $$

-- LNNVL (condition): 1 where the condition is false or unknown, else 0 (the where predicate of
-- ViewDpXdocController)
CREATE OR REPLACE FUNCTION LNNVL (pCond INT) RETURN INT AS
BEGIN
    IF pCond IS NULL OR pCond = 0 THEN
        RETURN 1;
    END IF;
    RETURN 0;
END;
$$

DELIMITER ;

DELIMITER $$

-- DP_DOC_PAINT: what the list of postponed payments paints on its rows
-- (plsql/ViewDpXdocController.xml "LoadPaintingData").
CREATE OR REPLACE PACKAGE DP_DOC_PAINT AS
    FUNCTION Hold_Sum (pId NUMBER) RETURN NUMBER(20,2);
    FUNCTION Color_PayAcc (pId NUMBER) RETURN VARCHAR2;
END;
$$

CREATE OR REPLACE PACKAGE BODY DP_DOC_PAINT AS
    -- The sum held on the payer's account of the document (ACC_OVER_SUM); 0 where none.
    FUNCTION Hold_Sum (pId NUMBER) RETURN NUMBER(20,2) AS
        m NUMBER(20,2);
    BEGIN
        SELECT NVL (SUM (h.MAOSSUMMA), 0) INTO m
          FROM DP_XDOC d JOIN ACC_OVER_SUM h
            ON h.CAOSACC = d.CPAYERACC AND h.CAOSCUR = NVL (d.CPAYERCUR, d.CCUR) AND h.IDSMR = d.IDSMR
         WHERE d.ID = pId;
        RETURN m;
    END;

    -- Red where the payer's account carries a flag by its latest change (ACH), else none.
    FUNCTION Color_PayAcc (pId NUMBER) RETURN VARCHAR2 AS
        f VARCHAR2(1);
    BEGIN
        SELECT MAX (h.CACHFLAG) INTO f
          FROM DP_XDOC d JOIN ACH h
            ON h.CACHACC = d.CPAYERACC AND h.CACHCUR = NVL (d.CPAYERCUR, d.CCUR) AND h.IDSMR = d.IDSMR
         WHERE d.ID = pId
           AND h.DACHDATE = (SELECT MAX (a.DACHDATE) FROM ACH a
                              WHERE a.CACHACC = h.CACHACC AND a.CACHCUR = h.CACHCUR AND a.IDSMR = h.IDSMR);
        RETURN CASE WHEN f IS NOT NULL THEN 'red' END;
    END;
END;
$$

DELIMITER ;
