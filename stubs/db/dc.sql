-- Stand-in schema for "Расчет дневных комиссий" and "Контроль оплаты ведомостей за РКО"
-- (PDcXVedMain) (package ru.dorrara.fxpdoc.dc): what its first forms read when they open:
-- ViewDcXVedController (PDcXVed, named query over DC_XVED) and ViewVDcVedController (PVDcVed).
-- Tables carry the columns of the entities' @Column lists and of the given SQL. Re-runnable.

-- DC_XVED (PDcXVed) - payrolls of daily commissions
CREATE TABLE IF NOT EXISTS DC_XVED (
    ID                   NUMBER(10),
    IDPARENT             NUMBER(38),
    DBEGIN               DATE,
    DTRAN                DATE,
    IDTARGROUP           NUMBER(38),
    NDOC                 NUMBER(38),
    MSUMM                NUMBER(20,2),
    MOPL                 NUMBER(20,2)
);

-- DC_XVED: the operator who made the payroll (V_DC_VED.COPER)
ALTER TABLE DC_XVED ADD COLUMN IF NOT EXISTS COPER VARCHAR2(30);

-- V_DC_VED (PVDcVed) - payrolls with their operator: a view over DC_XVED
DROP TABLE IF EXISTS V_DC_VED;
CREATE OR REPLACE VIEW V_DC_VED AS
    SELECT ID, IDPARENT, DBEGIN, DTRAN, IDTARGROUP, COPER, NDOC, MSUMM, MOPL FROM DC_XVED;

-- DC_XVEDACC (PDcXVedAcc) - the accounts of a payroll with their commissions and what is paid;
-- MSUMM is empty on an account added by hand (its editor has no sum), CINN and CNAME the database's
CREATE SEQUENCE IF NOT EXISTS DC_S_VEDACCID START WITH 1 INCREMENT BY 1;
CREATE TABLE IF NOT EXISTS DC_XVEDACC (
    ID                   NUMBER(10) NOT NULL PRIMARY KEY,
    IDVED                NUMBER(10) NOT NULL,
    CACC                 VARCHAR2(25) NOT NULL,
    CCUR                 VARCHAR2(3) NOT NULL,
    MSUMM                NUMBER(20,2),
    MOPL                 NUMBER(20,2) DEFAULT 0,
    CPROFITACC           VARCHAR2(25),
    CPROFITCUR           VARCHAR2(3),
    MTAXSUM              NUMBER(20,2),
    CTAXACC              VARCHAR2(25),
    CTAXCUR              VARCHAR2(3),
    CINN                 VARCHAR2(13),
    CNAME                VARCHAR2(500)
);

-- DC_VEDACC: the accounts of the payrolls as the given SQL names them; DC_VEDACCTARTRN: the
-- documents (operation INUM/IANUM) each account was charged for (DC.Calc) - its included documents
CREATE OR REPLACE VIEW DC_VEDACC AS SELECT * FROM DC_XVEDACC;
CREATE TABLE IF NOT EXISTS DC_VEDACCTARTRN (IDVEDACC NUMBER(10) NOT NULL, INUM NUMBER(38) NOT NULL, IANUM NUMBER(38) NOT NULL);
CREATE OR REPLACE TRIGGER DC_XVEDACC_BI BEFORE INSERT ON DC_XVEDACC FOR EACH ROW
    SET NEW.CNAME = (SELECT MAX (CACCNAME) FROM XACC WHERE CACCACC = NEW.CACC AND CACCCUR = NEW.CCUR),
        NEW.CINN = (SELECT MAX (c.CCUSNUMNAL) FROM XACC x JOIN CUS c ON c.ICUSNUM = x.IACCCUS WHERE x.CACCACC = NEW.CACC AND x.CACCCUR = NEW.CCUR);

