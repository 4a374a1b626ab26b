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
-- kept by the bank, no rows ship; those of the session's branch in its base currency
-- (SMR.CSMRCUR) are offered.
CREATE TABLE IF NOT EXISTS MCA (
    IDSMR   VARCHAR2(3)  NOT NULL,
    CMCAACC VARCHAR2(25) NOT NULL,
    CMCACUR VARCHAR2(3)  NOT NULL,
    PRIMARY KEY (CMCAACC, CMCACUR, IDSMR)
);

-- ROUTING.Get_Static: the routing settings record (rDnv.iDnvSaveRouteType: 1 where the route
-- type of an account is kept in DNV.ROUTING.<account>; the global preference
-- DNV.SAVE_ROUTE_TYPE, else 0), read by the macros as the column rDnv$<field>.
CREATE OR REPLACE VIEW ROUTING$Get_Static AS
    SELECT CAST (PREF.Get_Global_Pref ('DNV.SAVE_ROUTE_TYPE', '0') AS INTEGER) AS rDnv$iDnvSaveRouteType FROM DUAL;

-- IDOC_MP_PACK: registers of mass payments made of the payments waiting for routing
CREATE SEQUENCE IF NOT EXISTS MP_PACK_SEQ START WITH 70000000 INCREMENT BY 1;

-- TRR_TYPE (PTrrType): the kinds of registers: a payer's account and currency whose payments go
-- into it, or (none) the recipient bank's BIC of the payments by BESP (kind 4); kept by the bank
CREATE TABLE IF NOT EXISTS TRR_TYPE (
    ID        NUMBER(38)    NOT NULL PRIMARY KEY,
    CUNIQCODE VARCHAR2(30)  NOT NULL,
    CDESCR    VARCHAR2(250) NOT NULL,
    CPAYACC   VARCHAR2(25),
    CPAYCUR   VARCHAR2(3),
    CTRRMFOA  VARCHAR2(9)
);

DELIMITER $$

CREATE OR REPLACE PACKAGE IDOC_MP_PACK AS
    PROCEDURE CreateAuto (pDate DATE, pMarker NUMBER);
    FUNCTION BelongByAdd (pNum NUMBER, pANum NUMBER, pType NUMBER) RETURN NUMBER;
    PROCEDURE RegisterByType (pType NUMBER, pMarker NUMBER);
END;
$$

