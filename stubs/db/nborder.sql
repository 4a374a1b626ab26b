-- Stand-in schema for "Внебалансовые ордера" (PVboMain) (package ru.dorrara.fxpdoc.nborder): what
-- its first form (EditVboController, registration and post-control) reads when it opens.
-- Re-runnable.

-- The kinds of operation the off-balance order form owns (PVboDataObject.OWNED_DOC_TYPES);
-- reference rows the form needs before anything can be typed (it refuses to open without one).
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (6, 'Внебалансовый ордер (тип 6)');
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (7, 'Внебалансовый ордер (тип 7)');
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (8, 'Внебалансовый ордер (тип 8)');
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (46, 'Внебалансовый ордер по ценностям (тип 46)');
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (47, 'Внебалансовый ордер по ценностям (тип 47)');
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (48, 'Внебалансовый ордер по ценностям (тип 48)');

-- NBALANCE: off-balance orders registered as transactions (TRN: debit the main account, credit
-- the transit one; for the kinds 8 and 48 the other way round) and their post-control
-- (NBALANCE_CTRL). An order's date must lie in the open period (after the closed day, not after
-- the current day).
CREATE SEQUENCE IF NOT EXISTS NBALANCE_TRN_SEQ START WITH 10000000 INCREMENT BY 1;
CREATE TABLE IF NOT EXISTS NBALANCE_CTRL (
    ITRNNUM  NUMBER(38)    NOT NULL,
    ITRNANUM NUMBER(38)    NOT NULL,
    CUSER    VARCHAR2(128) NOT NULL,
    DCTRL    DATE          NOT NULL,
    PRIMARY KEY (ITRNNUM, ITRNANUM)
);

DELIMITER $$
CREATE OR REPLACE PACKAGE NBALANCE AS
    PROCEDURE Make_Order (pType NUMBER, pDocNum NUMBER, pDate DATE, pAcc VARCHAR2, pCur VARCHAR2, pAccTr VARCHAR2, pCurTr VARCHAR2,
                          pSum NUMBER, pBase VARCHAR2);
    PROCEDURE Update_Order (pType NUMBER, pDocNum NUMBER, pDate DATE, pAcc VARCHAR2, pCur VARCHAR2, pAccTr VARCHAR2, pCurTr VARCHAR2,
                            pSum NUMBER, pBase VARCHAR2, pNum NUMBER, pANum NUMBER);
    PROCEDURE Post_Control (pType NUMBER, pDocNum NUMBER, pDate DATE, pAcc VARCHAR2, pCur VARCHAR2, pAccTr VARCHAR2, pCurTr VARCHAR2,
                            pSum NUMBER);