-- The documents of an account's payment (its payment documents): DC_VEDACCTRN the operations
-- (DC.Pay), DC_VEDACCTRC the card-file documents (their write-offs: TRN anchored to them by
-- ITRNNUMANC/ITRNANUMANC), DC_VEDACCDP the deferred payments (DP_XDOC)
CREATE TABLE IF NOT EXISTS DC_VEDACCTRN (IDVEDACC NUMBER(10) NOT NULL, INUM NUMBER(38) NOT NULL, IANUM NUMBER(38) NOT NULL);
CREATE TABLE IF NOT EXISTS DC_VEDACCTRC (IDVEDACC NUMBER(10) NOT NULL, INUM NUMBER(38) NOT NULL, IANUM NUMBER(38) NOT NULL);
CREATE TABLE IF NOT EXISTS DC_VEDACCDP (IDVEDACC NUMBER(10) NOT NULL, IDDOC NUMBER(38) NOT NULL);

-- DC_TARIF: the accounts of a tariff group (DC_TARIF_GROUP) with the commission they pay per
-- document debited from them and the income account it goes to (DC.CalcPayRoll)
CREATE TABLE IF NOT EXISTS DC_TARIF (
    IDTARGROUP           NUMBER(38) NOT NULL,
    CACC                 VARCHAR2(25) NOT NULL,
    CCUR                 VARCHAR2(3) NOT NULL,
    MTARIF               NUMBER(20,2) NOT NULL,
    CPROFITACC           VARCHAR2(25),
    PRIMARY KEY (IDTARGROUP, CACC, CCUR)
);
CREATE SEQUENCE IF NOT EXISTS DC_S_VEDID START WITH 1 INCREMENT BY 1;

DELIMITER $$

-- DC: payrolls of commissions (plsql/ViewDcXVedController.xml, ViewVDcVedController.xml).
CREATE OR REPLACE PACKAGE DC AS
    PROCEDURE PaymentPayRoll (pId NUMBER);
    PROCEDURE DeletePayRoll (pId NUMBER);
    PROCEDURE CheckNewVed (pDate DATE, pGroup NUMBER);
    PROCEDURE CalcPayRoll (pBegin DATE, pDate DATE, pGroup NUMBER, pOper VARCHAR2, pByAll VARCHAR2, pSplit VARCHAR2);
    PROCEDURE Calc (pBegin DATE, pDate DATE, pGroup NUMBER, pOper VARCHAR2, pByAll VARCHAR2, pSplit VARCHAR2, pUseRca INT);
    PROCEDURE MarkedPaymentVedAcc (pMarker NUMBER, pDate DATE);
    PROCEDURE MarkedRollBackVedAcc (pMarker NUMBER);
END;
$$

