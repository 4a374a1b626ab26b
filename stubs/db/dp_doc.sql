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
