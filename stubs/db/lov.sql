-- Stand-in schema: the choice lists of the payment forms (package ru.dorrara.fxpdoc.lov).

-- Exchange-rate categories (lov.PExRateCat): those used in conversion, heaviest first
CREATE TABLE IF NOT EXISTS EX_RATE_CAT (
    CAT_ID           NUMBER(10)    NOT NULL PRIMARY KEY,
    CNAME            VARCHAR2(200) NOT NULL,
    CUSEINCONVERSION VARCHAR2(1),
    NWEIGHT          NUMBER(10)
);

-- Persons who receive or pay cash at the desk (PFuc: the first picker of PCustomerAttrLov)
CREATE TABLE IF NOT EXISTS FUC (
    CFUCNAME   VARCHAR2(512) NOT NULL PRIMARY KEY,
    CFUCDOC    VARCHAR2(256),
    CFUCSERNUM VARCHAR2(256),
    CFUCPOLICE VARCHAR2(256)
);

-- Collectors and other persons of cash collection (PIncassList, CTYPE 'I': the second picker)
CREATE TABLE IF NOT EXISTS INCASS_LIST (
    IINCID      NUMBER(6)      NOT NULL PRIMARY KEY,
    CTYPE       VARCHAR2(1)    NOT NULL,
    CINCFAMILY  VARCHAR2(255),
    CINCNAME    VARCHAR2(255),
    CINCSECNAME VARCHAR2(255),
    CINCDOCNAME VARCHAR2(512),
    DINCDOCDATE DATE,
    CINCDOCSER  VARCHAR2(64),
    CINCDOCNUM  VARCHAR2(64),
    CINCWHO     VARCHAR2(1024)
);

-- Priorities of payment (PDocLov.forPriority)
CREATE TABLE IF NOT EXISTS PRI (
    IPRIPRIORITY NUMBER(1)     NOT NULL PRIMARY KEY,
    CPRIDENOM    VARCHAR2(250)
);

DELIMITER $$

-- PCUSATTR.get_atr_s (attribute, customer): the value of a customer's attribute (CUS_ATR_VAL of
-- modules.sql) as text, NULL where the customer has none (the third picker of PCustomerAttrLov
-- offers private persons, flag 4, with attribute 358 = 'Y').
CREATE OR REPLACE PACKAGE PCUSATTR AS
    FUNCTION get_atr_s (pAtr NUMBER, pCus NUMBER) RETURN VARCHAR2;
END;
$$
CREATE OR REPLACE PACKAGE BODY PCUSATTR AS
    FUNCTION get_atr_s (pAtr NUMBER, pCus NUMBER) RETURN VARCHAR2 AS
        v VARCHAR2(2000);
    BEGIN
        SELECT MAX (CVALUE) INTO v FROM CUS_ATR_VAL WHERE IATR = pAtr AND ICUSNUM = pCus;
        RETURN v;
    END;
END;
$$

-- ACC_VALID.When_Validate_Acc: the check of an internal account typed into a payment form (block
-- WHEN-VALIDATE-ACC of validator.AbstractInternAccountValidator). Gives three result sets:
--   1) ACC_STATE, ACC_STATE_INFO ("header\ntext" or one line), ERROR, ACC_OUT, CUR_OUT, NAME, OWN, INN,
--      CUS_NOTE (1: the customer has notes, CUS_NOTE of modules.sql);
--   2) KPP: the KPP of the account's customer (CUS), one row a KPP;
--   3) WARNING: one row a warning the user confirms.
-- The account (blanks and dots dropped) is looked for in XACC, in the session's branch unless the
-- form allows any branch (pAllowChange/pAllowFull 'Y'); not there: INACCESSIBLE. Closed by the
-- document's date (the operating day when none): ACC_CLOSED. Else its flag in force that day (the
-- last ACH row by then, else XACC.CACCPRIZN): 'З' ACC_BLOCKED, 'А' ACC_ARRESTED, 'Ч'
-- ACC_PARTLY_BLOCKED, any other ACC_OPEN; the ACH row's base is the text under the header.
-- Warnings: the account opened after the document's date; for debit (access 2), sums held on the
-- account (ACC_OVER_SUM in force, of acc_info.sql).
CREATE OR REPLACE PACKAGE ACC_VALID AS
    PROCEDURE When_Validate_Acc (pAcc VARCHAR2, pCur VARCHAR2, pAccess NUMBER, pAllowChange VARCHAR2,
                                 pAllowFull VARCHAR2, pDate DATE);
