-- Stand-in schema shared by the first forms of several programs (packages ru.dorrara.fxpdoc.*):
-- the kind-of-operation list PXTop (lov.PDocLov.forTop) that the document forms bind to their
-- type field when they open: int_r_i EditPlatController ("Регистрация/Последконтроль платежных
-- поручений"), conv_b_i EditConvController, nborder EditVboController, inb_c_i EditTrnController.
-- XTOP itself is defined in bicontrol.sql. Re-runnable.

-- XTOP_VO: the default code of currency operation (VO) of a kind of operation; kept by the bank,
-- no rows ship with the schema.
CREATE TABLE IF NOT EXISTS XTOP_VO (
    ITOPNUM NUMBER(5)   NOT NULL PRIMARY KEY,
    CVO     VARCHAR2(2) NOT NULL
);

DELIMITER $$

CREATE OR REPLACE PACKAGE IDOC_UTIL AS
    FUNCTION Get_DefaultVO (pTopNum NUMBER) RETURN VARCHAR2;
    PROCEDURE Get_NextAutoNum (pTop NUMBER, pSop NUMBER, pDat DATE);
END;
$$

CREATE OR REPLACE PACKAGE BODY IDOC_UTIL AS
    -- The default VO code of the kind of operation; NULL where it has none.
    FUNCTION Get_DefaultVO (pTopNum NUMBER) RETURN VARCHAR2 AS
        v VARCHAR2(2);
    BEGIN
        SELECT MAX (CVO) INTO v FROM XTOP_VO WHERE ITOPNUM = pTopNum;
        RETURN v;
    END;

    -- Selects docno: the next number of an automatically numbered kind of operation (IDOC_AUTONUM,
    -- shared.sql) for the sending sign and day; 0 where the kind is not numbered automatically.
    PROCEDURE Get_NextAutoNum (pTop NUMBER, pSop NUMBER, pDat DATE) AS
        n    NUMBER(16);
        vDay DATE := CAST (NVL (pDat, SYSDATE) AS DATE);
    BEGIN
        SELECT COUNT (*) INTO n FROM IDOC_AUTONUM WHERE ITOPNUM = pTop AND (ISOP IS NULL OR ISOP = pSop);
        IF n = 0 THEN
            SELECT 0 AS docno;
        ELSE
            INSERT INTO IDOC_AUTONUM_LAST (ITOPNUM, ISOP, DDAY, ILAST) VALUES (pTop, NVL (pSop, 0), vDay, 1)
                ON DUPLICATE KEY UPDATE ILAST = ILAST + 1;
            SELECT ILAST AS docno FROM IDOC_AUTONUM_LAST WHERE ITOPNUM = pTop AND ISOP = NVL (pSop, 0) AND DDAY = vDay;
        END IF;
    END;
END;
$$

DELIMITER ;
