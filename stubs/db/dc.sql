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

-- DC_XVEDACC (PDcXVedAcc) - the accounts of a payroll with their commissions and what is paid
CREATE SEQUENCE IF NOT EXISTS DC_S_VEDACCID START WITH 1 INCREMENT BY 1;
CREATE TABLE IF NOT EXISTS DC_XVEDACC (
    ID                   NUMBER(10) NOT NULL PRIMARY KEY,
    IDVED                NUMBER(10) NOT NULL,
    CACC                 VARCHAR2(25) NOT NULL,
    CCUR                 VARCHAR2(3) NOT NULL,
    MSUMM                NUMBER(20,2) NOT NULL,
    MOPL                 NUMBER(20,2) DEFAULT 0,
    CPROFITACC           VARCHAR2(25),
    CPROFITCUR           VARCHAR2(3),
    MTAXSUM              NUMBER(20,2),
    CTAXACC              VARCHAR2(25),
    CTAXCUR              VARCHAR2(3),
    CINN                 VARCHAR2(13),
    CNAME                VARCHAR2(500)
);

DELIMITER $$

-- DC: payrolls of commissions (plsql/ViewDcXVedController.xml, ViewVDcVedController.xml).
CREATE OR REPLACE PACKAGE DC AS
    PROCEDURE PaymentPayRoll (pId NUMBER);
    PROCEDURE DeletePayRoll (pId NUMBER);
END;
$$

CREATE OR REPLACE PACKAGE BODY DC AS
    -- Pays what is left on each account of the payroll (its own and its detail rows'), then the
    -- payrolls' MOPL is what their accounts have paid; msg tells how many accounts and how much.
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
            UPDATE DC_XVEDACC SET MOPL = MSUMM
             WHERE MSUMM > NVL (MOPL, 0) AND IDVED IN (SELECT ID FROM DC_XVED WHERE ID = pId OR IDPARENT = pId);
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
        DELETE FROM DC_XVEDACC WHERE IDVED IN (SELECT ID FROM DC_XVED WHERE ID = pId OR IDPARENT = pId);
        DELETE FROM DC_XVED WHERE ID = pId OR IDPARENT = pId;
        vCnt := ROW_COUNT ();
        COMMIT;
        SELECT CONCAT ('Удалено ведомостей: ', vCnt) AS msg FROM DUAL;
    END;
END;
$$

DELIMITER ;
