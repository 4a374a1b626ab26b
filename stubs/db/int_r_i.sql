-- Stand-in schema for "Регистрация/Последконтроль платежных поручений" (PPlatMain, package
-- ru.dorrara.fxpdoc.int_r_i): what the payment order editor reads when it opens besides the
-- shared objects (XTOP: bicontrol.sql; IDOC_UTIL: common.sql; PREF, UTIL, CLSDAY: biutil.sql;
-- V_XIDO: control.sql).
-- Its options come from the preferences IDOC_REG.<name> (plsql/EditPlatController.xml "init").
-- Re-runnable.

-- The documents a user registered last (int_r_i.PLdn, the editor's list "последние документы"):
-- kept in LDN_T, read through the view LDN, whose column USER is the session's user, so that the
-- given condition "cLdnUser=USER" (Oracle's USER) keeps the user's own rows.
CREATE TABLE IF NOT EXISTS LDN_T (
    ILDNID    NUMBER(10)   NOT NULL PRIMARY KEY,
    CLDNUSER  VARCHAR2(30) NOT NULL,
    ILDNTYPE  NUMBER(3)    NOT NULL,
    ILDNDOC   NUMBER(16),
    DLDNDATE  DATE,
    MLDNSUM   NUMBER(20,2) NOT NULL,
    CLDNPLACE VARCHAR2(30)
);

CREATE OR REPLACE VIEW LDN AS
    SELECT ILDNID, CLDNUSER, ILDNTYPE, ILDNDOC, DLDNDATE, MLDNSUM, CLDNPLACE, UTIL.User_Name () AS "USER"
      FROM LDN_T;

DELIMITER $$

-- IDOC_REG_FORM: what the payment order editor keeps between its uses by a user.
CREATE OR REPLACE PACKAGE IDOC_REG_FORM AS
    PROCEDURE Post_Form (pCreate DATE, pDoc DATE, pVal DATE, pShadow DATE);
    FUNCTION Get_Date (pName VARCHAR2) RETURN DATE;
    PROCEDURE Clear_Ldn;
END;
$$

CREATE OR REPLACE PACKAGE BODY IDOC_REG_FORM AS
    -- The dates of the last document entered (CREATE, DOC, VAL, SHADOW), kept as the user's
    -- preferences IDOC_REG.LAST_<name> together with the operating day they were entered on.
    PROCEDURE Post_Form (pCreate DATE, pDoc DATE, pVal DATE, pShadow DATE) AS
    BEGIN
        PREF.Set_Preference ('IDOC_REG.LAST_DAY', TO_CHAR (UTIL."Current_Date" (), 'YYYY-MM-DD'));
        PREF.Set_Preference ('IDOC_REG.LAST_CREATE', TO_CHAR (pCreate, 'YYYY-MM-DD'));
        PREF.Set_Preference ('IDOC_REG.LAST_DOC', TO_CHAR (pDoc, 'YYYY-MM-DD'));
        PREF.Set_Preference ('IDOC_REG.LAST_VAL', TO_CHAR (pVal, 'YYYY-MM-DD'));
        PREF.Set_Preference ('IDOC_REG.LAST_SHADOW', TO_CHAR (pShadow, 'YYYY-MM-DD'));
        COMMIT;
    END;

    -- The date of the last document kept under the name when it was entered on the current
    -- operating day; else the current operating day.
    FUNCTION Get_Date (pName VARCHAR2) RETURN DATE AS
        d VARCHAR2(4000);
    BEGIN
        IF PREF.Get_Pref ('IDOC_REG.LAST_DAY', NULL) = TO_CHAR (UTIL."Current_Date" (), 'YYYY-MM-DD') THEN
            d := PREF.Get_Pref ('IDOC_REG.LAST_' || pName, NULL);
        END IF;
        IF d IS NULL THEN
            RETURN UTIL."Current_Date" ();
        END IF;
        RETURN STR_TO_DATE (d, '%Y-%m-%d');
    END;

    -- The user's list of last documents emptied (the other users' lists stay), committed.
    PROCEDURE Clear_Ldn AS
    BEGIN
        DELETE FROM LDN_T WHERE CLDNUSER = UTIL.User_Name ();
        COMMIT;
    END;
END;
$$

DELIMITER ;

-- The kind of operation the payment order editor starts with (PPlatDataObject.OWNED_DOC_TYPES,
-- the payment order); a reference row the form needs before anything can be typed (it refuses to
-- open without one).
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (1, 'Платежное поручение');

-- The bank's rules of the order's server-side check "INT_R_I.Check" (bicomp CheckInValid):
-- reference rows, a sum and a purpose are required.
INSERT IGNORE INTO FORMS_AC_CHECK (CCHECK, CITEM, NORD, CREQUIRED, CPATTERN, CMESSAGE)
    VALUES ('INT_R_I.Check', 'EDIT.mTrnSum', 1, 'Y', '[0-9 ]*[1-9][0-9 ]*([.,][0-9]*)?|[0-9 ]*[.,][0-9]*[1-9][0-9]*', 'Не задана сумма документа');
INSERT IGNORE INTO FORMS_AC_CHECK (CCHECK, CITEM, NORD, CREQUIRED, CPATTERN, CMESSAGE)
    VALUES ('INT_R_I.Check', 'EDIT.cTrnPurp', 2, 'Y', NULL, 'Не задано назначение платежа');

-- Numbers of the documents the editor registers (operations: V_XPDOC.ITRNNUM, card files:
-- XTRC.ITRCNUM, deferred payments: DP_XDOC.ID).
CREATE SEQUENCE IF NOT EXISTS S_IDOC_REG START WITH 5000000 INCREMENT BY 1;

DELIMITER $$

-- IDOC_REG: registration of a payment order (int_r_i.PlatHelper "IDOC_REG$RegisterR2").
CREATE OR REPLACE PACKAGE IDOC_REG AS
    FUNCTION Accessible_Rest (pAcc VARCHAR2, pCur VARCHAR2, pDate DATE) RETURN NUMBER;
    PROCEDURE RegisterR2 (pType NUMBER, pSop NUMBER, pBatNum NUMBER, pDocNum NUMBER, pPriority NUMBER,
        pDateDoc DATE, pDateCreate DATE, pDateVal DATE, pDateShadow DATE, pSum NUMBER, pSumCur VARCHAR2,
        pVo VARCHAR2, pPurp VARCHAR2, pNalFlag VARCHAR2,
        pAcc VARCHAR2, pCur VARCHAR2, pName VARCHAR2, pInn VARCHAR2, pKpp VARCHAR2,
        pMfoA VARCHAR2, pCorAccA VARCHAR2, pAccA VARCHAR2, pOwnA VARCHAR2, pInnA VARCHAR2, pKppA VARCHAR2,
        pBNameA VARCHAR2, pTownA VARCHAR2, pDWay VARCHAR2, pCurC VARCHAR2, pRegSeq VARCHAR2, pIgnoreRB VARCHAR2,
        pCallBack NUMBER, pIdDoc NUMBER);
    PROCEDURE Register (pType NUMBER, pSop NUMBER, pBatNum NUMBER, pDocNum NUMBER, pPriority NUMBER,
        pDateDoc DATE, pDateCreate DATE, pDateVal DATE, pDateShadow DATE, pSum NUMBER, pSumCur VARCHAR2,
        pVo VARCHAR2, pPurp VARCHAR2, pNalFlag VARCHAR2,
        pAcc VARCHAR2, pCur VARCHAR2, pName VARCHAR2, pInn VARCHAR2, pKpp VARCHAR2,
        pMfoA VARCHAR2, pCorAccA VARCHAR2, pAccA VARCHAR2, pOwnA VARCHAR2, pInnA VARCHAR2, pKppA VARCHAR2,
        pBNameA VARCHAR2, pTownA VARCHAR2, pDWay VARCHAR2, pCurC VARCHAR2, pRegSeq VARCHAR2, pIgnoreRB VARCHAR2,
        oOk OUT VARCHAR2, oNum OUT NUMBER, oPlace OUT VARCHAR2, oMsg OUT VARCHAR2);
    PROCEDURE IsEditAllowed (pNum NUMBER, pANum NUMBER);
    PROCEDURE UpdateDocR2 (pType NUMBER, pSop NUMBER, pBatNum NUMBER, pDocNum NUMBER, pPriority NUMBER,
        pDateDoc DATE, pDateCreate DATE, pDateVal DATE, pDateShadow DATE, pSum NUMBER, pSumCur VARCHAR2,
        pVo VARCHAR2, pPurp VARCHAR2, pNalFlag VARCHAR2,
        pAcc VARCHAR2, pCur VARCHAR2, pName VARCHAR2, pInn VARCHAR2, pKpp VARCHAR2,
        pMfoA VARCHAR2, pCorAccA VARCHAR2, pAccA VARCHAR2, pOwnA VARCHAR2, pInnA VARCHAR2, pKppA VARCHAR2,
        pBNameA VARCHAR2, pTownA VARCHAR2, pDWay VARCHAR2, pCurC VARCHAR2, pRegSeq VARCHAR2, pIgnoreRB VARCHAR2,
        pNum NUMBER, pANum NUMBER);
END;
$$

CREATE OR REPLACE PACKAGE BODY IDOC_REG AS
    -- What the account may pay on the day: its last rest by then (V_ACR_ACC_INFO), less the sums
    -- held on it (ACC_OVER_SUM) and the sums left to pay in its card file No 2 (XTRC state 2), plus
    -- its overdraft limit in force (ACL).
    FUNCTION Accessible_Rest (pAcc VARCHAR2, pCur VARCHAR2, pDate DATE) RETURN NUMBER AS
        vRest NUMBER(20,2);
        vHeld NUMBER(20,2);
        vCard NUMBER(20,2);
        vLim  NUMBER(20,2);
    BEGIN
        SELECT MAX (MACRREST) INTO vRest FROM V_ACR_ACC_INFO
         WHERE CACRACC = pAcc AND CACRCUR = pCur
           AND DACRDATE = (SELECT MAX (DACRDATE) FROM V_ACR_ACC_INFO WHERE CACRACC = pAcc AND CACRCUR = pCur AND DACRDATE <= pDate);
        SELECT NVL (SUM (MAOSSUMMA), 0) INTO vHeld FROM ACC_OVER_SUM WHERE CAOSACC = pAcc AND CAOSCUR = pCur;
        SELECT NVL (SUM (MTRCLEFT), 0) INTO vCard FROM XTRC WHERE CTRCACCD = pAcc AND CTRCCUR = pCur AND CTRCSTATE = '2';
        SELECT MAX (MRESTMAX) INTO vLim FROM ACL
         WHERE CACC = pAcc AND CCUR = pCur AND DBEGIN = (SELECT MAX (DBEGIN) FROM ACL WHERE CACC = pAcc AND CCUR = pCur AND DBEGIN <= pDate);
        RETURN NVL (vRest, 0) - vHeld - vCard + NVL (vLim, 0);
    END;

    -- Registers the order where pRegSeq says ('2TRN': an operation of the register V_XPDOC, after
    -- the red-balance check unless pIgnoreRB = 'Y'; '2FILE1'/'2FILE2': a document of the payer's
    -- card file No 1/2 in XTRC; '2DP': a deferred payment in DP_XDOC) and puts it first in the
    -- user's last documents (LDN); gives oOk ('Ok'; '-1' for a red balance), the document's number,
    -- its place and the message. The caller commits.
    PROCEDURE Register (pType NUMBER, pSop NUMBER, pBatNum NUMBER, pDocNum NUMBER, pPriority NUMBER,
        pDateDoc DATE, pDateCreate DATE, pDateVal DATE, pDateShadow DATE, pSum NUMBER, pSumCur VARCHAR2,
        pVo VARCHAR2, pPurp VARCHAR2, pNalFlag VARCHAR2,
        pAcc VARCHAR2, pCur VARCHAR2, pName VARCHAR2, pInn VARCHAR2, pKpp VARCHAR2,
        pMfoA VARCHAR2, pCorAccA VARCHAR2, pAccA VARCHAR2, pOwnA VARCHAR2, pInnA VARCHAR2, pKppA VARCHAR2,
        pBNameA VARCHAR2, pTownA VARCHAR2, pDWay VARCHAR2, pCurC VARCHAR2, pRegSeq VARCHAR2, pIgnoreRB VARCHAR2,
        oOk OUT VARCHAR2, oNum OUT NUMBER, oPlace OUT VARCHAR2, oMsg OUT VARCHAR2) AS
        vPlace VARCHAR2(10) := NVL (SUBSTR (pRegSeq, 2), 'TRN');
        vCur   VARCHAR2(3) := NVL (pCur, NVL (pSumCur, 'RUR'));
        vNum   NUMBER(12);
        vRest  NUMBER(20,2);
        vSmr   VARCHAR2(3) := NVL (XXI_CONTEXT.Get_IDSmr (), (SELECT MIN (IDSMR) FROM USR_SMR WHERE CUSER = UTIL.User_Name ()));
    BEGIN
        oPlace := vPlace;
        IF vPlace = 'TRN' AND NVL (pIgnoreRB, 'N') <> 'Y' THEN
            vRest := Accessible_Rest (pAcc, vCur, NVL (pDateCreate, UTIL."Current_Date" ()));
            IF vRest < pSum THEN
                oOk := '-1';
                oMsg := CONCAT ('Красное сальдо: на счете ', pAcc, ' доступно ', CAST (vRest AS CHAR), ', сумма документа ', CAST (pSum AS CHAR));
                RETURN;
            END IF;
        END IF;
        vNum := NEXTVAL (S_IDOC_REG);
        IF vPlace = 'TRN' THEN
            INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN_T, ITRNTYPE, ITRNSOP, ITRNBATNUM, ITRNDOCNUM, CTRNACCD, CTRNCUR,
                                 CTRNACCC, CTRNCURC, MTRNSUM, DTRNDOC, DTRNCREATE, DTRNVAL, DTRNSHADOW, CTRNIDOPEN, CTRNPURP, CTRNVO,
                                 CTRNDWAY, ITRNPRIORITY, CPAY_ACC, CPAY_NAME, CPAY_INN, CPAY_KPP, CREC_BIC, CREC_CORACC, CREC_ACC,
                                 CREC_NAME, CREC_INN, CREC_KPP)
                 VALUES (vNum, 0, vSmr, NVL (pDateCreate, UTIL."Current_Date" ()), pType, pSop, pBatNum, pDocNum, pAcc, vCur,
                         CASE WHEN pCurC IS NOT NULL THEN pAccA END, pCurC, pSum, pDateDoc, pDateCreate, pDateVal, pDateShadow,
                         UTIL.User_Name (), pPurp, pVo, pDWay, pPriority, pAcc, pName, pInn, pKpp, pMfoA, pCorAccA, pAccA,
                         pOwnA, pInnA, pKppA);
        ELSIF vPlace IN ('FILE1', 'FILE2') THEN
            INSERT INTO XTRC (ITRCNUM, ITRCANUM, CTRCACCD, CTRCCUR, CTRCMFOA, CTRCACCA, CTRCCORACCA, CTRCOWNA, CTRCINNA, CTRCKPPA,
                              CTRCBNAMEA, CTRCBCITYA, CTRCDWAY, CTRCCLIENT_NAME, CTRCCLIENT_INN, CTRCCLIENT_KPP, CTRCIDOPEN,
                              CTRCSTATE, MTRCSUM, MTRCLEFT, CTRCSUMCUR, ITRCTYPE, DTRCCREATE, DTRCSHADOW, ITRCPRIORITY,
                              ITRCDOCNUM, ITRCBATNUM, IDSMR, ITRCSOP, CTRCPURP, DTRCDOC, DTRCVAL, CTRCVO, CNALFLAG, ITRCACPTTERM)
                 VALUES (vNum, 0, pAcc, vCur, pMfoA, pAccA, pCorAccA, pOwnA, pInnA, pKppA, pBNameA, pTownA, pDWay, pName, pInn, pKpp,
                         UTIL.User_Name (), SUBSTR (vPlace, 5), pSum, pSum, pSumCur, pType, pDateCreate, pDateShadow, pPriority,
                         pDocNum, pBatNum, vSmr, pSop, pPurp, pDateDoc, pDateVal, pVo, pNalFlag, NULL);
        ELSE
            INSERT INTO DP_XDOC (ID, ITYPE, ISOP, IBATHNUM, IDOCNUM, CPAYERACC, CPAYERCUR, CPAYERINN, CPAYERKPP, CPAYERNAME,
                                 CRECIPMFO, CRECIPACC, CRECIPCORACC, CRECIPINN, CRECIPKPP, CRECIPNAME, CRECIPBANKNAME, CRECIPBANKCITY,
                                 MSUMM, CCUR, CCURC, IDDOCTYPE, COPER, CVO, IPRIORITY, CDWAY, CPURP, DTCREATE, DDOC, DCREATE, DSHADOW,
                                 DVAL, IDSMR, CNALFLAG)
                 VALUES (vNum, pType, pSop, pBatNum, pDocNum, pAcc, vCur, pInn, pKpp, pName, pMfoA, pAccA, pCorAccA, pInnA, pKppA, pOwnA,
                         pBNameA, pTownA, pSum, vCur, pCurC, 1, UTIL.User_Name (), pVo, pPriority, pDWay, pPurp, SYSDATE, pDateDoc,
                         pDateCreate, pDateShadow, pDateVal, vSmr, pNalFlag);
        END IF;
        INSERT INTO LDN_T (ILDNID, CLDNUSER, ILDNTYPE, ILDNDOC, DLDNDATE, MLDNSUM, CLDNPLACE)
             SELECT NVL (MAX (ILDNID), 0) + 1, UTIL.User_Name (), pType, pDocNum, pDateDoc, pSum,
                    CASE vPlace WHEN 'DP' THEN CONCAT ('DP_', vNum) ELSE CONCAT (vPlace, '_', vNum) END FROM LDN_T;
        oOk := 'Ok';
        oNum := vNum;
        oMsg := CONCAT ('Документ N ', NVL (CAST (pDocNum AS CHAR), '-'), ' на сумму ', CAST (pSum AS CHAR), ' зарегистрирован: ',
                        CASE vPlace WHEN 'TRN' THEN 'операция' WHEN 'DP' THEN 'отложенный платеж' ELSE CONCAT ('картотека ', SUBSTR (vPlace, 5)) END,
                        ' ', CAST (vNum AS CHAR));
    END;

    -- Register, committed; selects ok, the document's id (id$Num, id$ANum), place, ErrorMsg,
    -- RegPrintOption (preference IDOC_REG.PRINT_OPTION: A, Q or N) and RegPrint108XXX
    -- (preference IDOC_REG.PRINT_REP108XXX). With the callback 1 (DP.InitDoc's: a deferred payment
    -- registered by hand) the deferred payment pIdDoc, when given, goes to the archive with it.
    PROCEDURE RegisterR2 (pType NUMBER, pSop NUMBER, pBatNum NUMBER, pDocNum NUMBER, pPriority NUMBER,
        pDateDoc DATE, pDateCreate DATE, pDateVal DATE, pDateShadow DATE, pSum NUMBER, pSumCur VARCHAR2,
        pVo VARCHAR2, pPurp VARCHAR2, pNalFlag VARCHAR2,
        pAcc VARCHAR2, pCur VARCHAR2, pName VARCHAR2, pInn VARCHAR2, pKpp VARCHAR2,
        pMfoA VARCHAR2, pCorAccA VARCHAR2, pAccA VARCHAR2, pOwnA VARCHAR2, pInnA VARCHAR2, pKppA VARCHAR2,
        pBNameA VARCHAR2, pTownA VARCHAR2, pDWay VARCHAR2, pCurC VARCHAR2, pRegSeq VARCHAR2, pIgnoreRB VARCHAR2,
        pCallBack NUMBER, pIdDoc NUMBER) AS
        vOk    VARCHAR2(10);
        vNum   NUMBER(12);
        vPlace VARCHAR2(10);
        vMsg   VARCHAR2(2000);
    BEGIN
        Register (pType, pSop, pBatNum, pDocNum, pPriority, pDateDoc, pDateCreate, pDateVal, pDateShadow, pSum, pSumCur, pVo, pPurp,
                  pNalFlag, pAcc, pCur, pName, pInn, pKpp, pMfoA, pCorAccA, pAccA, pOwnA, pInnA, pKppA, pBNameA, pTownA, pDWay, pCurC,
                  pRegSeq, pIgnoreRB, vOk, vNum, vPlace, vMsg);
        IF vOk = 'Ok' THEN
            UPDATE DP_XDOC SET IDDOCTYPE = 99 WHERE ID = pIdDoc AND pCallBack = 1;
            IF pCallBack = 2 THEN SETTLE_CORACC.Manual_Done (pSum); END IF;
            COMMIT;
        END IF;
        SELECT vOk AS ok, vNum AS "id$Num", CASE WHEN vNum IS NOT NULL THEN 0 END AS "id$ANum", CASE WHEN vOk = 'Ok' THEN vPlace END AS place,
               vMsg AS ErrorMsg, PREF.Get_Universal_Pref ('IDOC_REG.PRINT_OPTION', 'N') AS RegPrintOption,
               CASE WHEN PREF.Get_Universal_Pref ('IDOC_REG.PRINT_REP108XXX', 'N') = 'Y' THEN 1 ELSE 0 END AS RegPrint108XXX
          FROM DUAL;
    END;

    -- Whether the register's document (pNum, pANum) may be edited ("IDOC_REG.IsEditAllowed" of operlist,
    -- and of the post-control and precheck lists' partial edit): ok 1 (with Num, ANum) while it is in
    -- the register's current part and not yet executed, else ok 0 and error (ErrorMessage);
    -- CallBack none; ENABLECARD_ON_EDIT / ENABLEDP_ON_EDIT (Y/N) the preferences IDOC_REG.* that let
    -- the edited order go to a card file / the deferred payments instead.
    PROCEDURE IsEditAllowed (pNum NUMBER, pANum NUMBER) AS
        vErr  VARCHAR2(500);
        vTran DATE;
        vCnt  INT;
    BEGIN
        SELECT COUNT(*), MAX (DTRNTRAN_T) INTO vCnt, vTran FROM V_XPDOC_PART_CURRENT WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
        IF vCnt = 0 THEN
            vErr := CONCAT ('Документ ', pNum, ' не найден в реестре');
        ELSIF vTran IS NOT NULL THEN
            vErr := CONCAT ('Документ ', pNum, ' уже исполнен ', DATE_FORMAT (vTran, '%d.%m.%Y'));
        END IF;
        SELECT CASE WHEN vErr IS NULL THEN 1 ELSE 0 END AS ok, vErr AS error, vErr AS ErrorMessage, pNum AS Num, pANum AS ANum, NULL AS CallBack,
               PREF.Get_Universal_Pref ('IDOC_REG.ENABLECARD_ON_EDIT', 'N') AS ENABLECARD_ON_EDIT,
               PREF.Get_Universal_Pref ('IDOC_REG.ENABLEDP_ON_EDIT', 'N') AS ENABLEDP_ON_EDIT FROM DUAL;
    END;

    -- The edited order saved (PlatHelper "IDOC_REG$UpdateDocR2", stage EDIT), committed, with
    -- RegisterR2's results: to 'TRN' the register's document (pNum, pANum) takes the order's values
    -- in place (refused once executed; the red-balance check as Register's); to a card file the
    -- order is registered there and leaves the register.
    PROCEDURE UpdateDocR2 (pType NUMBER, pSop NUMBER, pBatNum NUMBER, pDocNum NUMBER, pPriority NUMBER,
        pDateDoc DATE, pDateCreate DATE, pDateVal DATE, pDateShadow DATE, pSum NUMBER, pSumCur VARCHAR2,
        pVo VARCHAR2, pPurp VARCHAR2, pNalFlag VARCHAR2,
        pAcc VARCHAR2, pCur VARCHAR2, pName VARCHAR2, pInn VARCHAR2, pKpp VARCHAR2,
        pMfoA VARCHAR2, pCorAccA VARCHAR2, pAccA VARCHAR2, pOwnA VARCHAR2, pInnA VARCHAR2, pKppA VARCHAR2,
        pBNameA VARCHAR2, pTownA VARCHAR2, pDWay VARCHAR2, pCurC VARCHAR2, pRegSeq VARCHAR2, pIgnoreRB VARCHAR2,
        pNum NUMBER, pANum NUMBER) AS
        vOk    VARCHAR2(10);
        vNum   NUMBER(12);
        vANum  NUMBER(12) := pANum;
        vPlace VARCHAR2(10) := NVL (SUBSTR (pRegSeq, 2), 'TRN');
        vMsg   VARCHAR2(2000);
        vCur   VARCHAR2(3) := NVL (pCur, NVL (pSumCur, 'RUR'));
        vTran  DATE;
        vCnt   INT;
        vRest  NUMBER(20,2);
    BEGIN
        IF vPlace <> 'TRN' THEN
            Register (pType, pSop, pBatNum, pDocNum, pPriority, pDateDoc, pDateCreate, pDateVal, pDateShadow, pSum, pSumCur, pVo, pPurp,
                      pNalFlag, pAcc, pCur, pName, pInn, pKpp, pMfoA, pCorAccA, pAccA, pOwnA, pInnA, pKppA, pBNameA, pTownA, pDWay, pCurC,
                      pRegSeq, pIgnoreRB, vOk, vNum, vPlace, vMsg);
            vANum := 0;
            IF vOk = 'Ok' THEN
                DELETE FROM V_XPDOC WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
            END IF;
        ELSE
            SELECT COUNT(*), MAX (DTRNTRAN_T) INTO vCnt, vTran FROM V_XPDOC WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
            IF vCnt = 0 OR vTran IS NOT NULL THEN
                vOk := '0';
                vMsg := CONCAT ('Документ ', pNum, CASE WHEN vCnt = 0 THEN ' не найден в реестре' ELSE ' уже исполнен' END);
            ELSE
                vRest := CASE WHEN NVL (pIgnoreRB, 'N') <> 'Y' THEN Accessible_Rest (pAcc, vCur, NVL (pDateCreate, UTIL."Current_Date" ())) END;
                IF vRest < pSum THEN
                    vOk := '-1';
                    vMsg := CONCAT ('Красное сальдо: на счете ', pAcc, ' доступно ', CAST (vRest AS CHAR), ', сумма документа ', CAST (pSum AS CHAR));
                ELSE
                    UPDATE V_XPDOC SET ITRNTYPE = pType, ITRNSOP = pSop, ITRNBATNUM = pBatNum, ITRNDOCNUM = pDocNum, CTRNACCD = pAcc,
                           CTRNCUR = vCur, CTRNACCC = CASE WHEN pCurC IS NOT NULL THEN pAccA END, CTRNCURC = pCurC, MTRNSUM = pSum,
                           DTRNDOC = pDateDoc, DTRNCREATE = pDateCreate, DTRNVAL = pDateVal, DTRNSHADOW = pDateShadow, CTRNPURP = pPurp,
                           CTRNVO = pVo, CTRNDWAY = pDWay, ITRNPRIORITY = pPriority, CPAY_ACC = pAcc, CPAY_NAME = pName, CPAY_INN = pInn,
                           CPAY_KPP = pKpp, CREC_BIC = pMfoA, CREC_CORACC = pCorAccA, CREC_ACC = pAccA, CREC_NAME = pOwnA,
                           CREC_INN = pInnA, CREC_KPP = pKppA
                     WHERE ITRNNUM = pNum AND ITRNANUM = pANum;
                    vOk := 'Ok';
                    vNum := pNum;
                    vMsg := CONCAT ('Документ N ', NVL (CAST (pDocNum AS CHAR), '-'), ' на сумму ', CAST (pSum AS CHAR), ' изменен: операция ', CAST (pNum AS CHAR));
                END IF;
            END IF;
        END IF;
        IF vOk = 'Ok' THEN
            COMMIT;
        END IF;
        SELECT vOk AS ok, vNum AS "id$Num", CASE WHEN vNum IS NOT NULL THEN vANum END AS "id$ANum", CASE WHEN vOk = 'Ok' THEN vPlace END AS place,
               vMsg AS ErrorMsg, PREF.Get_Universal_Pref ('IDOC_REG.PRINT_OPTION', 'N') AS RegPrintOption,
               CASE WHEN PREF.Get_Universal_Pref ('IDOC_REG.PRINT_REP108XXX', 'N') = 'Y' THEN 1 ELSE 0 END AS RegPrint108XXX
          FROM DUAL;
    END;
END;
$$

DELIMITER ;

-- Letters of credit (int_r_i.EditLetterOfCreditController): one for an operation, a payment
-- order of kind 2 or 4 with SOP -3 registered in the operations, entered right after its
-- registration (its supplier, the off-balance account 90907 it is kept on, the terms).
CREATE TABLE IF NOT EXISTS LC (
    ITRNNUM       NUMBER(12) NOT NULL,
    ITRNANUM      NUMBER(12) NOT NULL,
    CACCREDNUM    VARCHAR2(30),
    DACCREDOPEN   DATE,
    DACCREDCLOSE  DATE,
    MTOTALSUM     NUMBER(20,2),
    CACCREDACC    VARCHAR2(25),
    CACCREDCUR    VARCHAR2(3),
    CRECALL       VARCHAR2(1),
    CDISCHARGE    VARCHAR2(1),
    CACCEPTANCE   VARCHAR2(1),
    CSUPPLIERMFO  VARCHAR2(11),
    CSUPPLIERACC  VARCHAR2(25),
    CVNEBALACC    VARCHAR2(25),
    CVNEBALCUR    VARCHAR2(3),
    CBENEFMFO     VARCHAR2(11),
    CBENEFACC     VARCHAR2(25),
    CBENEFNAME    VARCHAR2(256),
    CPURPOSE      VARCHAR2(1024),
    CPRESENTDOC   VARCHAR2(2000),
    CADDCONDITION VARCHAR2(2000),
    PRIMARY KEY (ITRNNUM, ITRNANUM)
);

DELIMITER $$

-- IDOC_LC.Add_Manual: the letter of credit of operation (pNum, pANum) as the user entered it;
-- selects ok 0 (kept, committed) or 1 with ErrorMessage: no such operation, one entered already,
-- an off-balance account that is not an open 90907 account of the bank, closing before opening.
CREATE OR REPLACE PACKAGE IDOC_LC AS
    PROCEDURE Add_Manual (pNum NUMBER, pANum NUMBER, pAccredNum VARCHAR2, pOpen DATE, pClose DATE, pSum NUMBER,
        pAccredAcc VARCHAR2, pAccredCur VARCHAR2, pRecall VARCHAR2, pDischarge VARCHAR2, pAcceptance VARCHAR2,
        pSupplierMfo VARCHAR2, pSupplierAcc VARCHAR2, pVnebalAcc VARCHAR2, pVnebalCur VARCHAR2, pBenefMfo VARCHAR2,
        pBenefAcc VARCHAR2, pBenefName VARCHAR2, pPurpose VARCHAR2, pPresentDoc VARCHAR2, pAddCondition VARCHAR2);
END;
$$

CREATE OR REPLACE PACKAGE BODY IDOC_LC AS
    PROCEDURE Add_Manual (pNum NUMBER, pANum NUMBER, pAccredNum VARCHAR2, pOpen DATE, pClose DATE, pSum NUMBER,
        pAccredAcc VARCHAR2, pAccredCur VARCHAR2, pRecall VARCHAR2, pDischarge VARCHAR2, pAcceptance VARCHAR2,
        pSupplierMfo VARCHAR2, pSupplierAcc VARCHAR2, pVnebalAcc VARCHAR2, pVnebalCur VARCHAR2, pBenefMfo VARCHAR2,
        pBenefAcc VARCHAR2, pBenefName VARCHAR2, pPurpose VARCHAR2, pPresentDoc VARCHAR2, pAddCondition VARCHAR2) AS
        vErr VARCHAR2(2000);
    BEGIN
        IF NOT EXISTS (SELECT 1 FROM V_XPDOC WHERE ITRNNUM = pNum AND ITRNANUM = pANum) THEN
            vErr := CONCAT ('Операция ', NVL (CAST (pNum AS CHAR), '-'), ' не найдена');
        ELSIF EXISTS (SELECT 1 FROM LC WHERE ITRNNUM = pNum AND ITRNANUM = pANum) THEN
            vErr := 'Аккредитив по операции уже введен';
        ELSIF NOT EXISTS (SELECT 1 FROM XACC WHERE CACCACC = pVnebalAcc AND IACCBS2 = 90907 AND DACCCLOSE IS NULL) THEN
            vErr := CONCAT ('Счет ', NVL (pVnebalAcc, '(пусто)'), ' не открытый внебалансовый счет 90907');
        ELSIF pClose < pOpen THEN
            vErr := 'Дата закрытия аккредитива раньше даты открытия';
        END IF;
        IF vErr IS NOT NULL THEN
            SELECT 1 AS ok, vErr AS ErrorMessage FROM DUAL;
            RETURN;
        END IF;
        INSERT INTO LC (ITRNNUM, ITRNANUM, CACCREDNUM, DACCREDOPEN, DACCREDCLOSE, MTOTALSUM, CACCREDACC, CACCREDCUR, CRECALL,
                        CDISCHARGE, CACCEPTANCE, CSUPPLIERMFO, CSUPPLIERACC, CVNEBALACC, CVNEBALCUR, CBENEFMFO, CBENEFACC,
                        CBENEFNAME, CPURPOSE, CPRESENTDOC, CADDCONDITION)
             VALUES (pNum, pANum, pAccredNum, pOpen, pClose, pSum, pAccredAcc, pAccredCur, pRecall, pDischarge, pAcceptance,
                     pSupplierMfo, pSupplierAcc, pVnebalAcc, pVnebalCur, pBenefMfo, pBenefAcc, pBenefName, pPurpose,
                     pPresentDoc, pAddCondition);
        COMMIT;
        SELECT 0 AS ok, NULL AS ErrorMessage FROM DUAL;
    END;
END;
$$

DELIMITER ;
