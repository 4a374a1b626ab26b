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
    PROCEDURE Man_Check (pMarker NUMBER, pTypeRoute NUMBER, pCorAcc VARCHAR2, pCorCur VARCHAR2);
    PROCEDURE Man_Warn (pMarker NUMBER, pBunch VARCHAR2, pCorAcc VARCHAR2);
    PROCEDURE Do_Manual (pBunch VARCHAR2, pMarker NUMBER, pTypeRoute NUMBER, pCorAcc VARCHAR2, pPortion NUMBER,
                         pDateType VARCHAR2, pDate DATE, pPrint VARCHAR2);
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

    -- The manual routing's check: Ok 1 and Error where nothing is marked, or where a route
    -- through a correspondent account (types 0 and 1) names none of the bank's (MCA) in its
    -- currency; else Ok 0.
    PROCEDURE Man_Check (pMarker NUMBER, pTypeRoute NUMBER, pCorAcc VARCHAR2, pCorCur VARCHAR2) AS
        n INT;
        vErr VARCHAR2(500);
    BEGIN
        SELECT COUNT (*) INTO n FROM MRK_ID2 WHERE IDMarker = pMarker;
        IF n = 0 THEN
            vErr := 'Нет отмеченных документов';
        ELSIF NVL (pTypeRoute, 0) != 2 THEN
            SELECT COUNT (*) INTO n FROM MCA WHERE CMCAACC = pCorAcc AND CMCACUR = NVL (pCorCur, CMCACUR);
            IF n = 0 THEN
                vErr := CONCAT ('Счет ', NVL (pCorAcc, '(пусто)'), ' не является корреспондентским счетом банка');
            END IF;
        END IF;
        SELECT CASE WHEN vErr IS NULL THEN 0 ELSE 1 END AS "Ok", vErr AS "Error" FROM DUAL;
    END;

    -- Warnings before routing (Cnt, then one row each: tabWarn the text, tabDef its title): the
    -- marked documents of the list already sent through that correspondent account.
    PROCEDURE Man_Warn (pMarker NUMBER, pBunch VARCHAR2, pCorAcc VARCHAR2) AS
        n INT;
    BEGIN
        SELECT COUNT (*) INTO n FROM DRR d JOIN MRK_ID2 m ON m.IDRow = d.ITRNNUM AND m.IDARow = d.ITRNANUM
         WHERE m.IDMarker = pMarker AND d.CTRNCORACCA = pCorAcc AND pBunch = 'MANUAL_ROUTING';
        SELECT n AS "Cnt" FROM DUAL;
        SELECT CONCAT ('Документ ', d.ITRNNUM, ' уже направлен через корр. счет ', pCorAcc) AS "tabWarn",
               'Маршрутизация' AS "tabDef"
          FROM DRR d JOIN MRK_ID2 m ON m.IDRow = d.ITRNNUM AND m.IDARow = d.ITRNANUM
         WHERE m.IDMarker = pMarker AND d.CTRNCORACCA = pCorAcc AND pBunch = 'MANUAL_ROUTING'
         ORDER BY d.ITRNNUM;
    END;

    -- The marked documents routed by the type (0 through the correspondent account, 1
    -- inter-branch, 2 internal) on the operation's date (PARSE_CORACC.Operation_Date, man_aff.sql):
    -- they leave the list (IDOC_CTRL.Move_Marked, action ROUTE_<type>, argument the account and
    -- portion) and give ProcessedDocs, PrintMarkerId.
    PROCEDURE Do_Manual (pBunch VARCHAR2, pMarker NUMBER, pTypeRoute NUMBER, pCorAcc VARCHAR2, pPortion NUMBER,
                         pDateType VARCHAR2, pDate DATE, pPrint VARCHAR2) AS
        vDate VARCHAR2(30) := PARSE_CORACC.Operation_Date (pDateType, pDate);
    BEGIN
        IDOC_CTRL.Move_Marked (pBunch, pMarker, CONCAT ('ROUTE_', NVL (pTypeRoute, 0)),
            CONCAT (NVL (pCorAcc, '-'), ' ', NVL (CAST (pPortion AS VARCHAR(10)), '-'), ' ', vDate), NVL (pPrint, 'N'));
    END;
END;
$$

DELIMITER ;

-- For given SQL that calls them without parentheses (ROUTING.Get_IntRKCCorAcc).
CREATE OR REPLACE VIEW ROUTING AS
    SELECT ROUTING.Get_IntRKCCorAcc () AS Get_IntRKCCorAcc FROM DUAL;

-- MCA: the bank's correspondent accounts (man_rout PMca, the re-routing form's account list);
-- kept by the bank, no rows ship. SMR.CSMRCUR: the branch's base currency.
CREATE TABLE IF NOT EXISTS MCA (
    IDSMR   VARCHAR2(3)  NOT NULL,
    CMCAACC VARCHAR2(25) NOT NULL,
    CMCACUR VARCHAR2(3)  NOT NULL,
    PRIMARY KEY (CMCAACC, CMCACUR, IDSMR)
);
ALTER TABLE SMR ADD COLUMN IF NOT EXISTS CSMRCUR VARCHAR2(3) DEFAULT 'RUR';

-- ROUTING.Get_Static: the routing settings record (rDnv.iDnvSaveRouteType: 1 where the route
-- type of an account is kept in DNV.ROUTING.<account>; the global preference
-- DNV.SAVE_ROUTE_TYPE, else 0), read by the macros as the column rDnv$<field>.
CREATE OR REPLACE VIEW ROUTING$Get_Static AS
    SELECT CAST (PREF.Get_Global_Pref ('DNV.SAVE_ROUTE_TYPE', '0') AS INTEGER) AS rDnv$iDnvSaveRouteType FROM DUAL;