CREATE OR REPLACE PACKAGE BODY DC AS
    -- Pays on the date what is left on the account pId: an operation of it from the account to its
    -- income account (the register V_XPDOC), kept as the account's payment (DC_VEDACCTRN); MOPL = MSUMM.
    PROCEDURE Pay (pId NUMBER, pDate DATE) AS
        vNum NUMBER(12) := NEXTVAL (S_IDOC_REG);
    BEGIN
        INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN_T, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC,
                             MTRNSUM, MTRNRSUM, DTRNDOC, DTRNCREATE, DTRNVAL, CTRNIDOPEN, CTRNPURP)
            SELECT vNum, 0, XXI_CONTEXT.Get_IDSmr (), pDate, 1, IDVED, CACC, CCUR, CPROFITACC, CPROFITCUR, MSUMM - NVL (MOPL, 0),
                   MSUMM - NVL (MOPL, 0), pDate, pDate, pDate, UTIL.User_Name (), CONCAT ('Комиссия по ведомости ', IDVED)
              FROM DC_XVEDACC WHERE ID = pId;
        INSERT INTO DC_VEDACCTRN (IDVEDACC, INUM, IANUM) VALUES (pId, vNum, 0);
        UPDATE DC_XVEDACC SET MOPL = MSUMM WHERE ID = pId;
    END;

    -- Pays (Pay, on the current day) what is left on each account of the payroll (its own and its
    -- detail rows'), then the payrolls' MOPL is what their accounts have paid; msg tells how many
    -- accounts and how much.
    -- A payroll with nothing left to pay is refused.
    PROCEDURE PaymentPayRoll (pId NUMBER) AS
        vCnt INT;
        vSum NUMBER(20,2);
    BEGIN
        SELECT COUNT(*), NVL (SUM (a.MSUMM - NVL (a.MOPL, 0)), 0) INTO vCnt, vSum
          FROM DC_XVEDACC a JOIN DC_XVED v ON v.ID = a.IDVED
         WHERE (v.ID = pId OR v.IDPARENT = pId) AND a.MSUMM > NVL (a.MOPL, 0);
        IF vCnt = 0 THEN
            SELECT 'Ведомость оплачена полностью: проводить нечего' AS msg FROM DUAL;
        ELSE
            FOR r IN (SELECT ID FROM DC_XVEDACC WHERE MSUMM > NVL (MOPL, 0) AND IDVED IN (SELECT ID FROM DC_XVED WHERE ID = pId OR IDPARENT = pId)) LOOP
                Pay (r.ID, UTIL."Current_Date" ());
            END LOOP;
            UPDATE DC_XVED v SET MOPL = (SELECT NVL (SUM (a.MOPL), 0) FROM DC_XVEDACC a WHERE a.IDVED = v.ID)
             WHERE v.ID = pId OR v.IDPARENT = pId;
            COMMIT;
            SELECT CONCAT ('Проведено счетов: ', vCnt, ' на сумму ', vSum) AS msg FROM DUAL;
        END IF;
    END;

    -- Removes the payroll, its detail rows and their accounts; msg tells how many payrolls.
    PROCEDURE DeletePayRoll (pId NUMBER) AS
        vCnt INT;
    BEGIN
        DELETE FROM DC_VEDACCTARTRN WHERE IDVEDACC IN (SELECT a.ID FROM DC_XVEDACC a JOIN DC_XVED v ON v.ID = a.IDVED WHERE v.ID = pId OR v.IDPARENT = pId);
        DELETE FROM DC_XVEDACC WHERE IDVED IN (SELECT ID FROM DC_XVED WHERE ID = pId OR IDPARENT = pId);
        DELETE FROM DC_XVED WHERE ID = pId OR IDPARENT = pId;
        vCnt := ROW_COUNT ();
        COMMIT;
        SELECT CONCAT ('Удалено ведомостей: ', vCnt) AS msg FROM DUAL;
    END;
    -- What a new payroll of the group on the date must be confirmed for: nwd 1 where the date is
    -- no operating day, nrca the accounts of the user's account group (RCA), nved the payrolls of
    -- the group already made on the date.
    PROCEDURE CheckNewVed (pDate DATE, pGroup NUMBER) AS
    BEGIN
        SELECT 1 - CDCC.Is_WorkDay (pDate) AS nwd,
               (SELECT COUNT(*) FROM RCA WHERE IDSMR = NVL (XXI_CONTEXT.Get_IDSmr (), IDSMR)) AS nrca,
               (SELECT COUNT(*) FROM DC_XVED WHERE DTRAN = pDate AND IDTARGROUP = pGroup) AS nved
          FROM DUAL;
    END;

    -- Makes the payroll of the group for the period: each account of the group's tariff (only
    -- those of the RCA group where it holds any) pays its tariff for each document debited from
    -- it in the period (TRN); pByAll 'N' counts only the days after the group's last payroll.
    -- pSplit 'Y' gives each account a payroll of its own under the new one (IDPARENT). ok 0 and
    -- msg what was made; ok 1 where no account has a document.
    PROCEDURE CalcPayRoll (pBegin DATE, pDate DATE, pGroup NUMBER, pOper VARCHAR2, pByAll VARCHAR2, pSplit VARCHAR2) AS
    BEGIN
        Calc (pBegin, pDate, pGroup, pOper, pByAll, pSplit, 1);
    END;

    -- The same; pUseRca 0 leaves the RCA group aside (every account of the tariff).
    PROCEDURE Calc (pBegin DATE, pDate DATE, pGroup NUMBER, pOper VARCHAR2, pByAll VARCHAR2, pSplit VARCHAR2, pUseRca INT) AS
        vBegin DATE := pBegin;
        vId NUMBER(10);
        vCnt INT;
        vDocs INT;
        vSum NUMBER(20,2);
        vRca INT := 0;
    BEGIN
        IF pByAll = 'N' THEN
            SELECT GREATEST (pBegin, NVL (MAX (DTRAN) + INTERVAL 1 DAY, pBegin)) INTO vBegin FROM DC_XVED WHERE IDTARGROUP = pGroup AND DTRAN <= pDate;
        END IF;
        IF pUseRca = 1 THEN SELECT COUNT(*) INTO vRca FROM RCA; END IF;
        CREATE TEMPORARY TABLE IF NOT EXISTS DC_CALC_TMP (CACC VARCHAR2(25), CCUR VARCHAR2(3), NDOC INT, MSUMM NUMBER(20,2), CPROFITACC VARCHAR2(25));
        DELETE FROM DC_CALC_TMP;
        INSERT INTO DC_CALC_TMP
            SELECT t.CACC, t.CCUR, COUNT(*), COUNT(*) * t.MTARIF, t.CPROFITACC
              FROM DC_TARIF t JOIN TRN r ON r.CTRNACCD = t.CACC AND r.CTRNCUR = t.CCUR
             WHERE t.IDTARGROUP = pGroup AND DATE (r.DTRNTRAN) BETWEEN vBegin AND pDate
               AND (vRca = 0 OR EXISTS (SELECT 1 FROM RCA a WHERE a.CACCACC = t.CACC AND a.CACCCUR = t.CCUR))
             GROUP BY t.CACC, t.CCUR, t.MTARIF, t.CPROFITACC;
        SELECT COUNT(*), NVL (SUM (NDOC), 0), NVL (SUM (MSUMM), 0) INTO vCnt, vDocs, vSum FROM DC_CALC_TMP;
        IF vCnt = 0 THEN
            SELECT 1 AS ok, CONCAT ('Нет документов для расчета с ', DATE_FORMAT (vBegin, '%d.%m.%Y'), ' по ', DATE_FORMAT (pDate, '%d.%m.%Y')) AS msg FROM DUAL;
        ELSE
            vId := NEXTVAL (DC_S_VEDID);
            INSERT INTO DC_XVED (ID, DBEGIN, DTRAN, IDTARGROUP, COPER, NDOC, MSUMM, MOPL) VALUES (vId, vBegin, pDate, pGroup, pOper, vDocs, vSum, 0);
            FOR r IN (SELECT * FROM DC_CALC_TMP) LOOP
                IF pSplit = 'Y' THEN
                    INSERT INTO DC_XVED (ID, IDPARENT, DBEGIN, DTRAN, IDTARGROUP, COPER, NDOC, MSUMM, MOPL)
                        VALUES (NEXTVAL (DC_S_VEDID), vId, vBegin, pDate, pGroup, pOper, r.NDOC, r.MSUMM, 0);
                END IF;
                INSERT INTO DC_XVEDACC (ID, IDVED, CACC, CCUR, MSUMM, MOPL, CPROFITACC, CPROFITCUR)
                    VALUES (NEXTVAL (DC_S_VEDACCID), CASE WHEN pSplit = 'Y' THEN LASTVAL (DC_S_VEDID) ELSE vId END, r.CACC, r.CCUR, r.MSUMM, 0, r.CPROFITACC, r.CCUR);
                INSERT INTO DC_VEDACCTARTRN (IDVEDACC, INUM, IANUM)
                    SELECT LASTVAL (DC_S_VEDACCID), ITRNNUM, ITRNANUM FROM TRN
                     WHERE CTRNACCD = r.CACC AND CTRNCUR = r.CCUR AND DATE (DTRNTRAN) BETWEEN vBegin AND pDate;
            END LOOP;
            COMMIT;
            SELECT 0 AS ok, CONCAT ('Ведомость ', vId, ': счетов ', vCnt, ', документов ', vDocs, ' на сумму ', vSum) AS msg FROM DUAL;
        END IF;
    END;
    -- Pays (Pay) on the date what is left on the marked accounts of payrolls (MRK_ID); their payrolls'
    -- MOPL follow. The date must lie in the open period (after the closed day, not after the
    -- current one): else an error is raised and nothing is paid.
    PROCEDURE MarkedPaymentVedAcc (pMarker NUMBER, pDate DATE) AS
    BEGIN
        IF pDate IS NULL OR pDate > UTIL."Current_Date" () OR pDate <= NVL (CLSDAY.Closed_Date (), DATE '1900-01-01') THEN
            SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'Дата оплаты вне открытого операционного дня';
        END IF;
        FOR r IN (SELECT ID FROM DC_XVEDACC WHERE MSUMM > NVL (MOPL, 0) AND ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker)) LOOP
            Pay (r.ID, pDate);
        END LOOP;
        UPDATE DC_XVED v SET MOPL = (SELECT NVL (SUM (a.MOPL), 0) FROM DC_XVEDACC a WHERE a.IDVED = v.ID)
         WHERE v.ID IN (SELECT a.IDVED FROM DC_XVEDACC a JOIN MRK_ID m ON m.IDRow = a.ID WHERE m.IDMarker = pMarker);
        COMMIT;
    END;

    -- Takes back what was paid on the marked accounts, their payments' operations removed; their
    -- payrolls' MOPL follow.
    PROCEDURE MarkedRollBackVedAcc (pMarker NUMBER) AS
    BEGIN
        DELETE FROM V_XPDOC WHERE (ITRNNUM, ITRNANUM) IN (SELECT INUM, IANUM FROM DC_VEDACCTRN WHERE IDVEDACC IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker));
        DELETE FROM DC_VEDACCTRN WHERE IDVEDACC IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        UPDATE DC_XVEDACC SET MOPL = 0 WHERE ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker);
        UPDATE DC_XVED v SET MOPL = (SELECT NVL (SUM (a.MOPL), 0) FROM DC_XVEDACC a WHERE a.IDVED = v.ID)
         WHERE v.ID IN (SELECT a.IDVED FROM DC_XVEDACC a JOIN MRK_ID m ON m.IDRow = a.ID WHERE m.IDMarker = pMarker);
        COMMIT;
    END;
