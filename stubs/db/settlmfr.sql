-- Stand-in schema for "Межфилиальные расчеты (online)" (PMfrMain) (package
-- ru.dorrara.fxpdoc.settlmfr): what its first form reads when it opens: ViewMfrController, rows of
-- PMfr. Tables carry the columns of the entities' @Column lists and of the given SQL. Re-runnable.

-- MFR_BAL - the inter-branch settlement accounts' balances and turnovers of each date (DMFR): ours
-- (ROUR_*) and as the branch sees them (RHIS_*). V_MFR (PMfr) shows those of the session's
-- calculation date (SETTLE_MFR below) and of the session's branch (the user's where none is chosen), a
-- sum with no movement as 0; V_MFR was a table in
-- earlier loads, hence the drop.
CREATE TABLE IF NOT EXISTS MFR_BAL (
    DMFR                 DATE NOT NULL,
    IFILNUM              NUMBER(4),
    CACC                 VARCHAR2(25),
    CCOR                 VARCHAR2(25),
    CCUR                 VARCHAR2(3),
    IDSMR                VARCHAR2(3),
    ROUR_M_IN            NUMBER(38,10),
    ROUR_M_OUT           NUMBER(38,10),
    ROUR_M_DEB           NUMBER(38,10),
    ROUR_M_CRE           NUMBER(38,10),
    RHIS_M_IN            NUMBER(38,10),
    RHIS_M_OUT           NUMBER(38,10),
    RHIS_M_DEB           NUMBER(38,10),
    RHIS_M_CRE           NUMBER(38,10),
    CEXD                 VARCHAR2(1),
    CEXC                 VARCHAR2(1),
    CEXT                 VARCHAR2(1),
    CEXL                 VARCHAR2(1),
    CEXN                 VARCHAR2(1),
    IDSMR_FIL            VARCHAR2(3)
);

-- SETTLE_MFR: the session's calculation date of the inter-branch balances (DateCalculator).
DELIMITER $$

CREATE OR REPLACE PACKAGE SETTLE_MFR AS
    PROCEDURE SetCalcDate (pDate DATE);
    FUNCTION Get_CalcDate RETURN DATE;
END;
$$

CREATE OR REPLACE PACKAGE BODY SETTLE_MFR AS
    dCalc DATE;

    -- Keeps the date for the session; a null date means the current work day. A date after the
    -- current work day is refused (its balances are not known yet).
    PROCEDURE SetCalcDate (pDate DATE) AS
        vMsg VARCHAR2(200);
    BEGIN
        IF pDate > UTIL.Current_Date () THEN
            vMsg := CONCAT ('Дата расчета ', TO_CHAR (pDate, 'DD.MM.YYYY'), ' позже текущего операционного дня ', TO_CHAR (UTIL.Current_Date (), 'DD.MM.YYYY'));
            SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = vMsg;
        END IF;
        dCalc := pDate;
    END;

    FUNCTION Get_CalcDate RETURN DATE AS
    BEGIN
        RETURN NVL (dCalc, UTIL.Current_Date ());
    END;
END;
$$

DELIMITER ;

DROP TABLE IF EXISTS V_MFR;

CREATE OR REPLACE VIEW V_MFR AS
    SELECT IFILNUM, CACC, CCOR, CCUR, IDSMR, NVL (ROUR_M_IN, 0) AS ROUR_M_IN, NVL (ROUR_M_OUT, 0) AS ROUR_M_OUT,
           NVL (ROUR_M_DEB, 0) AS ROUR_M_DEB, NVL (ROUR_M_CRE, 0) AS ROUR_M_CRE, NVL (RHIS_M_IN, 0) AS RHIS_M_IN,
           NVL (RHIS_M_OUT, 0) AS RHIS_M_OUT, NVL (RHIS_M_DEB, 0) AS RHIS_M_DEB, NVL (RHIS_M_CRE, 0) AS RHIS_M_CRE, CEXD, CEXC, CEXT, CEXL, CEXN, IDSMR_FIL
      FROM MFR_BAL
     WHERE DMFR = SETTLE_MFR.Get_CalcDate ()
       AND (XXI_CONTEXT.Get_IDSmr () IS NULL AND IDSMR IN (SELECT IDSMR FROM V_SMR) OR IDSMR = XXI_CONTEXT.Get_IDSmr ());