CREATE OR REPLACE PACKAGE BODY IDOC_MP_PACK AS
    -- The marked payments of the routing list (all of it where none is marked) gathered into
    -- registers (V_XTRR) dated pDate, one for each payer account, currency and recipient's bank,
    -- each payment a line (TRR_DETAIL); the payments leave the list (IDOC_CTRL.Move_Marked, action
    -- PACK). cnt the registers made, TabTrrID their ids.
    PROCEDURE CreateAuto (pDate DATE, pMarker NUMBER) AS
        vMarker NUMBER(38) := NVL (pMarker, NEXT VALUE FOR MRK_MARKER_SEQ);
    BEGIN
        IF pMarker IS NULL THEN
            INSERT INTO MRK_ID2 (IDMarker, IDRow, IDARow) SELECT vMarker, ITRNNUM, ITRNANUM FROM DRR;
        END IF;
        CREATE TEMPORARY TABLE IF NOT EXISTS MP_PACK_TMP (ID NUMBER(38), CACC VARCHAR2(25), CCUR VARCHAR2(3), CMFOA VARCHAR2(11));
        DELETE FROM MP_PACK_TMP;
        INSERT INTO MP_PACK_TMP (CACC, CCUR, CMFOA)
            SELECT DISTINCT d.CTRNACCD, d.CTRNCUR, d.CTRNMFOA FROM DRR d JOIN MRK_ID2 m ON m.IDRow = d.ITRNNUM AND m.IDARow = d.ITRNANUM
             WHERE m.IDMarker = vMarker;
        UPDATE MP_PACK_TMP SET ID = NEXT VALUE FOR MP_PACK_SEQ;
        INSERT INTO V_XTRR (ID, DTRRREG, DTRRDOC, CTRRACCD, CTRRCUR, CTRRMFOA, MTRRSUM, ITRRCNT, CTRRMFOO, CTRRCLIENT_NAME, CTRRCLIENT_INN, CTRRSTATE, CTRRIDOPEN)
            SELECT p.ID, pDate, pDate, p.CACC, p.CCUR, p.CMFOA, SUM (d.MTRNSUM), COUNT (*), MAX (d.CTRNMFOO), MAX (d.CTRNCLIENT_NAME), MAX (d.CTRNCLIENT_INN), 'N', UTIL.User_Name ()
              FROM MP_PACK_TMP p JOIN DRR d ON d.CTRNACCD = p.CACC AND d.CTRNCUR = p.CCUR AND d.CTRNMFOA <=> p.CMFOA
              JOIN MRK_ID2 m ON m.IDRow = d.ITRNNUM AND m.IDARow = d.ITRNANUM AND m.IDMarker = vMarker
             GROUP BY p.ID, p.CACC, p.CCUR, p.CMFOA;
        INSERT INTO TRR_DETAIL (ID, ID_TRR, ITRRDOCNUM, MTRRSUMC, CTRRMFOA, CTRRACCA, CTRRINNA, CTRROWNA, CTRRPURP, ITRRNUM, ITRRANUM)
            SELECT NEXT VALUE FOR MP_PACK_SEQ, p.ID, d.ITRNDOCNUM, d.MTRNSUM, d.CTRNMFOA, d.CTRNACCA, d.CTRNINNA, d.CTRNOWNA, d.CTRNPURP, d.ITRNNUM, d.ITRNANUM
              FROM MP_PACK_TMP p JOIN DRR d ON d.CTRNACCD = p.CACC AND d.CTRNCUR = p.CCUR AND d.CTRNMFOA <=> p.CMFOA
              JOIN MRK_ID2 m ON m.IDRow = d.ITRNNUM AND m.IDARow = d.ITRNANUM AND m.IDMarker = vMarker;
        IDOC_CTRL.Move_Marked ('MANUAL_ROUTING', vMarker, 'PACK', TO_CHAR (pDate, 'DD.MM.YYYY'), 'N');
        SELECT COUNT (*) AS "cnt" FROM MP_PACK_TMP;
        SELECT ID AS "TabTrrID" FROM MP_PACK_TMP ORDER BY ID;
    END;

    -- 1 when the document may go into a register of the kind: it waits for one (R), matches the
    -- kind's payer account and currency (or, a kind without one, is a BESP payment to its bank)
    -- and is in no register yet; else 0.
    FUNCTION BelongByAdd (pNum NUMBER, pANum NUMBER, pType NUMBER) RETURN NUMBER AS
        n NUMBER;
    BEGIN
        SELECT COUNT (*) INTO n FROM V_XPDOC t JOIN TRR_TYPE y ON y.ID = pType
         WHERE t.ITRNNUM = pNum AND t.ITRNANUM = pANum AND t.CTRNDNVPROC = 'R'
           AND (y.CPAYACC IS NOT NULL AND TRIM (t.CTRNACCD) = y.CPAYACC AND TRIM (t.CTRNCUR) = y.CPAYCUR
                OR y.CPAYACC IS NULL AND t.ITRNTYPE = 4 AND t.CTRNMFOA = y.CTRRMFOA)
           AND NOT EXISTS (SELECT NULL FROM TRR_DETAIL d WHERE d.ITRRNUM = pNum AND d.ITRRANUM = pANum);
        RETURN CASE WHEN n > 0 THEN 1 ELSE 0 END;
    END;

    -- The marked documents that belong to the kind go into one new register of it dated the
    -- current operating day (V_XTRR, a line each in TRR_DETAIL) and leave the routing state R:
    -- cnt the registers made (0 or 1), message, id_mrkreg the marker (MRK_ID) of the register.
    PROCEDURE RegisterByType (pType NUMBER, pMarker NUMBER) AS
        vId NUMBER(38);
        vMrk NUMBER(38);
        n INT;
    BEGIN
        CREATE TEMPORARY TABLE IF NOT EXISTS MP_PACK_DOC (ITRNNUM NUMBER(12), ITRNANUM NUMBER(12));
        DELETE FROM MP_PACK_DOC;
        INSERT INTO MP_PACK_DOC SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = pMarker AND BelongByAdd (IDRow, IDARow, pType) = 1;
        SELECT COUNT (*) INTO n FROM MP_PACK_DOC;
        IF n = 0 THEN
            SELECT 0 AS "cnt", 'Не отмечено ни одного документа для реестра' AS "message" FROM DUAL;
        ELSE
            vId := NEXT VALUE FOR MP_PACK_SEQ;
            vMrk := NEXT VALUE FOR MRK_MARKER_SEQ;
            INSERT INTO V_XTRR (ID, DTRRREG, DTRRDOC, CTRRACCD, CTRRCUR, CTRRMFOA, MTRRSUM, ITRRCNT, CTRRSTATE, CTRRIDOPEN)
                SELECT vId, UTIL."Current_Date" (), UTIL."Current_Date" (), y.CPAYACC, y.CPAYCUR, y.CTRRMFOA, SUM (t.MTRNSUM), COUNT (*), 'N', UTIL.User_Name ()
                  FROM TRR_TYPE y, MP_PACK_DOC m JOIN V_XPDOC t ON t.ITRNNUM = m.ITRNNUM AND t.ITRNANUM = m.ITRNANUM
                 WHERE y.ID = pType GROUP BY y.CPAYACC, y.CPAYCUR, y.CTRRMFOA;
            INSERT INTO TRR_DETAIL (ID, ID_TRR, ITRRDOCNUM, MTRRSUMC, CTRRMFOA, CTRRACCA, CTRRPURP, ITRRNUM, ITRRANUM)
                SELECT NEXT VALUE FOR MP_PACK_SEQ, vId, t.ITRNDOCNUM, t.MTRNSUM, t.CTRNMFOA, t.CTRNACCC, t.CTRNPURP, t.ITRNNUM, t.ITRNANUM
                  FROM MP_PACK_DOC m JOIN V_XPDOC t ON t.ITRNNUM = m.ITRNNUM AND t.ITRNANUM = m.ITRNANUM;
            UPDATE V_XPDOC SET CTRNDNVPROC = 'P' WHERE (ITRNNUM, ITRNANUM) IN (SELECT ITRNNUM, ITRNANUM FROM MP_PACK_DOC);
            INSERT INTO MRK_ID (IDMarker, IDRow) VALUES (vMrk, vId);
            COMMIT;
            SELECT 1 AS "cnt", CONCAT ('Сформирован реестр ', vId, ', документов: ', n) AS "message", vMrk AS "id_mrkreg" FROM DUAL;
        END IF;
    END;
END;
$$

DELIMITER ;
