-- Stand-in schema for "Маршрутизация" (PDrrMain) (package ru.dorrara.fxpdoc.man_rout): what its
-- first form reads when it opens: ViewDrrController, rows of PDrr. Tables carry the columns of the
-- entities' @Column lists and of the given SQL. Re-runnable.

-- DRR (PDrr) - documents to route
CREATE TABLE IF NOT EXISTS DRR (
    ITRNNUM              NUMBER(12),
    ITRNANUM             NUMBER(12),
    ITRNTYPE             NUMBER(3),
    ITRNSOP              NUMBER(3),
    ITRNBATNUM           NUMBER(4),
    ITRNDOCNUM           NUMBER(16),
    CTRNCLIENT_ACC       VARCHAR2(35),
    CACCCUSBAN           VARCHAR2(1),
    CTRNMFOA             VARCHAR2(11),
    CTRNACCA             VARCHAR2(35),
    MTRNSUM              NUMBER(20,2),
    CTRNCORACCA          VARCHAR2(25),
    DTRNDOC              DATE,
    CTRNVO               VARCHAR2(2),
    ITRNPRIORITY         NUMBER(1),
    CTRNIDOPEN           VARCHAR2(30),
    CTRNIDAFFIRM         VARCHAR2(30),
    CTRNCUR              VARCHAR2(3),
    CTRNACCD             VARCHAR2(25),
    CTRNACCC             VARCHAR2(25),
    CTRNCURC             VARCHAR2(3),
    CTRNMFOO             VARCHAR2(11),
    CTRNCORACCO          VARCHAR2(25),
    CTRNBNAMEA           VARCHAR2(160),
    CTRNTEXT4            VARCHAR2(64),
    CTRNDWAY             VARCHAR2(1),
    CTRNCLIENT_INN       VARCHAR2(13),
    CTRNCLIENT_KPP       VARCHAR2(9),
    CTRNCLIENT_NAME      VARCHAR2(300),
    CTRNINNA             VARCHAR2(13),
    CTRNKPPA             VARCHAR2(9),
    CTRNOWNA             VARCHAR2(300),
    CTRNPURP             VARCHAR2(1024),
    DTRNCREATE           DATE,
    DTRNVAL              DATE,
    DTRNTRAN             DATE,
    CTRNSTATE1           VARCHAR2(1),
    CBNK_KOR             VARCHAR2(1),
    IDSMR                VARCHAR2(3)
);

-- PDrr is an IDeptInfoTable: the budget-payment (dept-info) columns and CNALFLAG.
ALTER TABLE DRR ADD COLUMN IF NOT EXISTS CNALFLAG VARCHAR2(1),
    ADD COLUMN IF NOT EXISTS CCREATSTATUS VARCHAR2(2),
    ADD COLUMN IF NOT EXISTS CBUDCODE VARCHAR2(20),
    ADD COLUMN IF NOT EXISTS COKATOCODE VARCHAR2(11),
    ADD COLUMN IF NOT EXISTS CNALPURP VARCHAR2(2),
    ADD COLUMN IF NOT EXISTS CNALPERIOD VARCHAR2(10),
    ADD COLUMN IF NOT EXISTS CNALDOCNUM VARCHAR2(15),
    ADD COLUMN IF NOT EXISTS CNALDOCDATE VARCHAR2(10),
    ADD COLUMN IF NOT EXISTS CNALTYPE VARCHAR2(2),
    ADD COLUMN IF NOT EXISTS CDOCINDEX VARCHAR2(25);

-- ROUTING: the routing package's functions that the forms read (their options' macros).
DELIMITER $$

CREATE OR REPLACE PACKAGE ROUTING AS
    FUNCTION Is_MultiBranchUser RETURN INT;
    FUNCTION Get_IntRKCCorAcc RETURN VARCHAR2;
END;
$$

CREATE OR REPLACE PACKAGE BODY ROUTING AS
    -- 1 (true) where the session's user works in more than one branch.
    FUNCTION Is_MultiBranchUser RETURN INT AS
    BEGIN
        RETURN CASE WHEN UTIL.Is_MultiBranchUser () = 'Y' THEN 1 ELSE 0 END;
    END;

    -- The bank's correspondent account at its settlement centre: the global preference
    -- ROUTING.INT_RKC_CORACC, kept by the bank (no row ships).
    FUNCTION Get_IntRKCCorAcc RETURN VARCHAR2 AS
    BEGIN
        RETURN PREF.Get_Global_Pref ('ROUTING.INT_RKC_CORACC', NULL);
    END;
END;
$$

DELIMITER ;

-- For given SQL that calls them without parentheses (ROUTING.Get_IntRKCCorAcc).
CREATE OR REPLACE VIEW ROUTING AS
    SELECT ROUTING.Get_IntRKCCorAcc () AS Get_IntRKCCorAcc FROM DUAL;
