-- Stand-in schema for "Реестр массовых платежей" (PVXtrrMain.showViewVXtrr) (package
-- ru.dorrara.fxpdoc.trrlist): what its first form reads when it opens: ViewVXtrrController (through
-- ActionShowTrrlist), rows of PVXtrr. Tables carry the columns of the entities' @Column lists and
-- of the given SQL. Re-runnable.

-- V_XTRR (PVXtrr) - registers of mass payments
CREATE TABLE IF NOT EXISTS V_XTRR (
    ID                   NUMBER(38),
    DTRRREG              DATE,
    DTRRDOC              DATE,
    ITRRBATNUM           NUMBER(4),
    ITRRDOCNUM           NUMBER(16),
    ITRRCUS              NUMBER(12),
    CTRRMFOO             VARCHAR2(9),
    CTRRACCD             VARCHAR2(25),
    CTRRCUR              VARCHAR2(3),
    MTRRSUM              NUMBER(20,2),
    ITRRCNT              NUMBER(38),
    CTRRCLIENT_NAME      VARCHAR2(300),
    CTRRCLIENT_INN       VARCHAR2(12),
    CTRRCLIENT_KPP       VARCHAR2(9),
    CTRRMFOA             VARCHAR2(9),
    CTRRACCA             VARCHAR2(25),
    CTRROWNA             VARCHAR2(300),
    CTRRINNA             VARCHAR2(12),
    CTRRKPPA             VARCHAR2(9),
    CTRRPURP             VARCHAR2(1024),
    CTRRIDOPEN           VARCHAR2(30),
    ITRRPRIORITY         NUMBER(1),
    CTRRSTATE            VARCHAR2(1),
    ITRRBNKID            NUMBER(38),
    CTRNSTATE1           VARCHAR2(1),
    CTRNSTATE2           VARCHAR2(1),
    CTRNSTATE3           VARCHAR2(1),
    CTRNSTATE4           VARCHAR2(1),
    CTRNSTATE5           VARCHAR2(1),
    ITRRNUM              NUMBER(38),
    ITRRANUM             NUMBER(38),
    ITRRNUMANC           NUMBER(38),
    ITRRANUMANC          NUMBER(38),
    CNALFLAG             VARCHAR2(1)
);

-- The tax requisites V_XTRR carries for PVXtrr (read by the register's query)
ALTER TABLE V_XTRR ADD COLUMN IF NOT EXISTS (
    CDOCINDEX    VARCHAR2(25),
    CCREATSTATUS VARCHAR2(2),
    CBUDCODE     VARCHAR2(20),
    COKATOCODE   VARCHAR2(11),
    CNALPURP     VARCHAR2(2),
    CNALPERIOD   VARCHAR2(10),
    CNALDOCNUM   VARCHAR2(15),
    CNALDOCDATE  VARCHAR2(10),
    CNALTYPE     VARCHAR2(2)
);

-- TRR_DETAIL (PTrrDetail) - the recipients of a register of mass payments (ID_TRR = V_XTRR.ID),
-- with the document paid to each (ITRRNUM, ITRRANUM) once there is one
CREATE TABLE IF NOT EXISTS TRR_DETAIL (
    ID         NUMBER(38) NOT NULL PRIMARY KEY,
    ID_TRR     NUMBER(38) NOT NULL,
    ITRRDOCNUM NUMBER(38),
    MTRRSUMC   NUMBER(20,2),
    CTRRMFOA   VARCHAR2(9),
    CTRRACCA   VARCHAR2(25),
    CTRRINNA   VARCHAR2(12),
    CTRROWNA   VARCHAR2(300),
    CTRRPURP   VARCHAR2(1024),
    ITRRNUM    NUMBER(38),
    ITRRANUM   NUMBER(38)
);

-- TRR_ATTR_VAL - the attributes (TRN_ATTR_TYPE) of a register of mass payments (V_XTRR.ID); V_TRR_ATTR (trrlist.PVTrrAttr) shows them by name
CREATE TABLE IF NOT EXISTS TRR_ATTR_VAL (
    ID_TRR     NUMBER(38)     NOT NULL,
    ID_ATTR    NUMBER(10)     NOT NULL,
    VALUE_CHAR VARCHAR2(2000),
    PRIMARY KEY (ID_TRR, ID_ATTR)
);
CREATE OR REPLACE VIEW V_TRR_ATTR AS
    SELECT v.ID_TRR, v.ID_ATTR, t.CNAME, v.VALUE_CHAR AS CVALUE
      FROM TRR_ATTR_VAL v JOIN TRN_ATTR_TYPE t ON t.ID = v.ID_ATTR;
