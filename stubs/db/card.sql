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

DELIMITER $$

CREATE OR REPLACE PACKAGE ACC_INFO AS
    FUNCTION Get_CusNum (pAcc VARCHAR2, pCur VARCHAR2, pIDSmr VARCHAR2) RETURN NUMBER;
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
END;
$$

DELIMITER ;
