-- Stand-in schema for "Конверсионные ордера" (PConvMain) (package ru.dorrara.fxpdoc.conv_b_i):
-- what its first form (EditConvController, registration and post-control) reads when it opens.
-- Re-runnable.

-- The kinds of operation the conversion form owns (PConvDataObject.OWNED_DOC_TYPES); reference rows
-- the form needs before anything can be typed (it refuses to open without one).
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (20, 'Конверсия безналичной валюты');
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (32, 'Конверсия: приход наличной валюты');
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (33, 'Конверсия: расход наличной валюты');
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (35, 'Конверсия (тип 35)');
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (36, 'Конверсия (тип 36)');
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (37, 'Конверсия (тип 37)');

-- CRS_CAT: the catalogue's rate categories (the form's "rate type" list besides the fixed ones);
-- kept by the bank, no rows ship with the schema.
CREATE TABLE IF NOT EXISTS CRS_CAT (
    ICATID   NUMBER(10)    NOT NULL PRIMARY KEY,
    CCATNAME VARCHAR2(200) NOT NULL
);

-- CNV_TCV: the kinds of currency transaction (TekNum) by balance chapter (CBVB), kind of operation
-- (ITOP) and, where it matters, its sub-kind (ISOP; NULL: any). Reference rows that the form needs
-- before anything can be typed ship with the schema (one per chapter the form's kinds post in).
CREATE TABLE IF NOT EXISTS CNV_TCV (
    ITEKNUM NUMBER(5)     NOT NULL PRIMARY KEY,
    CNAME   VARCHAR2(200) NOT NULL,
    CBVB    VARCHAR2(1)   NOT NULL,
    ITOP    NUMBER(5)     NOT NULL,
    ISOP    NUMBER(5)
);
INSERT IGNORE INTO CNV_TCV (ITEKNUM, CNAME, CBVB, ITOP, ISOP) VALUES (1, 'Конверсия по балансовым счетам', 'Б', 20, NULL);
INSERT IGNORE INTO CNV_TCV (ITEKNUM, CNAME, CBVB, ITOP, ISOP) VALUES (2, 'Конверсия по счетам главы В', 'В', 35, NULL);
INSERT IGNORE INTO CNV_TCV (ITEKNUM, CNAME, CBVB, ITOP, ISOP) VALUES (3, 'Конверсия по счетам главы С', 'С', 36, NULL);
INSERT IGNORE INTO CNV_TCV (ITEKNUM, CNAME, CBVB, ITOP, ISOP) VALUES (4, 'Конверсия по счетам главы Т', 'Т', 35, NULL);

-- CUR_RATE: the official rate of a currency from a date, for IMEASURE units (the base currency has
-- none: its rate is 1). Kept by the bank; no rows ship with the schema.
CREATE TABLE IF NOT EXISTS CUR_RATE (
    CCUR     VARCHAR2(3)  NOT NULL,
    DRATE    DATE         NOT NULL,
    MRATE    NUMBER(20,8) NOT NULL,
    IMEASURE NUMBER(10)   DEFAULT 1 NOT NULL,
    PRIMARY KEY (CCUR, DRATE)
);

-- CONV_CTRL: the conversions that passed the post-control (CONV_B_I.Post_Control); the
-- registered ones are transactions (TRN, numbered by CONV_TRN_SEQ).
CREATE SEQUENCE IF NOT EXISTS CONV_TRN_SEQ START WITH 20000000 INCREMENT BY 1;
CREATE TABLE IF NOT EXISTS CONV_CTRL (
    ITRNNUM  NUMBER(38)    NOT NULL,
    ITRNANUM NUMBER(38)    NOT NULL,
    CUSER    VARCHAR2(128) NOT NULL,
    DCTRL    DATE          NOT NULL,
    PRIMARY KEY (ITRNNUM, ITRNANUM)
);

DELIMITER $$

CREATE OR REPLACE PACKAGE CONV_B_I AS
    PROCEDURE Init;
    PROCEDURE Show_Tcv_Type (pBvb VARCHAR2, pTop NUMBER, pSop NUMBER);
    FUNCTION Cur_Rate (pCur VARCHAR2, pDate DATE) RETURN NUMBER;
    PROCEDURE Change_Rate (pCurDeb VARCHAR2, pCurCred VARCHAR2, pDate DATE);
    PROCEDURE Estimate_Gap (pDate DATE, pAccDeb VARCHAR2, pSumDeb NUMBER, pAccCred VARCHAR2, pSumCred NUMBER);
    PROCEDURE First_Oper_On_Account (pAcc VARCHAR2, pCur VARCHAR2, pDate DATE);
    PROCEDURE Reg_Conversion (pTop NUMBER, pDocNum NUMBER, pDate DATE, pAccDeb VARCHAR2, pCurDeb VARCHAR2, pSumDeb NUMBER,
                              pAccCred VARCHAR2, pCurCred VARCHAR2, pSumCred NUMBER, pRate NUMBER, pPurp VARCHAR2);
    PROCEDURE Upd_Conversion (pTop NUMBER, pDocNum NUMBER, pDate DATE, pAccDeb VARCHAR2, pCurDeb VARCHAR2, pSumDeb NUMBER,
                              pAccCred VARCHAR2, pCurCred VARCHAR2, pSumCred NUMBER, pRate NUMBER, pPurp VARCHAR2, pNum NUMBER, pANum NUMBER);
    PROCEDURE Post_Control (pDocNum NUMBER, pDate DATE, pAccDeb VARCHAR2, pCurDeb VARCHAR2, pSumDeb NUMBER,
                            pAccCred VARCHAR2, pCurCred VARCHAR2, pSumCred NUMBER);
END;
$$

CREATE OR REPLACE PACKAGE BODY CONV_B_I AS
    -- Why the conversion can't be made: its date outside the open period, sums not positive, the
    -- credit sum not the debit one at the rate; else NULL.
    FUNCTION Conversion_Error (pDate DATE, pSumDeb NUMBER, pSumCred NUMBER, pRate NUMBER) RETURN VARCHAR2 AS
    BEGIN
        IF pDate IS NULL OR pDate <= NVL (CLSDAY.Closed_Date (), pDate - 1) OR pDate > UTIL."Current_Date" () THEN
            RETURN CONCAT ('Дата конверсии ', NVL (TO_CHAR (pDate, 'DD.MM.YYYY'), '(пусто)'), ' вне открытого периода');
        ELSIF NVL (pSumDeb, 0) <= 0 OR NVL (pSumCred, 0) <= 0 THEN
            RETURN 'Суммы конверсии должны быть больше нуля';
        ELSIF pRate IS NOT NULL AND ABS (ROUND (pSumDeb * pRate, 2) - pSumCred) >= 0.01 THEN
            RETURN CONCAT ('Сумма по кредиту ', pSumCred, ' не равна сумме по дебету по курсу ', pRate);
        END IF;
        RETURN NULL;
    END;

    -- The form's options (PConvOptions), the operating days and the dates a new order starts
    -- with; then the rate categories (CurCrsType: CAT_ID, CNAME).
    PROCEDURE Init AS
        dCur DATE := UTIL."Current_Date" ();
    BEGIN
        SELECT PREF.Get_Global_Pref ('DNV.OVERWRITE_USER_DOCNUM', 'N') AS OverwriteUserDocNum,
               UTIL.Is_MultiBranchUser () AS MultiBranchUser,
               PREF.Get_Pref ('CONV_B_I.BLK_CONFIG.CALC_CREDIT_ACC', NULL) AS CalcCreditAcc,
               PREF.Get_Pref ('CONV_B_I.BLK_CONFIG.USE_ALTPRINT', NULL) AS UseAltPrint,
               PREF.Get_Pref ('CONV_B_I.BLK_CONFIG.FILL_CASHER', NULL) AS FillCasher,
               PREF.Get_Pref ('CONV_B_I.BLK_CONFIG.USE_TRANSIT_ACC', NULL) AS UseTransitAcc,
               dCur AS CurrentDate, CLSDAY.Closed_Date () AS ClosedDate,
               dCur AS DateReg, dCur AS DateDoc, dCur AS DateVal
        FROM DUAL;
        SELECT ICATID AS CAT_ID, CCATNAME AS CNAME FROM CRS_CAT ORDER BY ICATID;
    END;

    -- The kind of currency transaction of the chapter, kind and sub-kind (TekNum, TekNumName);
    -- Error where there is none.
    PROCEDURE Show_Tcv_Type (pBvb VARCHAR2, pTop NUMBER, pSop NUMBER) AS
        n INT;
    BEGIN
        SELECT COUNT(*) INTO n FROM CNV_TCV WHERE CBVB = pBvb AND ITOP = pTop AND (ISOP IS NULL OR ISOP = pSop);
        IF n = 0 THEN
            SELECT CONCAT ('Не задан вид валютной операции для главы ', NVL (pBvb, '-'), ', типа ', NVL (CAST (pTop AS VARCHAR(10)), '-')) AS Error FROM DUAL;
        ELSE
            SELECT ITEKNUM AS TekNum, CNAME AS TekNumName FROM CNV_TCV
            WHERE CBVB = pBvb AND ITOP = pTop AND (ISOP IS NULL OR ISOP = pSop)
            ORDER BY CASE WHEN ISOP IS NULL THEN 1 ELSE 0 END, ITEKNUM LIMIT 1;
        END IF;
    END;

    -- The official rate of one unit of the currency on the date (the base currency: 1); NULL where
    -- none is known.
    FUNCTION Cur_Rate (pCur VARCHAR2, pDate DATE) RETURN NUMBER AS
        r NUMBER;
    BEGIN
        IF pCur = UTIL.Get_Base_Cur () THEN
            RETURN 1;
        END IF;
        SELECT MAX (MRATE / IMEASURE) INTO r FROM CUR_RATE
        WHERE CCUR = pCur AND DRATE = (SELECT MAX (DRATE) FROM CUR_RATE WHERE CCUR = pCur AND DRATE <= pDate);
        RETURN r;
    END;

    -- The cross rate of the debit currency in credit currency units on the date (RateReal for
    -- RateMeasure units, RateDivide 'N'); Error where a rate is not known.
    PROCEDURE Change_Rate (pCurDeb VARCHAR2, pCurCred VARCHAR2, pDate DATE) AS
        rd NUMBER := Cur_Rate (pCurDeb, pDate);
        rc NUMBER := Cur_Rate (pCurCred, pDate);
    BEGIN
        IF rd IS NULL OR rc IS NULL THEN
            SELECT CONCAT ('нет курса ', CASE WHEN rd IS NULL THEN pCurDeb ELSE pCurCred END, ' на ', NVL (TO_CHAR (pDate, 'DD.MM.YYYY'), '-')) AS Error FROM DUAL;
        ELSE
            SELECT ROUND (rd / rc, 8) AS RateReal, 1 AS RateMeasure, 'N' AS RateDivide FROM DUAL;
        END IF;
    END;

    -- The revaluation difference of the conversion at the official rates (debit value less credit
    -- value in the base currency; the accounts' currencies from XACC) and the bank's accounts of
    -- positive (960) and negative (970) differences (global preferences CONV_B_I.ACC_960 / ACC_970,
    -- kept by the bank).
    PROCEDURE Estimate_Gap (pDate DATE, pAccDeb VARCHAR2, pSumDeb NUMBER, pAccCred VARCHAR2, pSumCred NUMBER) AS
        cd VARCHAR2(3);
        cc VARCHAR2(3);
    BEGIN
        SELECT MAX (CACCCUR) INTO cd FROM XACC WHERE CACCACC = pAccDeb;
        SELECT MAX (CACCCUR) INTO cc FROM XACC WHERE CACCACC = pAccCred;
        SELECT ROUND (pSumDeb * Cur_Rate (cd, pDate) - pSumCred * Cur_Rate (cc, pDate), 2) AS Margin,
               pDate AS MarginDate,
               PREF.Get_Global_Pref ('CONV_B_I.ACC_960', NULL) AS AccDM, UTIL.Get_Base_Cur () AS CurDM,
               PREF.Get_Global_Pref ('CONV_B_I.ACC_970', NULL) AS AccCM, UTIL.Get_Base_Cur () AS CurCM
        FROM DUAL;
    END;

    -- ok 1 and em where the account has no operation before the date (the first one under the
    -- law on the accounts' notification); else ok 0.
    PROCEDURE First_Oper_On_Account (pAcc VARCHAR2, pCur VARCHAR2, pDate DATE) AS
        n INT;
    BEGIN
        SELECT COUNT (*) INTO n FROM TRN
         WHERE ((CTRNACCD = pAcc AND CTRNCUR = pCur) OR (CTRNACCC = pAcc AND CTRNCURC = pCur)) AND DTRNTRAN < NVL (pDate, SYSDATE);
        SELECT CASE WHEN n = 0 AND pAcc IS NOT NULL THEN 1 ELSE 0 END AS "ok",
               CASE WHEN n = 0 AND pAcc IS NOT NULL THEN CONCAT ('Первая операция по счету ', pAcc, '/', pCur) END AS "em" FROM DUAL;
    END;

    -- The conversion registered as a transaction (TRN: debit sum in the debit currency, credit
    -- sum in the credit one): ok 0, ErrorMsg the message, RegPrintOption and UseAltPrint the
    -- user's print choice (preferences CONV_B_I.REG_PRINT_OPTION, CONV_B_I.BLK_CONFIG.USE_ALTPRINT);
    -- ok 2 and ErrorMsg where the date lies outside the open period, the sums are not positive,
    -- or the credit sum is not the debit one at the rate.
    PROCEDURE Reg_Conversion (pTop NUMBER, pDocNum NUMBER, pDate DATE, pAccDeb VARCHAR2, pCurDeb VARCHAR2, pSumDeb NUMBER,
                              pAccCred VARCHAR2, pCurCred VARCHAR2, pSumCred NUMBER, pRate NUMBER, pPurp VARCHAR2) AS
        vErr VARCHAR2(500);
        vNum NUMBER(38);
    BEGIN
        vErr := Conversion_Error (pDate, pSumDeb, pSumCred, pRate);
        IF vErr IS NOT NULL THEN
            SELECT 2 AS "ok", vErr AS "ErrorMsg" FROM DUAL;
        ELSE
            vNum := NEXT VALUE FOR CONV_TRN_SEQ;
            -- the register of documents shows it (and prints it by the report of its kind)
            INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN_T, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, MTRNSUMC, CTRNPURP)
            VALUES (vNum, 0, NVL (XXI_CONTEXT.Get_IDSmr (), (SELECT MIN (IDSMR) FROM USR_SMR WHERE CUSER = UTIL.User_Name ())), pDate, pTop, pDocNum,
                    pAccDeb, pCurDeb, pAccCred, pCurCred, pSumDeb, pSumCred, pPurp);
            COMMIT;
            SELECT 0 AS "ok", vNum AS "id$Num", 0 AS "id$ANum", CONCAT ('Конверсия зарегистрирована, операция ', vNum) AS "ErrorMsg",
                   PREF.Get_Pref ('CONV_B_I.REG_PRINT_OPTION', NULL) AS "RegPrintOption",
                   PREF.Get_Pref ('CONV_B_I.BLK_CONFIG.USE_ALTPRINT', 'N') AS "UseAltPrint" FROM DUAL;
        END IF;
    END;

    -- The order edited from the register (stage EDIT): the register's document (pNum, pANum), while not
    -- yet executed, takes the order's values in place (checks as Reg_Conversion's): ok 0 and its id.
    PROCEDURE Upd_Conversion (pTop NUMBER, pDocNum NUMBER, pDate DATE, pAccDeb VARCHAR2, pCurDeb VARCHAR2, pSumDeb NUMBER,
                              pAccCred VARCHAR2, pCurCred VARCHAR2, pSumCred NUMBER, pRate NUMBER, pPurp VARCHAR2, pNum NUMBER, pANum NUMBER) AS
        vErr VARCHAR2(500);
        n    INT;
    BEGIN
        SELECT COUNT(*) INTO n FROM V_XPDOC WHERE ITRNNUM = pNum AND ITRNANUM = pANum AND DTRNTRAN_T IS NULL;
        IF n = 0 THEN
            vErr := CONCAT ('Документ ', pNum, ' не найден в реестре или уже исполнен');
        ELSE
            vErr := Conversion_Error (pDate, pSumDeb, pSumCred, pRate);
        END IF;
        IF vErr IS NOT NULL THEN
            SELECT 2 AS "ok", vErr AS "ErrorMsg" FROM DUAL;
        ELSE
            UPDATE V_XPDOC SET ITRNTYPE = pTop, ITRNDOCNUM = pDocNum, DTRNCREATE = pDate, CTRNACCD = pAccDeb, CTRNCUR = pCurDeb,
                   MTRNSUM = pSumDeb, CTRNACCC = pAccCred, CTRNCURC = pCurCred, MTRNSUMC = pSumCred, CTRNPURP = pPurp
             WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
            COMMIT;
            SELECT 0 AS "ok", pNum AS "id$Num", pANum AS "id$ANum", CONCAT ('Конверсия изменена, документ ', pNum) AS "ErrorMsg",
                   PREF.Get_Pref ('CONV_B_I.REG_PRINT_OPTION', NULL) AS "RegPrintOption" FROM DUAL;
        END IF;
    END;

    -- The conversion keyed again by the controller: the registered transaction of the same number,
    -- date, accounts and sums not yet controlled gets the control (CONV_CTRL): ok 0; ok 1 and
    -- ErrorMsg where there is none.
    PROCEDURE Post_Control (pDocNum NUMBER, pDate DATE, pAccDeb VARCHAR2, pCurDeb VARCHAR2, pSumDeb NUMBER,
                            pAccCred VARCHAR2, pCurCred VARCHAR2, pSumCred NUMBER) AS
        vNum NUMBER(38);
    BEGIN
        SELECT MIN (t.ITRNNUM) INTO vNum FROM TRN t
         WHERE t.ITRNDOCNUM = pDocNum AND t.DTRNTRAN = pDate AND t.CTRNACCD = pAccDeb AND t.CTRNCUR = pCurDeb AND t.MTRNSUM = pSumDeb
           AND t.CTRNACCC = pAccCred AND t.CTRNCURC = pCurCred AND t.MTRNSUMC = pSumCred
           AND NOT EXISTS (SELECT 1 FROM CONV_CTRL c WHERE c.ITRNNUM = t.ITRNNUM AND c.ITRNANUM = t.ITRNANUM);
        IF vNum IS NULL THEN
            SELECT 1 AS "ok", 'Зарегистрированная конверсия с такими реквизитами не найдена или уже проконтролирована' AS "ErrorMsg" FROM DUAL;
        ELSE
            INSERT INTO CONV_CTRL (ITRNNUM, ITRNANUM, CUSER, DCTRL) VALUES (vNum, 0, UTIL.User_Name (), SYSDATE);
            COMMIT;
            SELECT 0 AS "ok", vNum AS "id$Num", 0 AS "id$ANum", NULL AS "ErrorMsg" FROM DUAL;
        END IF;
    END;
END;
$$

DELIMITER ;

-- ACC, GAC: the accounts (XACC) and the accounts' own categories (GAC_MF) of the session's branch
-- (Session_IDSmr, as SMR), the single-branch twins of ACC_MF and GAC_MF; the credit account's list
-- of the customer's accounts in another currency (AccCred1Lov) and AccSaleBuyLov read them.
CREATE OR REPLACE VIEW ACC AS SELECT * FROM XACC WHERE IDSMR = Session_IDSmr ();
CREATE OR REPLACE VIEW GAC AS SELECT * FROM GAC_MF WHERE IDSMR = Session_IDSmr ();
