-- Stand-in schema for "Специальный мемориальный ордер" (inb_c_i.PTrnMain.showViewTrn) (package
-- ru.dorrara.fxpdoc.inb_c_i): the registration of the order the editor entered (plsql/
-- EditTrnController.xml "Registrate"). Re-runnable; the routine uses operlist.sql's S_TRNNUM and
-- V_XPDOC when it runs.

DELIMITER $$

CREATE OR REPLACE PACKAGE INB_C_I AS
    PROCEDURE Registrate (pType NUMBER, pSop NUMBER, pBatNum NUMBER, pDocNum NUMBER, pDoc DATE, pCreate DATE,
                          pAccD VARCHAR2, pCurD VARCHAR2, pAccC VARCHAR2, pCurC VARCHAR2, pSum NUMBER, pVo VARCHAR2,
                          pPurp VARCHAR2, pAnnexDoc NUMBER, pAnnexLeaf NUMBER, pTrnAttr LONGTEXT, pCatNum LONGTEXT);
END;
$$

CREATE OR REPLACE PACKAGE BODY INB_C_I AS
    -- Registers the memorial order: both accounts must be accounts of the bank (XACC) in their
    -- currencies, the sum positive and the date of entry an open operating day (after the last
    -- closed one). The document goes into the register (V_XPDOC, numbered by S_TRNNUM) with its
    -- categories (GTR, [{Cat, Num}]) and attributes (TRN_ATTR_VAL, [{ID_ATTR, CNAME, CVALUE}]),
    -- and is committed. Gives rc (REG_OK, else REG_ERROR) and msg.
    PROCEDURE Registrate (pType NUMBER, pSop NUMBER, pBatNum NUMBER, pDocNum NUMBER, pDoc DATE, pCreate DATE,
                          pAccD VARCHAR2, pCurD VARCHAR2, pAccC VARCHAR2, pCurC VARCHAR2, pSum NUMBER, pVo VARCHAR2,
                          pPurp VARCHAR2, pAnnexDoc NUMBER, pAnnexLeaf NUMBER, pTrnAttr LONGTEXT, pCatNum LONGTEXT) AS
        vSmrD VARCHAR2(3);
        vSmrC VARCHAR2(3);
        vNum  NUMBER(38);
        vMsg  VARCHAR2(400);
    BEGIN
        SELECT MIN (IDSMR) INTO vSmrD FROM XACC WHERE CACCACC = pAccD AND CACCCUR = pCurD;
        SELECT MIN (IDSMR) INTO vSmrC FROM XACC WHERE CACCACC = pAccC AND CACCCUR = pCurC;
        vMsg := CASE WHEN vSmrD IS NULL THEN CONCAT ('Счет дебета не найден: ', NVL (pAccD, ''))
                     WHEN vSmrC IS NULL THEN CONCAT ('Счет кредита не найден: ', NVL (pAccC, ''))
                     WHEN NVL (pSum, 0) <= 0 THEN 'Сумма должна быть больше нуля'
                     WHEN pCreate IS NULL OR pCreate <= NVL (CLSDAY.Closed_Date (), pCreate - 1) THEN 'Дата проводки в закрытом дне' END;
        IF vMsg IS NOT NULL THEN
            SELECT 'REG_ERROR' "rc", vMsg "msg" FROM DUAL;
            RETURN;
        END IF;
        vNum := S_TRNNUM.NEXTVAL;
        INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN_T, DTRNCREATE, DTRNDOC, ITRNTYPE, ITRNSOP, ITRNBATNUM, ITRNDOCNUM,
                             CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, MTRNRSUM, CTRNVO, CTRNPURP, ITRNANNEXDOC, ITRNANNEXLEAF,
                             CTRNIDOPEN)
        VALUES (vNum, 0, vSmrD, pCreate, pCreate, NVL (pDoc, pCreate), pType, pSop, pBatNum, pDocNum,
                pAccD, pCurD, pAccC, pCurC, pSum, pSum, pVo, pPurp, pAnnexDoc, pAnnexLeaf, UTIL.User_Name ());
        INSERT IGNORE INTO GTR (IGTRTRNNUM, IGTRTRNANUM, IGTRCAT, IGTRNUM)
            SELECT vNum, 0, j.ICAT, j.INUM
              FROM JSON_TABLE (NVL (pCatNum, '[]'), '$[*]' COLUMNS (ICAT BIGINT PATH '$.Cat', INUM BIGINT PATH '$.Num')) j
             WHERE j.ICAT IS NOT NULL AND j.INUM IS NOT NULL;
        INSERT INTO TRN_ATTR_VAL (INUM, IANUM, ID_ATTR, VALUE_CHAR)
            SELECT vNum, 0, j.ID_ATTR, j.CVALUE
              FROM JSON_TABLE (NVL (pTrnAttr, '[]'), '$[*]' COLUMNS (ID_ATTR BIGINT PATH '$.ID_ATTR', CVALUE VARCHAR(2000) PATH '$.CVALUE')) j
             WHERE j.ID_ATTR IS NOT NULL;
        COMMIT;
        SELECT 'REG_OK' "rc", CONCAT ('Документ зарегистрирован, номер ', vNum) "msg" FROM DUAL;
    END;
END;
$$

DELIMITER ;
