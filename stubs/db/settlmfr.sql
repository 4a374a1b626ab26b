-- Stand-in schema for "Межфилиальные расчеты (online)" (PMfrMain) (package
-- ru.dorrara.fxpdoc.settlmfr): what its first form reads when it opens: ViewMfrController, rows of
-- PMfr. Tables carry the columns of the entities' @Column lists and of the given SQL. Re-runnable.

-- V_MFR (PMfr) - inter-branch settlement accounts; its base tables are not in the code, so a table
CREATE TABLE IF NOT EXISTS V_MFR (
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
