-- Stand-in schema for "Счета картотеки №1/№2" (PLoaMain) (package ru.dorrara.fxpdoc.card): what its
-- first form reads when it opens: ViewLoaController, rows of PLoa, PLoa2 and PLoaV (whose query
-- calls ACC_INFO.Get_CusNum). Tables carry the columns of the entities' @Column lists and of the
-- given SQL. Re-runnable.

-- XACC (the accounts Get_CusNum reads) is defined in modules.sql.

-- LOA (PLoa) - the accounts of a card file, filled per session
CREATE TABLE IF NOT EXISTS LOA (
    ILOASESSION          NUMBER(38),
    CLOACARDNUM          VARCHAR2(1),
    CLOACUR              VARCHAR2(3),
    IDSMR                VARCHAR2(3),
    CLOAACCB             VARCHAR2(25),
    MLOAACCB_REST        NUMBER(20,2),
    ILOACUS              NUMBER(12),
    ILOADOCCNT           NUMBER(4),
    MLOATOTAL            NUMBER(20,2),
    CLOAPRIZN            VARCHAR2(1),
    ID_LOA               NUMBER(38),
    MLOATOTALWAIT        NUMBER(20,2),
    CLOACARDPRESENT      VARCHAR2(1)
);

-- LOA2 (PLoa2) - the accounts to pay from, per LOA row (ID_LOA)
CREATE TABLE IF NOT EXISTS LOA2 (
    ID_LOA               NUMBER(38),
    CLOAREQCUR           VARCHAR2(3),
    CLOAACCV             VARCHAR2(25),
    IDSMR                VARCHAR2(3),
    MLOAACCV_REST        NUMBER(20,2),
    MLOATOTAL            NUMBER(20,2),
    MLOATOTALWAIT        NUMBER(20,2)
);

