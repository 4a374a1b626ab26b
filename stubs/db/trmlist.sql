-- Stand-in schema for "Реестр сводных документов" (PTrmMain.showViewTrm) (package
-- ru.dorrara.fxpdoc.trmlist): what its first form reads when it opens: ViewTrmController (through
-- ActionShowTrmlist), rows of PTrm and the list of types PTrmTypeLov. Tables carry the columns of
-- the entities' @Column lists and of the given SQL. Re-runnable.

-- V_XTRM (PTrm) - summary documents
CREATE TABLE IF NOT EXISTS V_XTRM (
    ID                   NUMBER(38),
    CTRMIDOPEN           VARCHAR2(30),
    DTRMCREATE           DATE,
    ITRMTYPE             NUMBER(3),
    ITRMBATNUM           NUMBER(4),
    ITRMDOCNUM           NUMBER(16),
    CTRMACCD             VARCHAR2(25),
    CTRMCUR              VARCHAR2(3),
    CTRMACCC             VARCHAR2(25),
    CTRMCURC             VARCHAR2(3),
    MTRMSUM              NUMBER(20,2),
    MTRMSUMC             NUMBER(20,2),
    MTRMRSUM             NUMBER(20,2),
    CTRMCLIENT_NAME      VARCHAR2(300),
    CTRMOWNA             VARCHAR2(300),
    CTRMVO               VARCHAR2(3),
    CTRMPURP             VARCHAR2(1024),
    ITRMANNEXDOC         NUMBER(38),
    ITRMANNEXLEAF        NUMBER(38),
    IDTYPE               NUMBER(38),
    ITRMPRIORITY         NUMBER(1)
);

-- TRM_TYPE (PTrmTypeLov) - types of summary documents, shown by the type column
CREATE TABLE IF NOT EXISTS TRM_TYPE (
    ID                   NUMBER(38),
    CDESCR               VARCHAR2(250)
);