END;
$$

DELIMITER ;

-- DC_MOSCOM: the payroll by the second calculation method (DC_VED.BLK_CONFIG.CALC_METHOD 1, which asks
-- neither for the account group nor about a payroll made already): the group's unpaid payrolls of the
-- date are made anew over every account of its tariff (DC.Calc without RCA); ok, msg as DC.CalcPayRoll.
DELIMITER $$

CREATE OR REPLACE PACKAGE DC_MOSCOM AS
    PROCEDURE CalcPayRoll (pBegin DATE, pDate DATE, pGroup NUMBER, pOper VARCHAR2, pByAll VARCHAR2, pSplit VARCHAR2);
END;
$$

CREATE OR REPLACE PACKAGE BODY DC_MOSCOM AS
    PROCEDURE CalcPayRoll (pBegin DATE, pDate DATE, pGroup NUMBER, pOper VARCHAR2, pByAll VARCHAR2, pSplit VARCHAR2) AS
    BEGIN
        DELETE FROM DC_XVEDACC WHERE IDVED IN (SELECT ID FROM DC_XVED WHERE IDTARGROUP = pGroup AND DATE (DTRAN) = DATE (pDate) AND NVL (MOPL, 0) = 0);
        DELETE FROM DC_XVED WHERE IDTARGROUP = pGroup AND DATE (DTRAN) = DATE (pDate) AND NVL (MOPL, 0) = 0;
        DC.Calc (pBegin, pDate, pGroup, pOper, pByAll, pSplit, 0);
    END;
END;
$$

DELIMITER ;