-- Each session reads and clears only its own LOA/LOA2 rows: the keys they are found by are
-- indexed, and the procedures that fill, recount or clear them commit (they are a session's work
-- rows, not the bank's data), so that no session waits on the rows of another.
CREATE INDEX IF NOT EXISTS LOA_SESSION ON LOA (ILOASESSION, CLOACARDNUM);
CREATE INDEX IF NOT EXISTS LOA_ID_LOA ON LOA (ID_LOA);
CREATE INDEX IF NOT EXISTS LOA2_ID_LOA ON LOA2 (ID_LOA);

DELIMITER $$

CREATE OR REPLACE PACKAGE ACC_INFO AS
    FUNCTION Get_CusNum (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2) RETURN NUMBER;
    FUNCTION Get_AccName (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2) RETURN VARCHAR2;
    FUNCTION Get_Rest (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2, pDate DATE) RETURN NUMBER;
    PROCEDURE Init_Form (pIDSmr VARCHAR2);
    PROCEDURE Post_Form (pSaveContext VARCHAR2);
    PROCEDURE Get_AccInfo (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2);
    PROCEDURE On_Change_PosDate (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2, pDate DATE);
    PROCEDURE Calc_DocsSum (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2, pDate DATE);
END;
$$

CREATE OR REPLACE PACKAGE BODY ACC_INFO AS
    -- The customer who owns the account; NULL where the account is unknown.
    FUNCTION Get_CusNum (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2) RETURN NUMBER AS
        n NUMBER(38);
    BEGIN
        SELECT MAX (IACCCUS) INTO n FROM XACC WHERE CACCACC = pAcc AND CACCCUR = pCur AND IDSMR = pIDSmr;
        RETURN n;
    END;

    -- The account's name (XACC); NULL where the account is unknown.
    FUNCTION Get_AccName (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2) RETURN VARCHAR2 AS
        v VARCHAR2(2000);
    BEGIN
        SELECT MAX (CACCNAME) INTO v FROM XACC WHERE CACCACC = pAcc AND CACCCUR = pCur AND IDSMR = pIDSmr;
        RETURN v;
    END;

    -- The account's rest on a day: that of the last day up to it in V_ACR_ACC_INFO (NULL: any day).
    FUNCTION Get_Rest (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2, pDate DATE) RETURN NUMBER AS
        n NUMBER(20,2);
    BEGIN
        SELECT MAX (MACRREST) INTO n FROM V_ACR_ACC_INFO
         WHERE CACRACC = pAcc AND CACRCUR = pCur AND IDSMR = pIDSmr
           AND DACRDATE = (SELECT MAX (DACRDATE) FROM V_ACR_ACC_INFO WHERE CACRACC = pAcc AND CACRCUR = pCur
                              AND IDSMR = pIDSmr AND (pDate IS NULL OR DACRDATE <= pDate));
        RETURN n;
    END;

    -- The account information form opens: the branch it works in (pIDSmr, else the session's,
    -- else the user's first), the operating day and the last closed one; where the form's branch
    -- is not the session's, the session switches to it and SAVE_CONTEXT keeps the one to go back
    -- to ('*': none).
    PROCEDURE Init_Form (pIDSmr VARCHAR2) AS
        vPrev VARCHAR2(30) := XXI_CONTEXT.Get_IDSmr ();
        vSmr  VARCHAR2(30);
        vSave VARCHAR2(30);
    BEGIN
        SELECT MIN (IDSMR) INTO vSmr FROM USR_SMR WHERE CUSER = UTIL.User_Name ();
        vSmr := NVL (pIDSmr, NVL (vPrev, vSmr));
        IF vSmr IS NOT NULL AND (vPrev IS NULL OR vPrev <> vSmr) THEN
            vSave := NVL (vPrev, '*');
            XXI_CONTEXT.Set_IDSmr (vSmr);
        END IF;
        SELECT vSmr AS CURRENT_IDSMR, UTIL."Current_Date" () AS "CURRENT_DATE", CLSDAY.Closed_Date () AS CLOSED_DATE,
               vSave AS SAVE_CONTEXT FROM DUAL;
    END;

    -- The form closes: the session goes back to the branch SAVE_CONTEXT kept.
    PROCEDURE Post_Form (pSaveContext VARCHAR2) AS
    BEGIN
        XXI_CONTEXT.Set_IDSmr (CASE WHEN pSaveContext = '*' THEN NULL ELSE pSaveContext END);
    END;

    -- The account's kind and balances: Account_Short_Type (the balance account and A/P), the
    -- plan balance (the last rest known, future days included), the real one (up to the operating
    -- day) and the morning one (up to the last closed day); ACC_ON_FILE1/2: how many of its
    -- documents wait unpaid on card file No 1/2 (XTRC state 1/2).
    PROCEDURE Get_AccInfo (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2) AS
        vType VARCHAR2(100);
    BEGIN
        SELECT MAX (CONCAT (NVL (CAST (IACCBS2 AS CHAR), SUBSTR (pAcc, 1, 5)), ' ', CASE CACCAP WHEN 'А' THEN 'Активный' WHEN 'П' THEN 'Пассивный' ELSE NVL (CACCAP, '') END))
          INTO vType FROM XACC WHERE CACCACC = pAcc AND CACCCUR = pCur AND IDSMR = pIDSmr;
        SELECT vType AS Account_Short_Type,
               Get_Rest (pAcc, pCur, pIDSmr, NULL) AS Current_Plan_Balance,
               Get_Rest (pAcc, pCur, pIDSmr, UTIL."Current_Date" ()) AS Current_Real_Balance,
               CASE WHEN CLSDAY.Closed_Date () IS NOT NULL THEN Get_Rest (pAcc, pCur, pIDSmr, CLSDAY.Closed_Date ()) END AS Morning_Real_Balance,
               (SELECT COUNT(*) FROM XTRC WHERE CTRCACCD = pAcc AND CTRCCUR = pCur AND IDSMR = pIDSmr AND CTRCSTATE = '1') AS ACC_ON_FILE1,
               (SELECT COUNT(*) FROM XTRC WHERE CTRCACCD = pAcc AND CTRCCUR = pCur AND IDSMR = pIDSmr AND CTRCSTATE = '2') AS ACC_ON_FILE2
          FROM DUAL;
    END;

    -- On the position day: the rest less the sums held on the account (ACC_OVER_SUM) and the
    -- sums left to pay on its card file No 2 (XTRC state 2): Acc_Accessible_Rest.
    PROCEDURE On_Change_PosDate (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2, pDate DATE) AS
        vHeld NUMBER(20,2);
        vCard NUMBER(20,2);
    BEGIN
        SELECT NVL (SUM (MAOSSUMMA), 0) INTO vHeld FROM ACC_OVER_SUM WHERE CAOSACC = pAcc AND CAOSCUR = pCur AND IDSMR = pIDSmr;
        SELECT NVL (SUM (MTRCLEFT), 0) INTO vCard FROM XTRC WHERE CTRCACCD = pAcc AND CTRCCUR = pCur AND IDSMR = pIDSmr AND CTRCSTATE = '2';
        SELECT NVL (Get_Rest (pAcc, pCur, pIDSmr, pDate), 0) - vHeld - vCard AS Acc_Accessible_Rest FROM DUAL;
    END;

    -- The account's turnover on the day by the type of document (V_XPDOC): TypeBo, CreSum, DebSum.
    PROCEDURE Calc_DocsSum (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2, pDate DATE) AS
    BEGIN
        SELECT ITRNTYPE AS TypeBo,
               SUM (CASE WHEN CTRNACCC = pAcc AND NVL (CTRNCURC, CTRNCUR) = pCur THEN NVL (MTRNSUMC, MTRNSUM) ELSE 0 END) AS CreSum,
               SUM (CASE WHEN CTRNACCD = pAcc AND CTRNCUR = pCur THEN MTRNSUM ELSE 0 END) AS DebSum
          FROM V_XPDOC
         WHERE IDSMR = pIDSmr AND CAST (DTRNTRAN_T AS DATE) = pDate AND ITRNTYPE IS NOT NULL
           AND ((CTRNACCD = pAcc AND CTRNCUR = pCur) OR (CTRNACCC = pAcc AND NVL (CTRNCURC, CTRNCUR) = pCur))
         GROUP BY ITRNTYPE ORDER BY ITRNTYPE;
    END;
END;
$$

DELIMITER ;

-- Identities of the LOA rows
CREATE SEQUENCE IF NOT EXISTS S_LOA START WITH 1 INCREMENT BY 1;

DELIMITER $$

-- CARD: the card files (documents waiting for payment in XTRC, state 1 or 2 = card file No 1/2)
-- as the forms of the card files read them.
CREATE OR REPLACE PACKAGE CARD AS
    FUNCTION ToAsteriskAccountNum (pAcc VARCHAR2, pCur VARCHAR2) RETURN VARCHAR2;
    PROCEDURE Fill_Loa (pCardNum INT, pDAnalyze DATE, pWhere VARCHAR2, pShowOthers VARCHAR2);
    PROCEDURE Clear_Loa (pCardNum INT);
    PROCEDURE Trc_PostQuery (pTabTrcId LONGTEXT);
    PROCEDURE RefreshRow_Loa (pID_Loa NUMBER, pDAnalyze DATE);
    PROCEDURE RefreshMarkedRow_Loa (pDAnalyze DATE, pCardNum INT, pMarkerId NUMBER);
    PROCEDURE Delete_Document (pDelArg VARCHAR2, pNum NUMBER, pANum NUMBER);
    PROCEDURE Delete_Marked (pDelArg VARCHAR2, pMarkerId NUMBER);
    PROCEDURE Rollback_ArchiveDocument (pRollArg VARCHAR2, pNum NUMBER, pANum NUMBER);
    PROCEDURE Rollback_ArchiveMarked (pRollArg VARCHAR2, pMarkerId NUMBER);
    PROCEDURE MoveToCard1 (pNum NUMBER, pANum NUMBER, pDateReg DATE);
    PROCEDURE Analyze_File (pDateReg DATE, pState INT, pMarkerId NUMBER, pWhere VARCHAR2, pOrderBy VARCHAR2);
    PROCEDURE Init_Card_Edit (pNum NUMBER, pANum NUMBER);
    PROCEDURE Init_Card_WriteOff (pNum NUMBER, pANum NUMBER, pAcc VARCHAR2, pCur VARCHAR2, pDate DATE);
    PROCEDURE Copy2DP (pMarkerId NUMBER);
    PROCEDURE Init_Edit_PayAcc (pNum NUMBER, pANum NUMBER);
    PROCEDURE Update_PayAcc (pNum NUMBER, pANum NUMBER);
    PROCEDURE Init_WriteOff (pProcCause VARCHAR2);
    PROCEDURE Init_WriteOff_Marked (pMarkerId NUMBER, pProcCause VARCHAR2);
    PROCEDURE Set_TrcMessage (pNum NUMBER, pANum NUMBER, pMessage VARCHAR2, pPrefix VARCHAR2);
    PROCEDURE Populate_PayAcc (pNum NUMBER, pANum NUMBER, pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2);
    PROCEDURE Init_WriteOff_Acc (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2, pSumCur VARCHAR2, pDate DATE);
    PROCEDURE WriteOff (pProcName VARCHAR2, pNum NUMBER, pANum NUMBER, pTrcState VARCHAR2, pAcc VARCHAR2, pCur VARCHAR2,
                        pIDSmr VARCHAR2, pRealSum NUMBER, pDateReg DATE, pWriteOffNum NUMBER, pPlaceDoc VARCHAR2);
    PROCEDURE ChangeDocAttr (pMarkerId NUMBER, pPriority NUMBER, pType NUMBER, pRecipAcc VARCHAR2, pRecipOwn VARCHAR2,
                             pRecipInn VARCHAR2, pRecipKpp VARCHAR2);
    PROCEDURE Visual_Affirm2 (pMarkerId NUMBER, pBatNum NUMBER, pDateType VARCHAR2, pDate DATE);
    PROCEDURE Set_NewStat2 (pMarkerId NUMBER, pDate DATE, pStateNC VARCHAR2, pDesc VARCHAR2, pToCard1 VARCHAR2, pToCard2 VARCHAR2);
    PROCEDURE Save_Card_Edit (pNum NUMBER, pANum NUMBER, pSop NUMBER, pPriority NUMBER, pDocNum NUMBER, pDateDoc DATE,
                              pDateVal DATE, pPurp VARCHAR2, pVo VARCHAR2, pNalFlag VARCHAR2, pAcptTerm NUMBER, pContent VARCHAR2,
                              pRecipOwn VARCHAR2, pRecipInn VARCHAR2, pRecipKpp VARCHAR2, pCorrOwn VARCHAR2, pCorrInn VARCHAR2, pCorrKpp VARCHAR2,
                              pCreatStatus VARCHAR2, pBudCode VARCHAR2, pOkatoCode VARCHAR2, pNalPurp VARCHAR2, pNalPeriod VARCHAR2,
                              pNalDocNum VARCHAR2, pNalDocDate VARCHAR2, pNalType VARCHAR2, pDocIndex VARCHAR2,
                              pTabCatNum LONGTEXT, pTabTrnAttr LONGTEXT);
END;
$$
CREATE OR REPLACE PACKAGE BODY CARD AS
    vProcCause VARCHAR2(2000);  -- the cause of the write-off run going on (Init_WriteOff)
    vRunMarker NUMBER(38);      -- the marker of a run on the marked documents (Init_WriteOff_Marked)

    -- The account number with its currency digits (6th to 8th) starred: the account of a
    -- document kept in currency XXX, whatever the account's currency.
    FUNCTION ToAsteriskAccountNum (pAcc VARCHAR2, pCur VARCHAR2) RETURN VARCHAR2 AS
    BEGIN
        RETURN CASE WHEN pAcc IS NULL THEN NULL ELSE CONCAT (SUBSTR (pAcc, 1, 5), '***', SUBSTR (pAcc, 9)) END;
    END;

    -- For each document of pTabTrcId (a JSON array of {Num, ANum}), in its order, the colour of
    -- its payer's account (TabColorPayAcc): cyan when the account has documents on the other card
    -- file too, else none.
    PROCEDURE Trc_PostQuery (pTabTrcId LONGTEXT) AS
    BEGIN
        SELECT CASE WHEN EXISTS (SELECT 1 FROM XTRC o WHERE o.CTRCACCD = t.CTRCACCD AND o.CTRCCUR = t.CTRCCUR AND o.IDSMR = t.IDSMR
                                    AND o.CTRCSTATE IN ('1', '2') AND t.CTRCSTATE IN ('1', '2') AND o.CTRCSTATE <> t.CTRCSTATE)
                    THEN 'cyan' END AS TabColorPayAcc
          FROM JSON_TABLE (pTabTrcId, '$[*]' COLUMNS (ord FOR ORDINALITY, num BIGINT PATH '$.Num', anum BIGINT PATH '$.ANum')) j
          LEFT JOIN XTRC t ON t.ITRCNUM = j.num AND t.ITRCANUM = j.anum
         ORDER BY j.ord;
    END;

    -- The session's rows of the card file removed (LOA and their LOA2).
    PROCEDURE Clear_Loa (pCardNum INT) AS
    BEGIN
        DELETE LOA2 FROM LOA2 JOIN LOA ON LOA.ID_LOA = LOA2.ID_LOA
         WHERE LOA.ILOASESSION = CONNECTION_ID () AND LOA.CLOACARDNUM = pCardNum;
        DELETE FROM LOA WHERE ILOASESSION = CONNECTION_ID () AND CLOACARDNUM = pCardNum;
        COMMIT;
    END;

    -- The accounts of the card file for this session (LOA), from its documents (XTRC, state =
    -- the card file's number; pWhere, when given, a further condition on XTRC): the number of
    -- documents, the sums left to pay (MLOATOTAL) and those not yet due on pDAnalyze
    -- (MLOATOTALWAIT), the account's rest on pDAnalyze (V_ACR_ACC_INFO), flag and customer (XACC),
    -- and whether the account has documents on the other card file too (CLOACARDPRESENT = '1').
    -- For each, the accounts to pay from in another currency (LOA2, XTRC.cTrcAccC/cTrcCurC).
    -- Only the accounts of the session's branch (XXI_CONTEXT, else the user's first), unless
    -- pShowOthers = 'ON' (the card file's option "show the other accounts": every branch's).
    PROCEDURE Fill_Loa (pCardNum INT, pDAnalyze DATE, pWhere VARCHAR2, pShowOthers VARCHAR2) AS
        vSmr VARCHAR2(30) := XXI_CONTEXT.Get_IDSmr ();
    BEGIN
        IF vSmr IS NULL THEN
            SELECT MIN (IDSMR) INTO vSmr FROM USR_SMR WHERE CUSER = UTIL.User_Name ();
        END IF;
        Clear_Loa (pCardNum);
        EXECUTE IMMEDIATE
            'INSERT INTO LOA (ILOASESSION, CLOACARDNUM, CLOACUR, IDSMR, CLOAACCB, MLOAACCB_REST, ILOACUS, ILOADOCCNT,'
         || ' MLOATOTAL, CLOAPRIZN, ID_LOA, MLOATOTALWAIT, CLOACARDPRESENT)'
         || ' SELECT CONNECTION_ID (), ?, t.CTRCCUR, t.IDSMR, t.CTRCACCD,'
         || ' (SELECT r.MACRREST FROM V_ACR_ACC_INFO r WHERE r.CACRACC = t.CTRCACCD AND r.CACRCUR = t.CTRCCUR AND r.IDSMR = t.IDSMR'
         || '     AND r.DACRDATE = (SELECT MAX (r2.DACRDATE) FROM V_ACR_ACC_INFO r2 WHERE r2.CACRACC = t.CTRCACCD AND r2.CACRCUR = t.CTRCCUR'
         || '     AND r2.IDSMR = t.IDSMR AND r2.DACRDATE <= ?)),'
         || ' ACC_INFO.Get_CusNum (t.CTRCACCD, t.CTRCCUR, t.IDSMR), COUNT(*), SUM (t.MTRCLEFT),'
         || ' (SELECT MAX (x.CACCPRIZN) FROM XACC x WHERE x.CACCACC = t.CTRCACCD AND x.CACCCUR = t.CTRCCUR AND x.IDSMR = t.IDSMR),'
         || ' NEXTVAL (S_LOA), SUM (CASE WHEN t.DTRCVAL > ? THEN t.MTRCLEFT ELSE 0 END),'
         || ' CASE WHEN EXISTS (SELECT 1 FROM XTRC_T o WHERE o.CTRCACCD = t.CTRCACCD AND o.CTRCCUR = t.CTRCCUR AND o.IDSMR = t.IDSMR'
         || '     AND o.CTRCSTATE IN (''1'', ''2'') AND o.CTRCSTATE <> ?) THEN ''1'' ELSE ''0'' END'
         || ' FROM XTRC_T t WHERE t.CTRCSTATE = ? AND (? = ''ON'' OR t.IDSMR = ?)'
         || CASE WHEN pWhere IS NOT NULL AND pWhere <> '' THEN CONCAT (' AND (', pWhere, ')') ELSE '' END
         || ' GROUP BY t.CTRCACCD, t.CTRCCUR, t.IDSMR'
            USING pCardNum, pDAnalyze, pDAnalyze, CAST (pCardNum AS CHAR), CAST (pCardNum AS CHAR), NVL (pShowOthers, 'OFF'), vSmr;
        INSERT INTO LOA2 (ID_LOA, CLOAREQCUR, CLOAACCV, IDSMR, MLOAACCV_REST, MLOATOTAL, MLOATOTALWAIT)
        SELECT l.ID_LOA, t.CTRCCURC, t.CTRCACCC, t.IDSMR,
               (SELECT r.MACRREST FROM V_ACR_ACC_INFO r WHERE r.CACRACC = t.CTRCACCC AND r.CACRCUR = t.CTRCCURC AND r.IDSMR = t.IDSMR
                   AND r.DACRDATE = (SELECT MAX (r2.DACRDATE) FROM V_ACR_ACC_INFO r2 WHERE r2.CACRACC = t.CTRCACCC
                   AND r2.CACRCUR = t.CTRCCURC AND r2.IDSMR = t.IDSMR AND r2.DACRDATE <= pDAnalyze)),
               SUM (t.MTRCLEFT), SUM (CASE WHEN t.DTRCVAL > pDAnalyze THEN t.MTRCLEFT ELSE 0 END)
          FROM LOA l JOIN XTRC t ON t.CTRCACCD = l.CLOAACCB AND t.CTRCCUR = l.CLOACUR AND t.IDSMR = l.IDSMR
                                AND t.CTRCSTATE = l.CLOACARDNUM
         WHERE l.ILOASESSION = CONNECTION_ID () AND l.CLOACARDNUM = pCardNum AND t.CTRCACCC IS NOT NULL
         GROUP BY l.ID_LOA, t.CTRCCURC, t.CTRCACCC, t.IDSMR;
        COMMIT;
    END;

    -- The LOA row pID_Loa recomputed from its account's documents now on its card file (after
    -- they were worked on): their number, the sums left to pay and those not due on pDAnalyze,
    -- and the account's rest on pDAnalyze.
    PROCEDURE RefreshRow_Loa (pID_Loa NUMBER, pDAnalyze DATE) AS
    BEGIN
        UPDATE LOA l SET
            ILOADOCCNT = (SELECT COUNT(*) FROM XTRC t WHERE t.CTRCACCD = l.CLOAACCB AND t.CTRCCUR = l.CLOACUR
                             AND t.IDSMR = l.IDSMR AND t.CTRCSTATE = l.CLOACARDNUM),
            MLOATOTAL = (SELECT NVL (SUM (t.MTRCLEFT), 0) FROM XTRC t WHERE t.CTRCACCD = l.CLOAACCB AND t.CTRCCUR = l.CLOACUR
                             AND t.IDSMR = l.IDSMR AND t.CTRCSTATE = l.CLOACARDNUM),
            MLOATOTALWAIT = (SELECT NVL (SUM (CASE WHEN t.DTRCVAL > pDAnalyze THEN t.MTRCLEFT ELSE 0 END), 0) FROM XTRC t
                             WHERE t.CTRCACCD = l.CLOAACCB AND t.CTRCCUR = l.CLOACUR AND t.IDSMR = l.IDSMR AND t.CTRCSTATE = l.CLOACARDNUM),
            MLOAACCB_REST = (SELECT r.MACRREST FROM V_ACR_ACC_INFO r WHERE r.CACRACC = l.CLOAACCB AND r.CACRCUR = l.CLOACUR AND r.IDSMR = l.IDSMR
                             AND r.DACRDATE = (SELECT MAX (r2.DACRDATE) FROM V_ACR_ACC_INFO r2 WHERE r2.CACRACC = l.CLOAACCB
                             AND r2.CACRCUR = l.CLOACUR AND r2.IDSMR = l.IDSMR AND r2.DACRDATE <= pDAnalyze))
         WHERE l.ID_LOA = pID_Loa;
        COMMIT;
    END;

    -- RefreshRow_Loa for each of the session's LOA rows of card file pCardNum marked by pMarkerId (MRK_ID).
    PROCEDURE RefreshMarkedRow_Loa (pDAnalyze DATE, pCardNum INT, pMarkerId NUMBER) AS
    BEGIN
        FOR r IN (SELECT l.ID_LOA FROM LOA l JOIN MRK_ID m ON m.IDRow = l.ID_LOA AND m.IDMarker = pMarkerId
                   WHERE l.ILOASESSION = CONNECTION_ID () AND l.CLOACARDNUM = pCardNum) LOOP
            RefreshRow_Loa (r.ID_LOA, pDAnalyze);
        END LOOP;
    END;

    -- The document pNum/pANum removed from its card file and committed (pDelArg: the user's
    -- reason, which the stand-in keeps nowhere): ok = 0, else ok = 1 and error says why.
    PROCEDURE Delete_Document (pDelArg VARCHAR2, pNum NUMBER, pANum NUMBER) AS
        n INT;
    BEGIN
        DELETE FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum AND CTRCSTATE IN ('1', '2');
        n := SQL%ROWCOUNT;
        COMMIT;
        SELECT CASE WHEN n = 0 THEN 1 ELSE 0 END AS ok,
               CASE WHEN n = 0 THEN CONCAT ('Документ ', pNum, '/', pANum, ' не найден в картотеке') END AS error FROM DUAL;
    END;

    -- Delete_Document for each document marked by pMarkerId (MRK_ID2): cnt = how many went.
    PROCEDURE Delete_Marked (pDelArg VARCHAR2, pMarkerId NUMBER) AS
        n INT;
    BEGIN
        DELETE FROM XTRC WHERE CTRCSTATE IN ('1', '2')
           AND (ITRCNUM, ITRCANUM) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = pMarkerId);
        n := SQL%ROWCOUNT;
        DELETE FROM MRK_ID2 WHERE IDMarker = pMarkerId;
        COMMIT;
        SELECT n AS cnt FROM DUAL;
    END;

    -- The archived document pNum/pANum (state 3 or 4: archive of card file 1 or 2) back on its
    -- card file (state 1 or 2), its archive date cleared, committed (pRollArg: the user's reason,
    -- kept nowhere): ok = 0 and error the message to show, else ok = 1 and error says why.
    PROCEDURE Rollback_ArchiveDocument (pRollArg VARCHAR2, pNum NUMBER, pANum NUMBER) AS
        vState VARCHAR2(1);
    BEGIN
        SELECT MAX (CTRCSTATE) INTO vState FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum AND CTRCSTATE IN ('3', '4');
        UPDATE XTRC SET CTRCSTATE = CASE CTRCSTATE WHEN '3' THEN '1' ELSE '2' END, DTRCARCHIVE = NULL
         WHERE ITRCNUM = pNum AND ITRCANUM = pANum AND CTRCSTATE IN ('3', '4');
        COMMIT;
        SELECT CASE WHEN vState IS NULL THEN 1 ELSE 0 END AS ok,
               CASE WHEN vState IS NULL THEN CONCAT ('Документ ', pNum, '/', pANum, ' не найден в архиве')
                    ELSE CONCAT ('Документ ', pNum, '/', pANum, ' возвращен в картотеку №', CASE vState WHEN '3' THEN 1 ELSE 2 END) END AS error
          FROM DUAL;
    END;

    -- Rollback_ArchiveDocument for each archived document marked by pMarkerId (MRK_ID2): cnt = how many.
    PROCEDURE Rollback_ArchiveMarked (pRollArg VARCHAR2, pMarkerId NUMBER) AS
        n INT;
    BEGIN
        UPDATE XTRC SET CTRCSTATE = CASE CTRCSTATE WHEN '3' THEN '1' ELSE '2' END, DTRCARCHIVE = NULL
         WHERE CTRCSTATE IN ('3', '4') AND (ITRCNUM, ITRCANUM) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = pMarkerId);
        n := SQL%ROWCOUNT;
        DELETE FROM MRK_ID2 WHERE IDMarker = pMarkerId;
        COMMIT;
        SELECT n AS cnt FROM DUAL;
    END;

    -- The suspended document pNum/pANum of card file No 2 moved to card file No 1 on pDateReg
    -- (the day it comes there), committed: ok = 0 and the message, else ok = 1 and why not.
    PROCEDURE MoveToCard1 (pNum NUMBER, pANum NUMBER, pDateReg DATE) AS
        n INT;
    BEGIN
        UPDATE XTRC SET CTRCSTATE = '1', DTRCCREATE = pDateReg WHERE ITRCNUM = pNum AND ITRCANUM = pANum AND CTRCSTATE = '2';
        n := SQL%ROWCOUNT;
        COMMIT;
        SELECT CASE WHEN n = 0 THEN 1 ELSE 0 END AS ok,
               CASE WHEN n = 0 THEN CONCAT ('Документ ', pNum, '/', pANum, ' не найден в картотеке №2')
                    ELSE CONCAT ('Документ ', pNum, '/', pANum, ' перенесен в картотеку №1') END AS error FROM DUAL;
    END;

    -- The analysis of card file pState: its documents (XTRC, the form's condition pWhere) are
    -- taken in the form's order (pOrderBy, else by number) account by account, and those that
    -- the account's rest on pDateReg (V_ACR_ACC_INFO) covers, in that order, are marked by
    -- pMarkerId (MRK_ID2, its earlier marks dropped), committed: ok = how many.
    PROCEDURE Analyze_File (pDateReg DATE, pState INT, pMarkerId NUMBER, pWhere VARCHAR2, pOrderBy VARCHAR2) AS
        vOrder VARCHAR2(4000) := TRIM (REGEXP_REPLACE (REPLACE (NVL (pOrderBy, ''), '~', ''), '(?i)(^\\s*ORDER\\s+BY)|(\\s+NULLS\\s+(FIRST|LAST))', ''));
        n INT;
    BEGIN
        DELETE FROM MRK_ID2 WHERE IDMarker = pMarkerId;
        EXECUTE IMMEDIATE
            'INSERT INTO MRK_ID2 (IDMarker, IDRow, IDARow) SELECT ?, ITRCNUM, ITRCANUM FROM ('
         || ' SELECT t.ITRCNUM, t.ITRCANUM, SUM (t.MTRCLEFT) OVER (PARTITION BY t.CTRCACCD, t.CTRCCUR, t.IDSMR ORDER BY t.rn) AS run,'
         || ' NVL (ACC_INFO.Get_Rest (t.CTRCACCD, t.CTRCCUR, t.IDSMR, ?), 0) AS rest FROM ('
         || ' SELECT x.*, ROW_NUMBER () OVER (ORDER BY ' || CASE WHEN vOrder IS NULL OR vOrder = '' THEN 'ITRCNUM, ITRCANUM' ELSE vOrder END || ') AS rn'
         || ' FROM XTRC x WHERE CTRCSTATE = ?'
         || CASE WHEN pWhere IS NOT NULL AND pWhere <> '' THEN CONCAT (' AND (', pWhere, ')') ELSE '' END
         || ') t) a WHERE run <= rest'
            USING pMarkerId, pDateReg, CAST (pState AS CHAR);
        n := SQL%ROWCOUNT;
        COMMIT;
        SELECT n AS ok FROM DUAL;
    END;
    -- The card file document pNum/pANum for its edit form: rc = 1 (else 0 and msg why); then
    -- its columns as TAB_KEY/TAB_VAL (text; dates as YYYY-MM-DD); then its category groups (GTC
    -- with the names of OBC/OBG); then its attributes (V_TRC_ATTR).
    PROCEDURE Init_Card_Edit (pNum NUMBER, pANum NUMBER) AS
    BEGIN
        Init_Card_WriteOff (pNum, pANum, NULL, NULL, NULL);
    END;

    -- The same for the write-off form of the document: the account it is paid from (pAcc/pCur) as
    -- its payer's and the write-off's date (pDate) as its date of creation, where given.
    PROCEDURE Init_Card_WriteOff (pNum NUMBER, pANum NUMBER, pAcc VARCHAR2, pCur VARCHAR2, pDate DATE) AS
        n INT;
    BEGIN
        SELECT COUNT(*) INTO n FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum;
        SELECT CASE WHEN n = 0 THEN 0 ELSE 1 END AS rc,
               CASE WHEN n = 0 THEN CONCAT ('Документ ', pNum, '/', pANum, ' не найден в картотеке') END AS msg FROM DUAL;
        SELECT TAB_KEY, TAB_VAL FROM (
         SELECT 0 AS ord, 'ITRCNUM' AS TAB_KEY, CAST (ITRCNUM AS CHAR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 1 AS ord, 'ITRCANUM' AS TAB_KEY, CAST (ITRCANUM AS CHAR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 2 AS ord, 'ITRCTYPE' AS TAB_KEY, CAST (ITRCTYPE AS CHAR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 3 AS ord, 'DTRCCREATE' AS TAB_KEY, DATE_FORMAT (NVL (pDate, DTRCCREATE), '%Y-%m-%d') AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 4 AS ord, 'DTRCSHADOW' AS TAB_KEY, DATE_FORMAT (DTRCSHADOW, '%Y-%m-%d') AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 5 AS ord, 'ITRCPRIORITY' AS TAB_KEY, CAST (ITRCPRIORITY AS CHAR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 6 AS ord, 'ITRCDOCNUM' AS TAB_KEY, CAST (ITRCDOCNUM AS CHAR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 7 AS ord, 'ITRCBATNUM' AS TAB_KEY, CAST (ITRCBATNUM AS CHAR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 8 AS ord, 'IDSMR' AS TAB_KEY, CAST (IDSMR AS CHAR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 9 AS ord, 'ITRCSOP' AS TAB_KEY, CAST (ITRCSOP AS CHAR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 10 AS ord, 'CTRCPURP' AS TAB_KEY, CTRCPURP AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 11 AS ord, 'DTRCDOC' AS TAB_KEY, DATE_FORMAT (DTRCDOC, '%Y-%m-%d') AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 12 AS ord, 'DTRCVAL' AS TAB_KEY, DATE_FORMAT (DTRCVAL, '%Y-%m-%d') AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 13 AS ord, 'CTRCVO' AS TAB_KEY, CTRCVO AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 14 AS ord, 'CNALFLAG' AS TAB_KEY, CNALFLAG AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 15 AS ord, 'CTRCSUMCUR' AS TAB_KEY, CTRCSUMCUR AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 16 AS ord, 'MTRCSUM' AS TAB_KEY, CAST (MTRCSUM AS CHAR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 17 AS ord, 'MTRCLEFT' AS TAB_KEY, CAST (MTRCLEFT AS CHAR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 18 AS ord, 'ITRCACPTTERM' AS TAB_KEY, CAST (ITRCACPTTERM AS CHAR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 19 AS ord, 'CTRCTEXT3' AS TAB_KEY, CTRCTEXT3 AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 20 AS ord, 'ITRCWRITEOFF' AS TAB_KEY, CAST (ITRCWRITEOFF AS CHAR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 21 AS ord, 'ITRCANNEXDOC' AS TAB_KEY, CAST (ITRCANNEXDOC AS CHAR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 22 AS ord, 'ITRCANNEXLEAF' AS TAB_KEY, CAST (ITRCANNEXLEAF AS CHAR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 23 AS ord, 'CTRCCONTENT' AS TAB_KEY, CTRCCONTENT AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 24 AS ord, 'CTRCACCD' AS TAB_KEY, NVL (pAcc, CTRCACCD) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 25 AS ord, 'CTRCCUR' AS TAB_KEY, NVL (pCur, CTRCCUR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 26 AS ord, 'CTRCCLIENT_NAME' AS TAB_KEY, CTRCCLIENT_NAME AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 27 AS ord, 'CTRCCLIENT_INN' AS TAB_KEY, CTRCCLIENT_INN AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 28 AS ord, 'CTRCCLIENT_KPP' AS TAB_KEY, CTRCCLIENT_KPP AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 29 AS ord, 'CTRCACCA' AS TAB_KEY, CTRCACCA AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 30 AS ord, 'CTRCACCC' AS TAB_KEY, CTRCACCC AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 31 AS ord, 'CTRCCURC' AS TAB_KEY, CTRCCURC AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 32 AS ord, 'CTRCOWNA' AS TAB_KEY, CTRCOWNA AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 33 AS ord, 'CTRCINNA' AS TAB_KEY, CTRCINNA AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 34 AS ord, 'CTRCKPPA' AS TAB_KEY, CTRCKPPA AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 35 AS ord, 'ITRCSBCODEA' AS TAB_KEY, CAST (ITRCSBCODEA AS CHAR) AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 36 AS ord, 'CTRCMFOA' AS TAB_KEY, CTRCMFOA AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 37 AS ord, 'CTRCCORACCA' AS TAB_KEY, CTRCCORACCA AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 38 AS ord, 'CTRCBNAMEA' AS TAB_KEY, CTRCBNAMEA AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 39 AS ord, 'CTRCBCITYA' AS TAB_KEY, CTRCBCITYA AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 40 AS ord, 'CTRCDWAY' AS TAB_KEY, CTRCDWAY AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 41 AS ord, 'CCREATSTATUS' AS TAB_KEY, CCREATSTATUS AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 42 AS ord, 'CBUDCODE' AS TAB_KEY, CBUDCODE AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 43 AS ord, 'COKATOCODE' AS TAB_KEY, COKATOCODE AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 44 AS ord, 'CNALPURP' AS TAB_KEY, CNALPURP AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 45 AS ord, 'CNALPERIOD' AS TAB_KEY, CNALPERIOD AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 46 AS ord, 'CNALDOCNUM' AS TAB_KEY, CNALDOCNUM AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 47 AS ord, 'CNALDOCDATE' AS TAB_KEY, CNALDOCDATE AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 48 AS ord, 'CNALTYPE' AS TAB_KEY, CNALTYPE AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum
         UNION ALL SELECT 49 AS ord, 'CDOCINDEX' AS TAB_KEY, CDOCINDEX AS TAB_VAL FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum) k ORDER BY ord;
        SELECT g.IGTCTRCNUM, g.IGTCTRCANUM, g.IGTCCAT, g.IGTCNUM, g.IGTCCAT AS IOBGCAT, g.IGTCNUM AS IOBGNUM, c.COBCNAME, o.COBGNAME
          FROM GTC g JOIN OBC c ON c.IOBCNUM = g.IGTCCAT JOIN OBG o ON o.IOBGCAT = g.IGTCCAT AND o.IOBGNUM = g.IGTCNUM
         WHERE g.IGTCTRCNUM = pNum AND g.IGTCTRCANUM = pANum ORDER BY g.IGTCCAT, g.IGTCNUM;
        SELECT INUM, IANUM, ID_ATTR, CNAME, CVALUE FROM V_TRC_ATTR WHERE INUM = pNum AND IANUM = pANum ORDER BY ID_ATTR;
    END;

    -- The edit form's values saved into the document pNum/pANum of a card file (state 1 or 2):
    -- its requisites, the recipient's (pRecip*: the bank's own customer, pCorr*: another bank's),
    -- the budget payment's, and its category groups (pTabCatNum, a JSON array of {Cat, Num}) and
    -- attributes (pTabTrnAttr, {ID_ATTR, CVALUE}) in place of the old, committed: rc = 0, else
    -- rc = 1 and msg why.
    PROCEDURE Save_Card_Edit (pNum NUMBER, pANum NUMBER, pSop NUMBER, pPriority NUMBER, pDocNum NUMBER, pDateDoc DATE,
                              pDateVal DATE, pPurp VARCHAR2, pVo VARCHAR2, pNalFlag VARCHAR2, pAcptTerm NUMBER, pContent VARCHAR2,
                              pRecipOwn VARCHAR2, pRecipInn VARCHAR2, pRecipKpp VARCHAR2, pCorrOwn VARCHAR2, pCorrInn VARCHAR2, pCorrKpp VARCHAR2,
                              pCreatStatus VARCHAR2, pBudCode VARCHAR2, pOkatoCode VARCHAR2, pNalPurp VARCHAR2, pNalPeriod VARCHAR2,
                              pNalDocNum VARCHAR2, pNalDocDate VARCHAR2, pNalType VARCHAR2, pDocIndex VARCHAR2,
                              pTabCatNum LONGTEXT, pTabTrnAttr LONGTEXT) AS
        n INT;
    BEGIN
        UPDATE XTRC SET ITRCSOP = pSop, ITRCPRIORITY = pPriority, ITRCDOCNUM = pDocNum, DTRCDOC = pDateDoc, DTRCVAL = pDateVal,
               CTRCPURP = pPurp, CTRCVO = pVo, CNALFLAG = pNalFlag, ITRCACPTTERM = pAcptTerm, CTRCCONTENT = pContent,
               CTRCOWNA = COALESCE (pRecipOwn, pCorrOwn), CTRCINNA = COALESCE (pRecipInn, pCorrInn), CTRCKPPA = COALESCE (pRecipKpp, pCorrKpp),
               CCREATSTATUS = pCreatStatus, CBUDCODE = pBudCode, COKATOCODE = pOkatoCode, CNALPURP = pNalPurp, CNALPERIOD = pNalPeriod,
               CNALDOCNUM = pNalDocNum, CNALDOCDATE = pNalDocDate, CNALTYPE = pNalType, CDOCINDEX = pDocIndex
         WHERE ITRCNUM = pNum AND ITRCANUM = pANum AND CTRCSTATE IN ('1', '2');
        n := SQL%ROWCOUNT;
        IF n > 0 THEN
            DELETE FROM GTC WHERE IGTCTRCNUM = pNum AND IGTCTRCANUM = pANum;
            INSERT INTO GTC (IGTCTRCNUM, IGTCTRCANUM, IGTCCAT, IGTCNUM)
            SELECT pNum, pANum, j.cat, j.num FROM JSON_TABLE (NVL (pTabCatNum, '[]'), '$[*]' COLUMNS (cat INT PATH '$.Cat', num INT PATH '$.Num')) j;
            DELETE FROM TRC_ATTR_VAL WHERE INUM = pNum AND IANUM = pANum;
            INSERT INTO TRC_ATTR_VAL (INUM, IANUM, ID_ATTR, VALUE_CHAR)
            SELECT pNum, pANum, j.id, j.val FROM JSON_TABLE (NVL (pTabTrnAttr, '[]'), '$[*]' COLUMNS (id INT PATH '$.ID_ATTR', val VARCHAR(2000) PATH '$.CVALUE')) j
             WHERE j.val IS NOT NULL;
        END IF;
        COMMIT;
        SELECT CASE WHEN n = 0 THEN 1 ELSE 0 END AS rc,
               CASE WHEN n = 0 THEN CONCAT ('Документ ', pNum, '/', pANum, ' не найден в картотеке') END AS msg FROM DUAL;
    END;
    -- A new status (NC state pStateNC on pDate, pDesc) for each document of card file 1 or 2
    -- marked by pMarkerId (MRK_ID2), kept in its history (TRC_STAT, whose trigger sets the
    -- document's CTRCSTATENC); with pToCard1 = 'Y' (the form's box ticked) the documents of card
    -- file 2 go to card file 1, with pToCard2 = 'Y' those of card file 1 to card file 2, unmarked.
    -- The session's list of the operations made (TRC_LASTDOC_TMP) starts empty. Committed: ok = how
    -- many; TO_CARD1, TO_CARD2 'Y' where documents went that way, else NULL.
    PROCEDURE Set_NewStat2 (pMarkerId NUMBER, pDate DATE, pStateNC VARCHAR2, pDesc VARCHAR2, pToCard1 VARCHAR2, pToCard2 VARCHAR2) AS
        n INT;
        vTo1 VARCHAR2(1);
        vTo2 VARCHAR2(1);
    BEGIN
        n := 0;
        DELETE FROM TRC_LASTDOC_T WHERE ISESSION = CONNECTION_ID ();
        -- one statement a document: TRC_STAT's trigger writes XTRC, which the insert must not read
        FOR r IN (SELECT t.ITRCNUM, t.ITRCANUM, t.CTRCSTATE FROM XTRC t JOIN MRK_ID2 m ON m.IDMarker = pMarkerId AND m.IDRow = t.ITRCNUM
                     AND m.IDARow = t.ITRCANUM WHERE t.CTRCSTATE IN ('1', '2')) LOOP
            INSERT INTO TRC_STAT (INUM, IANUM, DACTION, CACTDESC, CSTATENC) VALUES (r.ITRCNUM, r.ITRCANUM, pDate, pDesc, pStateNC)
                ON DUPLICATE KEY UPDATE CACTDESC = pDesc, CSTATENC = pStateNC;
            IF r.CTRCSTATE = '2' AND pToCard1 = 'Y' OR r.CTRCSTATE = '1' AND pToCard2 = 'Y' THEN
                UPDATE XTRC SET CTRCSTATE = CASE r.CTRCSTATE WHEN '2' THEN '1' ELSE '2' END, DTRCCREATE = pDate
                 WHERE ITRCNUM = r.ITRCNUM AND ITRCANUM = r.ITRCANUM;
                DELETE FROM MRK_ID2 WHERE IDMarker = pMarkerId AND IDRow = r.ITRCNUM AND IDARow = r.ITRCANUM;
                IF r.CTRCSTATE = '2' THEN vTo1 := 'Y'; ELSE vTo2 := 'Y'; END IF;
            END IF;
            n := n + 1;
        END LOOP;
        COMMIT;
        SELECT n AS ok, vTo1 AS TO_CARD1, vTo2 AS TO_CARD2 FROM DUAL;
    END;
    -- The visual post-control affirms the documents marked by pMarkerId (MRK_ID2) that wait for
    -- it (card file 1 or 2, CTRCCTRL_TYPE 'V'): they wait no more, unmarked, with the day (pDate where
    -- pDateType is EXPLICITLY, else the operating day) and the batch pBatNum; a new marker
    -- (PrintMarkerId) holds them for the list of the affirmed. Committed: ok = how many.
    PROCEDURE Visual_Affirm2 (pMarkerId NUMBER, pBatNum NUMBER, pDateType VARCHAR2, pDate DATE) AS
        vMarker NUMBER(38) := NEXTVAL (MRK_MARKER_SEQ);
        n INT;
    BEGIN
        INSERT INTO MRK_ID2 (IDMarker, IDRow, IDARow)
        SELECT vMarker, t.ITRCNUM, t.ITRCANUM FROM XTRC t JOIN MRK_ID2 m ON m.IDMarker = pMarkerId AND m.IDRow = t.ITRCNUM AND m.IDARow = t.ITRCANUM
         WHERE t.CTRCSTATE IN ('1', '2') AND t.CTRCCTRL_TYPE = 'V';
        n := SQL%ROWCOUNT;
        UPDATE XTRC SET CTRCCTRL_TYPE = NULL, ITRCAFFIRMBAT = pBatNum,
               DTRCAFFIRM = CASE WHEN pDateType = 'EXPLICITLY' AND pDate IS NOT NULL THEN pDate ELSE UTIL."Current_Date" () END
         WHERE (ITRCNUM, ITRCANUM) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = vMarker);
        MRK_UTIL.Unmark_Done (pMarkerId, vMarker);
        COMMIT;
        SELECT n AS ok, vMarker AS PrintMarkerId FROM DUAL;
    END;
    -- The requisites given (priority, kind of operation, recipient) set on each document of
    -- card file 1 or 2 marked by pMarkerId (MRK_ID2); those not given stay. Committed: ok = how
    -- many (0: none, the error), error the message.
    PROCEDURE ChangeDocAttr (pMarkerId NUMBER, pPriority NUMBER, pType NUMBER, pRecipAcc VARCHAR2, pRecipOwn VARCHAR2,
                             pRecipInn VARCHAR2, pRecipKpp VARCHAR2) AS
        n INT;
    BEGIN
        UPDATE XTRC SET ITRCPRIORITY = NVL (pPriority, ITRCPRIORITY), ITRCTYPE = NVL (pType, ITRCTYPE),
               CTRCACCA = NVL (pRecipAcc, CTRCACCA), CTRCOWNA = NVL (pRecipOwn, CTRCOWNA),
               CTRCINNA = NVL (pRecipInn, CTRCINNA), CTRCKPPA = NVL (pRecipKpp, CTRCKPPA)
         WHERE CTRCSTATE IN ('1', '2') AND (ITRCNUM, ITRCANUM) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = pMarkerId);
        n := SQL%ROWCOUNT;
        COMMIT;
        SELECT n AS ok, CASE WHEN n = 0 THEN 'Ни один документ не изменен' ELSE CONCAT ('Изменено документов: ', n) END AS error FROM DUAL;
    END;
    -- Each document of card file 1 or 2 marked by pMarkerId (MRK_ID2) copied into the deferred
    -- payments (DP_XDOC, a new ID each) for the sum left to pay, registered on the operating
    -- day. Committed: ok = how many.
    PROCEDURE Copy2DP (pMarkerId NUMBER) AS
        vId NUMBER(38);
        n INT := 0;
    BEGIN
        SELECT NVL (MAX (ID), 0) INTO vId FROM DP_XDOC_T;
        FOR r IN (SELECT t.* FROM XTRC t JOIN MRK_ID2 m ON m.IDMarker = pMarkerId AND m.IDRow = t.ITRCNUM AND m.IDARow = t.ITRCANUM
                   WHERE t.CTRCSTATE IN ('1', '2') ORDER BY t.ITRCNUM, t.ITRCANUM) LOOP
            n := n + 1;
            INSERT INTO DP_XDOC (ID, ITYPE, ISOP, IBATHNUM, IDOCNUM, CPAYERACC, CCUR, CPAYERCUR, CCURC, CPAYERINN, CPAYERKPP, CPAYERNAME,
                                 CRECIPMFO, CRECIPACC, CRECIPSBCODE, CRECIPCORACC, CRECIPINN, CRECIPKPP, CRECIPNAME, CRECIPBANKNAME, CRECIPBANKCITY,
                                 MSUMM, CVO, IPRIORITY, CDWAY, CPURP, DDOC, DVAL, DCREATE, DTCREATE, IACPTTERM, IDSMR, CNALFLAG)
            VALUES (vId + n, r.ITRCTYPE, r.ITRCSOP, r.ITRCBATNUM, r.ITRCDOCNUM, r.CTRCACCD, r.CTRCCUR, r.CTRCCUR, r.CTRCCURC, r.CTRCCLIENT_INN,
                    r.CTRCCLIENT_KPP, r.CTRCCLIENT_NAME, r.CTRCMFOA, r.CTRCACCA, r.ITRCSBCODEA, r.CTRCCORACCA, r.CTRCINNA, r.CTRCKPPA, r.CTRCOWNA,
                    r.CTRCBNAMEA, r.CTRCBCITYA, r.MTRCLEFT, r.CTRCVO, r.ITRCPRIORITY, r.CTRCDWAY, r.CTRCPURP, r.DTRCDOC, r.DTRCVAL,
                    UTIL."Current_Date" (), SYSDATE, r.ITRCACPTTERM, r.IDSMR, r.CNALFLAG);
        END LOOP;
        COMMIT;
        SELECT n AS ok FROM DUAL;
    END;
    -- The pay accounts of a document are about to be chosen: the group chosen before (RCA) is
    -- dropped, and CusNum = the customer of the document's debit account (for a document kept in
    -- XXX, of the account its starred number stands for).
    PROCEDURE Init_Edit_PayAcc (pNum NUMBER, pANum NUMBER) AS
        vCus NUMBER(12);
    BEGIN
        DELETE FROM RCA;
        COMMIT;
        SELECT MAX (x.IACCCUS) INTO vCus FROM XTRC t JOIN XACC x ON x.CACCACC LIKE REPLACE (t.CTRCACCD, '*', '_') AND x.IDSMR = t.IDSMR
         WHERE t.ITRCNUM = pNum AND t.ITRCANUM = pANum AND (t.CTRCCUR = 'XXX' OR x.CACCCUR = t.CTRCCUR);
        SELECT vCus AS CusNum FROM DUAL;
    END;

    -- The group of accounts chosen (RCA) becomes the document's pay accounts (TRC_PAYACC) and is
    -- dropped. Committed.
    PROCEDURE Update_PayAcc (pNum NUMBER, pANum NUMBER) AS
    BEGIN
        DELETE FROM TRC_PAYACC WHERE INUM = pNum AND IANUM = pANum;
        INSERT INTO TRC_PAYACC (INUM, IANUM, CACC, CCUR, IDSMR) SELECT DISTINCT pNum, pANum, CACCACC, CACCCUR, IDSMR FROM RCA;
        DELETE FROM RCA;
        COMMIT;
    END;
    -- A write-off run starts: the session's list of the operations it makes (TRC_LASTDOC_TMP) is
    -- emptied, the cause given kept for the documents of the run.
    PROCEDURE Init_WriteOff (pProcCause VARCHAR2) AS
    BEGIN
        vProcCause := pProcCause;
        vRunMarker := NULL;
        DELETE FROM TRC_LASTDOC_T WHERE ISESSION = CONNECTION_ID ();
        COMMIT;
    END;

    -- As Init_WriteOff, for the documents of the card files marked by pMarkerId (MRK_ID2): cnt, then
    -- their Num, ANum in order.
    PROCEDURE Init_WriteOff_Marked (pMarkerId NUMBER, pProcCause VARCHAR2) AS
    BEGIN
        Init_WriteOff (pProcCause);
        vRunMarker := pMarkerId;
        SELECT COUNT(*) AS cnt FROM MRK_ID2 m JOIN XTRC t ON t.ITRCNUM = m.IDRow AND t.ITRCANUM = m.IDARow WHERE m.IDMarker = pMarkerId;
        SELECT t.ITRCNUM, t.ITRCANUM FROM MRK_ID2 m JOIN XTRC t ON t.ITRCNUM = m.IDRow AND t.ITRCANUM = m.IDARow
         WHERE m.IDMarker = pMarkerId ORDER BY t.ITRCNUM, t.ITRCANUM;
    END;

    -- Why a document was not processed (NULL: cleared), with the pay account it was tried from.
    PROCEDURE Set_TrcMessage (pNum NUMBER, pANum NUMBER, pMessage VARCHAR2, pPrefix VARCHAR2) AS
    BEGIN
        UPDATE XTRC SET CTRCMESSAGE = CASE WHEN pMessage IS NOT NULL THEN SUBSTR (CONCAT (NVL2 (pPrefix, CONCAT (pPrefix, ': '), ''), pMessage), 1, 2000) END
         WHERE ITRCNUM = pNum AND ITRCANUM = pANum;
        COMMIT;
    END;

    -- The accounts a document is paid from (TabPayAcc: Acc, Cur, IDSmr), its message cleared: its
    -- pay accounts (TRC_PAYACC) where the document is given (write-off, accept) and has them,
    -- else its debit account (for one kept in XXX, the accounts its starred number stands for).
    PROCEDURE Populate_PayAcc (pNum NUMBER, pANum NUMBER, pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2) AS
    BEGIN
        UPDATE XTRC SET CTRCMESSAGE = NULL WHERE CTRCACCD = pAcc AND CTRCCUR = pCur AND IDSMR = pIDSmr
           AND (pNum IS NULL OR ITRCNUM = pNum AND ITRCANUM = pANum);
        COMMIT;
        IF pNum IS NOT NULL AND EXISTS (SELECT 1 FROM TRC_PAYACC WHERE INUM = pNum AND IANUM = pANum) THEN
            SELECT CACC AS "Acc", CCUR AS "Cur", IDSMR AS "IDSmr" FROM TRC_PAYACC WHERE INUM = pNum AND IANUM = pANum ORDER BY CCUR, CACC;
        ELSE
            SELECT CACCACC AS "Acc", CACCCUR AS "Cur", IDSMR AS "IDSmr" FROM XACC
             WHERE CACCACC LIKE REPLACE (pAcc, '*', '_') AND IDSMR = pIDSmr AND (pCur = 'XXX' OR CACCCUR = pCur)
             ORDER BY CACCCUR;
        END IF;
    END;

    -- The official rate of a currency on a day, per unit (CUR_RATE; the base currency's is 1).
    FUNCTION Cur_Rate (pCur VARCHAR2, pDate DATE) RETURN NUMBER AS
        n NUMBER(20,8);
    BEGIN
        SELECT MAX (MRATE / IMEASURE) INTO n FROM CUR_RATE
         WHERE CCUR = pCur AND DRATE = (SELECT MAX (DRATE) FROM CUR_RATE WHERE CCUR = pCur AND DRATE <= pDate);
        RETURN CASE WHEN pCur = 'RUR' THEN 1 ELSE n END;
    END;

    -- The pay account before it pays: ACC_STATUS (ACC_OPEN, else ACC_CLOSED/ACC_BLOCKED/ACC_ARRESTED
    -- with ACC_STATUS_INFO), CARD_STATUS (whether the customer's card file is closed: never here),
    -- PP (what it can pay on the day: its rest less the sums held on it) and the rate of its
    -- currency to the document's sum's (Rate$Rate per Rate$Measure; 1 where they are the same).
    PROCEDURE Init_WriteOff_Acc (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2, pSumCur VARCHAR2, pDate DATE) AS
        vClose DATE;
        vFlag  VARCHAR2(1);
        vHeld  NUMBER(20,2);
    BEGIN
        SELECT MAX (DACCCLOSE), MAX (CACCPRIZN) INTO vClose, vFlag FROM XACC WHERE CACCACC = pAcc AND CACCCUR = pCur AND IDSMR = pIDSmr;
        SELECT NVL (SUM (MAOSSUMMA), 0) INTO vHeld FROM ACC_OVER_SUM WHERE CAOSACC = pAcc AND CAOSCUR = pCur AND IDSMR = pIDSmr;
        SELECT CASE WHEN vClose IS NOT NULL AND vClose <= pDate THEN 'ACC_CLOSED' WHEN vFlag = 'З' THEN 'ACC_BLOCKED'
                    WHEN vFlag = 'А' THEN 'ACC_ARRESTED' ELSE 'ACC_OPEN' END AS ACC_STATUS,
               CASE WHEN vClose IS NOT NULL AND vClose <= pDate THEN CONCAT ('Счет ', pAcc, '/', pCur, ' закрыт')
                    WHEN vFlag IN ('З', 'А') THEN CONCAT ('Счет ', pAcc, '/', pCur, CASE vFlag WHEN 'З' THEN ' заблокирован' ELSE ' под арестом' END) END AS ACC_STATUS_INFO,
               0 AS CARD_STATUS,
               NVL (ACC_INFO.Get_Rest (pAcc, pCur, pIDSmr, pDate), 0) - vHeld AS PP,
               CASE WHEN NVL (pSumCur, pCur) = pCur THEN 1 ELSE Cur_Rate (pCur, pDate) / Cur_Rate (pSumCur, pDate) END AS "Rate$Rate",
               1 AS "Rate$Measure", 0 AS "Rate$Divide"
          FROM DUAL;
    END;

    -- A document of a card file processed from a pay account (pProcName):
    --   WRITEOFF (file 2) and ACCEPT to the operations (file 1, pPlaceDoc 2TRN): an operation of
    --     pRealSum from the account to the document's recipient on pDateReg, anchored to the document
    --     (ITRNNUMANC/ITRNANUMANC), the document's rest less it; paid in full, the document goes to its
    --     file's archive;
    --   ACCEPT to file 2 (2FILE2): the document moves to card file 2;
    --   BACK (file 2) and CANCEL (file 1): the document leaves its file for its archive unpaid.
    -- The operation is listed for the session (TRC_LASTDOC_TMP); in a run on the marked documents
    -- (Init_WriteOff_Marked) one that left its file is unmarked. The caller commits. ok = 0; PaytOrd (the
    -- operation to print: Num, ANum, Type, Print = CARD.PRINT_PAYTORD of the user's preferences,
    -- 'N' where none); ok = 1 where the document is not in the file expected.
    PROCEDURE WriteOff (pProcName VARCHAR2, pNum NUMBER, pANum NUMBER, pTrcState VARCHAR2, pAcc VARCHAR2, pCur VARCHAR2,
                        pIDSmr VARCHAR2, pRealSum NUMBER, pDateReg DATE, pWriteOffNum NUMBER, pPlaceDoc VARCHAR2) AS
        vNum  NUMBER(12);
        vType NUMBER(3);
        vArch VARCHAR2(1) := CASE pTrcState WHEN '1' THEN '3' ELSE '4' END;
    BEGIN
        SELECT MAX (ITRCTYPE) INTO vType FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum AND CTRCSTATE = pTrcState;
        IF vType IS NULL THEN
            SELECT 1 AS ok FROM DUAL;
            RETURN;
        END IF;
        IF pProcName = 'WRITEOFF' OR pProcName = 'ACCEPT' AND pPlaceDoc = '2TRN' THEN
            vNum := NEXTVAL (S_IDOC_REG);
            INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN_T, ITRNTYPE, ITRNSOP, ITRNBATNUM, ITRNDOCNUM, CTRNACCD, CTRNCUR,
                                 CTRNACCC, MTRNSUM, DTRNDOC, DTRNCREATE, DTRNVAL, CTRNIDOPEN, CTRNPURP, CTRNVO, CTRNDWAY, ITRNPRIORITY,
                                 CPAY_ACC, CPAY_NAME, CPAY_INN, CPAY_KPP, CREC_BIC, CREC_CORACC, CREC_ACC, CREC_NAME, CREC_INN, CREC_KPP,
                                 ITRNNUMANC, ITRNANUMANC)
            SELECT vNum, 0, pIDSmr, pDateReg, ITRCTYPE, ITRCSOP, ITRCBATNUM, ITRCDOCNUM, pAcc, pCur, CTRCACCA, pRealSum, DTRCDOC,
                   pDateReg, pDateReg, UTIL.User_Name (), NVL (vProcCause, CTRCPURP), CTRCVO, CTRCDWAY, ITRCPRIORITY,
                   pAcc, CTRCCLIENT_NAME, CTRCCLIENT_INN, CTRCCLIENT_KPP, CTRCMFOA, CTRCCORACCA, CTRCACCA, CTRCOWNA, CTRCINNA, CTRCKPPA,
                   pNum, pANum
              FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum;
            INSERT INTO TRC_LASTDOC_T (ISESSION, ITRNNUM, ITRNANUM) VALUES (CONNECTION_ID (), vNum, 0);
            UPDATE XTRC SET MTRCLEFT = MTRCLEFT - pRealSum, ITRCWRITEOFF = pWriteOffNum,
                            CTRCSTATE = CASE WHEN MTRCLEFT - pRealSum <= 0 THEN vArch ELSE CTRCSTATE END,
                            DTRCARCHIVE = CASE WHEN MTRCLEFT - pRealSum <= 0 THEN pDateReg END
             WHERE ITRCNUM = pNum AND ITRCANUM = pANum;
        ELSIF pProcName = 'ACCEPT' THEN
            UPDATE XTRC SET CTRCSTATE = '2' WHERE ITRCNUM = pNum AND ITRCANUM = pANum;
        ELSE
            UPDATE XTRC SET CTRCSTATE = vArch, DTRCARCHIVE = pDateReg WHERE ITRCNUM = pNum AND ITRCANUM = pANum;
        END IF;
        -- a document of a run on the marked ones that left its card file is unmarked
        DELETE FROM MRK_ID2 WHERE IDMarker = vRunMarker AND IDRow = pNum AND IDARow = pANum
           AND NOT EXISTS (SELECT 1 FROM XTRC WHERE ITRCNUM = pNum AND ITRCANUM = pANum AND CTRCSTATE = pTrcState);
        SELECT 0 AS ok, vNum AS "PaytOrd$Num", CASE WHEN vNum IS NOT NULL THEN 0 END AS "PaytOrd$ANum", vType AS "PaytOrd$Type",
               CASE WHEN vNum IS NULL THEN 'N' ELSE NVL ((SELECT MAX (CPREFVALUE) FROM PREF_VAL WHERE CPREFNAME = 'CARD.PRINT_PAYTORD'
                    AND CPREFUSER IN ('*', UTIL.User_Name ())), 'N') END AS "PaytOrd$Print"
          FROM DUAL;
    END;
END;
$$

DELIMITER ;