END;
$$
CREATE OR REPLACE PACKAGE BODY NBALANCE AS
    -- Why the order can't be made: its date outside the open period, no accounts, no positive sum; else NULL.
    FUNCTION Order_Error (pDate DATE, pAcc VARCHAR2, pAccTr VARCHAR2, pSum NUMBER) RETURN VARCHAR2 AS
    BEGIN
        IF pDate IS NULL OR pDate <= NVL (CLSDAY.Closed_Date (), pDate - 1) OR pDate > UTIL."Current_Date" () THEN
            RETURN CONCAT ('Дата ордера ', NVL (TO_CHAR (pDate, 'DD.MM.YYYY'), '(пусто)'), ' вне открытого периода');
        ELSIF pAcc IS NULL OR pAccTr IS NULL THEN
            RETURN 'Не заданы счета ордера';
        ELSIF NVL (pSum, 0) <= 0 THEN
            RETURN 'Сумма ордера должна быть больше нуля';
        END IF;
        RETURN NULL;
    END;

    -- The order registered: ok 0, id$Num/id$ANum the transaction, ErrorMsg the message,
    -- RegPrintOption and UseAltPrint the user's print choice (preferences NBORDER.REG_PRINT_OPTION,
    -- NBORDER.USE_ALTPRINT); ok 1 and ErrorMsg where it can't be.
    PROCEDURE Make_Order (pType NUMBER, pDocNum NUMBER, pDate DATE, pAcc VARCHAR2, pCur VARCHAR2, pAccTr VARCHAR2, pCurTr VARCHAR2,
                          pSum NUMBER, pBase VARCHAR2) AS
        vErr VARCHAR2(500);
        vNum NUMBER(38);
        vDebit BOOLEAN := NVL (pType, 0) NOT IN (8, 48);
    BEGIN
        vErr := Order_Error (pDate, pAcc, pAccTr, pSum);
        IF vErr IS NOT NULL THEN
            SELECT 1 AS "ok", vErr AS "ErrorMsg" FROM DUAL;
        ELSE
            vNum := NEXT VALUE FOR NBALANCE_TRN_SEQ;
            -- the register of documents shows it (and prints it by the report of its kind)
            INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN_T, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, CTRNPURP)
            VALUES (vNum, 0, NVL (XXI_CONTEXT.Get_IDSmr (), (SELECT MIN (IDSMR) FROM USR_SMR WHERE CUSER = UTIL.User_Name ())), pDate, pType, pDocNum,
                    CASE WHEN vDebit THEN pAcc ELSE pAccTr END, CASE WHEN vDebit THEN pCur ELSE pCurTr END,
                    CASE WHEN vDebit THEN pAccTr ELSE pAcc END, CASE WHEN vDebit THEN pCurTr ELSE pCur END, pSum, pBase);
            COMMIT;
            SELECT 0 AS "ok", vNum AS "id$Num", 0 AS "id$ANum", CONCAT ('Ордер зарегистрирован, операция ', vNum) AS "ErrorMsg",
                   PREF.Get_Pref ('NBORDER.REG_PRINT_OPTION', NULL) AS "RegPrintOption", PREF.Get_Pref ('NBORDER.USE_ALTPRINT', 'N') AS "UseAltPrint"
              FROM DUAL;
        END IF;
    END;

    -- The order edited from the register (stage EDIT): the register's document (pNum, pANum), while
    -- not yet executed, takes the order's values in place (checks and sides as Make_Order's).
    PROCEDURE Update_Order (pType NUMBER, pDocNum NUMBER, pDate DATE, pAcc VARCHAR2, pCur VARCHAR2, pAccTr VARCHAR2, pCurTr VARCHAR2,
                            pSum NUMBER, pBase VARCHAR2, pNum NUMBER, pANum NUMBER) AS
        vErr VARCHAR2(500);
        vDebit BOOLEAN := NVL (pType, 0) NOT IN (8, 48);
        n INT;
    BEGIN
        SELECT COUNT(*) INTO n FROM V_XPDOC WHERE ITRNNUM = pNum AND ITRNANUM = pANum AND DTRNTRAN_T IS NULL;
        IF n = 0 THEN
            vErr := CONCAT ('Документ ', pNum, ' не найден в реестре или уже исполнен');
        ELSE
            vErr := Order_Error (pDate, pAcc, pAccTr, pSum);
        END IF;
        IF vErr IS NOT NULL THEN
            SELECT 1 AS "ok", vErr AS "ErrorMsg" FROM DUAL;
        ELSE
            UPDATE V_XPDOC SET ITRNTYPE = pType, ITRNDOCNUM = pDocNum, DTRNCREATE = pDate,
                   CTRNACCD = CASE WHEN vDebit THEN pAcc ELSE pAccTr END, CTRNCUR = CASE WHEN vDebit THEN pCur ELSE pCurTr END,
                   CTRNACCC = CASE WHEN vDebit THEN pAccTr ELSE pAcc END, CTRNCURC = CASE WHEN vDebit THEN pCurTr ELSE pCur END,
                   MTRNSUM = pSum, CTRNPURP = pBase
             WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
            COMMIT;
            SELECT 0 AS "ok", pNum AS "id$Num", pANum AS "id$ANum", CONCAT ('Ордер изменен, документ ', pNum) AS "ErrorMsg",
                   PREF.Get_Pref ('NBORDER.REG_PRINT_OPTION', NULL) AS "RegPrintOption", PREF.Get_Pref ('NBORDER.USE_ALTPRINT', 'N') AS "UseAltPrint"
              FROM DUAL;
        END IF;
    END;

    -- The order keyed again by the controller: the registered transaction of the same kind of
    -- sides, number, date, accounts and sum not yet controlled gets the control (ok 0, id$Num/
    -- id$ANum); ok 1 and ErrorMsg where there is none.
    PROCEDURE Post_Control (pType NUMBER, pDocNum NUMBER, pDate DATE, pAcc VARCHAR2, pCur VARCHAR2, pAccTr VARCHAR2, pCurTr VARCHAR2,
                            pSum NUMBER) AS
        vDebit BOOLEAN := NVL (pType, 0) NOT IN (8, 48);
        vNum NUMBER(38);
    BEGIN
        SELECT MIN (t.ITRNNUM) INTO vNum FROM TRN t
         WHERE t.ITRNDOCNUM = pDocNum AND t.DTRNTRAN = pDate AND t.MTRNSUM = pSum
           AND t.CTRNACCD = CASE WHEN vDebit THEN pAcc ELSE pAccTr END AND t.CTRNACCC = CASE WHEN vDebit THEN pAccTr ELSE pAcc END
           AND NOT EXISTS (SELECT 1 FROM NBALANCE_CTRL c WHERE c.ITRNNUM = t.ITRNNUM AND c.ITRNANUM = t.ITRNANUM);
        IF vNum IS NULL THEN
            SELECT 1 AS "ok", 'Зарегистрированный ордер с такими реквизитами не найден или уже проконтролирован' AS "ErrorMsg" FROM DUAL;
        ELSE
            INSERT INTO NBALANCE_CTRL (ITRNNUM, ITRNANUM, CUSER, DCTRL) VALUES (vNum, 0, UTIL.User_Name (), SYSDATE);
            COMMIT;
            SELECT 0 AS "ok", vNum AS "id$Num", 0 AS "id$ANum", NULL AS "ErrorMsg" FROM DUAL;
        END IF;
    END;
END;
$$
DELIMITER ;

-- GBA: the balance accounts of a category of accounts (the account lists' category predicate,
-- GetAccLov.getCatNumPredicate, beside GAC_MF's single accounts); kept by the bank, no rows ship.
CREATE TABLE IF NOT EXISTS GBA (
    IGBAACC NUMBER(5) NOT NULL,
    IGBACAT NUMBER(3) NOT NULL,
    IGBANUM NUMBER(5) NOT NULL,
    PRIMARY KEY (IGBAACC, IGBACAT, IGBANUM)
);
