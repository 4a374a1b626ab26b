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
    -- day) and the morning one (up to the last closed day).
    PROCEDURE Get_AccInfo (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2) AS
        vType VARCHAR2(100);
    BEGIN
        SELECT MAX (CONCAT (NVL (CAST (IACCBS2 AS CHAR), SUBSTR (pAcc, 1, 5)), ' ', CASE CACCAP WHEN 'А' THEN 'Активный' WHEN 'П' THEN 'Пассивный' ELSE NVL (CACCAP, '') END))
          INTO vType FROM XACC WHERE CACCACC = pAcc AND CACCCUR = pCur AND IDSMR = pIDSmr;
        SELECT vType AS Account_Short_Type,
               Get_Rest (pAcc, pCur, pIDSmr, NULL) AS Current_Plan_Balance,
               Get_Rest (pAcc, pCur, pIDSmr, UTIL."Current_Date" ()) AS Current_Real_Balance,
               CASE WHEN CLSDAY.Closed_Date () IS NOT NULL THEN Get_Rest (pAcc, pCur, pIDSmr, CLSDAY.Closed_Date ()) END AS Morning_Real_Balance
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
    PROCEDURE Fill_Loa (pCardNum INT, pDAnalyze DATE, pWhere VARCHAR2);
    PROCEDURE Clear_Loa (pCardNum INT);
    PROCEDURE Trc_PostQuery (pTabTrcId LONGTEXT);
    PROCEDURE RefreshRow_Loa (pID_Loa NUMBER, pDAnalyze DATE);
    PROCEDURE RefreshMarkedRow_Loa (pDAnalyze DATE, pCardNum INT, pMarkerId NUMBER);
    PROCEDURE Delete_Document (pDelArg VARCHAR2, pNum NUMBER, pANum NUMBER);
    PROCEDURE Delete_Marked (pDelArg VARCHAR2, pMarkerId NUMBER);
END;
$$
CREATE OR REPLACE PACKAGE BODY CARD AS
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
    PROCEDURE Fill_Loa (pCardNum INT, pDAnalyze DATE, pWhere VARCHAR2) AS
    BEGIN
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
         || ' CASE WHEN EXISTS (SELECT 1 FROM XTRC o WHERE o.CTRCACCD = t.CTRCACCD AND o.CTRCCUR = t.CTRCCUR AND o.IDSMR = t.IDSMR'
         || '     AND o.CTRCSTATE IN (''1'', ''2'') AND o.CTRCSTATE <> ?) THEN ''1'' ELSE ''0'' END'
         || ' FROM XTRC t WHERE t.CTRCSTATE = ?'
         || CASE WHEN pWhere IS NOT NULL AND pWhere <> '' THEN CONCAT (' AND (', pWhere, ')') ELSE '' END
         || ' GROUP BY t.CTRCACCD, t.CTRCCUR, t.IDSMR'
            USING pCardNum, pDAnalyze, pDAnalyze, CAST (pCardNum AS CHAR), CAST (pCardNum AS CHAR);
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
END;
$$

DELIMITER ;