END;
$$
CREATE OR REPLACE PACKAGE BODY ACC_VALID AS
    PROCEDURE When_Validate_Acc (pAcc VARCHAR2, pCur VARCHAR2, pAccess NUMBER, pAllowChange VARCHAR2,
                                 pAllowFull VARCHAR2, pDate DATE) AS
        vAcc   VARCHAR2(25) := REPLACE (REPLACE (pAcc, ' ', ''), '.', '');
        vDate  DATE := NVL (pDate, UTIL."Current_Date" ());
        vSmr   VARCHAR2(30) := XXI_CONTEXT.Get_IDSmr ();
        vAny   INT := CASE WHEN pAllowChange = 'Y' OR pAllowFull = 'Y' THEN 1 ELSE 0 END;
        vIDSmr VARCHAR2(3);
        vCur   VARCHAR2(3);
        vOpen  DATE;
        vClose DATE;
        vFlagDay DATE;
        vFlag  VARCHAR2(1);
        vBase  VARCHAR2(500);
        vState VARCHAR2(30);
        vInfo  VARCHAR2(1000);
    BEGIN
        SELECT MAX (IDSMR), MAX (CACCCUR) INTO vIDSmr, vCur
          FROM (SELECT IDSMR, CACCCUR FROM XACC
                 WHERE CACCACC = vAcc AND (pCur IS NULL OR CACCCUR = pCur)
                   AND (vSmr IS NULL OR IDSMR = vSmr OR vAny = 1)
                 ORDER BY CASE WHEN IDSMR = vSmr THEN 0 ELSE 1 END, DACCCLOSE IS NOT NULL, CACCCUR
                 LIMIT 1) a;
        IF vIDSmr IS NULL THEN
            SELECT 'INACCESSIBLE' AS ACC_STATE, CAST (NULL AS VARCHAR2(1)) AS ACC_STATE_INFO,
                   CONCAT ('Счет ', pAcc, NVL2 (pCur, CONCAT ('/', pCur), ''), ' не найден или недоступен') AS ERROR,
                   pAcc AS ACC_OUT, pCur AS CUR_OUT, 0 AS CUS_NOTE FROM DUAL;
            SELECT CAST (NULL AS VARCHAR2(1)) AS KPP FROM DUAL WHERE 1 = 0;
            SELECT CAST (NULL AS VARCHAR2(1)) AS WARNING FROM DUAL WHERE 1 = 0;
            RETURN;
        END IF;
        SELECT MAX (DACCOPEN), MAX (DACCCLOSE), MAX (CACCPRIZN) INTO vOpen, vClose, vFlag
          FROM XACC WHERE CACCACC = vAcc AND CACCCUR = vCur AND IDSMR = vIDSmr;
        SELECT MAX (DACHDATE) INTO vFlagDay FROM ACH
         WHERE CACHACC = vAcc AND CACHCUR = vCur AND IDSMR = vIDSmr AND DACHDATE <= vDate;
        IF vFlagDay IS NOT NULL THEN
            SELECT NVL (MAX (CACHFLAG), vFlag), MAX (CACHBASE) INTO vFlag, vBase FROM ACH
             WHERE CACHACC = vAcc AND CACHCUR = vCur AND IDSMR = vIDSmr AND DACHDATE = vFlagDay;
        END IF;
        IF vClose IS NOT NULL AND vClose <= vDate THEN
            vState := 'ACC_CLOSED';
            vInfo := CONCAT ('Счет ', vAcc, '/', vCur, ' закрыт ', DATE_FORMAT (vClose, '%d.%m.%Y'));
        ELSIF vFlag IN ('З', 'А', 'Ч') THEN
            vState := CASE vFlag WHEN 'З' THEN 'ACC_BLOCKED' WHEN 'А' THEN 'ACC_ARRESTED' ELSE 'ACC_PARTLY_BLOCKED' END;
            vInfo := CONCAT ('Счет ', vAcc, '/', vCur, CASE vFlag WHEN 'З' THEN ' заблокирован' WHEN 'А' THEN ' под арестом'
                             ELSE ' заблокирован частично' END, NVL2 (vBase, CONCAT (CHR (10), vBase), ''));
        ELSE
            vState := 'ACC_OPEN';
        END IF;
        SELECT vState AS ACC_STATE, vInfo AS ACC_STATE_INFO, CAST (NULL AS VARCHAR2(1)) AS ERROR,
               x.CACCACC AS ACC_OUT, x.CACCCUR AS CUR_OUT, x.CACCNAME AS NAME, c.CCUSNAME AS OWN, c.CCUSNUMNAL AS INN,
               CASE WHEN EXISTS (SELECT 1 FROM CUS_NOTE n WHERE n.ICUSNUM = x.IACCCUS) THEN 1 ELSE 0 END AS CUS_NOTE
          FROM XACC x LEFT JOIN CUS c ON c.ICUSNUM = x.IACCCUS
         WHERE x.CACCACC = vAcc AND x.CACCCUR = vCur AND x.IDSMR = vIDSmr;
        SELECT c.CCUSKPP AS KPP FROM XACC x JOIN CUS c ON c.ICUSNUM = x.IACCCUS
         WHERE x.CACCACC = vAcc AND x.CACCCUR = vCur AND x.IDSMR = vIDSmr AND c.CCUSKPP IS NOT NULL;
        SELECT CONCAT ('Счет открыт ', DATE_FORMAT (vOpen, '%d.%m.%Y'), ', позже даты документа ', DATE_FORMAT (vDate, '%d.%m.%Y')) AS WARNING
          FROM DUAL WHERE vOpen > vDate
        UNION ALL
        SELECT CONCAT ('На счете удерживаются суммы: ', COUNT (*), ' на ', SUM (MAOSSUMMA)) FROM ACC_OVER_SUM
         WHERE pAccess = 2 AND CAOSACC = vAcc AND CAOSCUR = vCur AND IDSMR = vIDSmr AND NVL (CAOSSTAT, '1') = '1'
        HAVING COUNT (*) > 0;
    END;
END;
$$

DELIMITER ;
