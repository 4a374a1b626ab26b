-- Stand-in schema for "Информация о счете" (PAccInfoMain) (package ru.dorrara.fxpdoc.acc_info):
-- what its first form reads when it opens: ShowAccInfoController, the tabs PVAcrAccInfo, PAch,
-- PAccOverSum, PAcl, PVAccOkAccept (named queries). Tables carry the columns of the entities'
-- @Column lists and of the given SQL. Re-runnable.

-- V_ACR_ACC_INFO: rests of an account by date (PVAcrAccInfo); its base tables are not in the code, so a table
CREATE TABLE IF NOT EXISTS V_ACR_ACC_INFO (
    CACRACC      VARCHAR2(25) NOT NULL,
    CACRCUR      VARCHAR2(3)  NOT NULL,
    IDSMR        VARCHAR2(3)  NOT NULL,
    DACRDATE     DATE         NOT NULL,
    MACRREST     NUMBER(20,2),
    CACRRESTTYPE VARCHAR2(1),
    MACRRESTEQ   NUMBER(20,2),
    MACRRESTCB   NUMBER(20,2)
);

-- ACH: history of the account's flags (PAch)
CREATE TABLE IF NOT EXISTS ACH (
    CACHACC  VARCHAR2(25) NOT NULL,
    CACHCUR  VARCHAR2(3)  NOT NULL,
    IDSMR    VARCHAR2(3)  NOT NULL,
    DACHDATE DATE         NOT NULL,
    CACHFLAG VARCHAR2(1),
    CACHBASE VARCHAR2(500)
);

-- ACC_OVER_SUM: sums held on the account (PAccOverSum)
CREATE TABLE IF NOT EXISTS ACC_OVER_SUM (
    IAOSINT_ID  NUMBER(38)   NOT NULL PRIMARY KEY,
    CAOSACC     VARCHAR2(25) NOT NULL,
    CAOSCUR     VARCHAR2(3)  NOT NULL,
    IDSMR       VARCHAR2(3)  NOT NULL,
    CAOSSTAT    VARCHAR2(1),
    MAOSSUMMA   NUMBER(20,2),
    CAOSSUM_CUR VARCHAR2(3),
    CAOSSUMTYPE VARCHAR2(1),
    IAOSPRIOR   NUMBER(38),
    CAOSBTYPE   VARCHAR2(40),
    CAOSCOMMENT VARCHAR2(128)
);

-- ACL: limits of the account's rest (PAcl)
CREATE TABLE IF NOT EXISTS ACL (
    CACC     VARCHAR2(25) NOT NULL,
    CCUR     VARCHAR2(3)  NOT NULL,
    IDSMR    VARCHAR2(3)  NOT NULL,
    DBEGIN   DATE         NOT NULL,
    MRESTMAX NUMBER(20,2),
    CCOMMENT VARCHAR2(2000)
);

-- V_ACC_OKACCEPT (PVAccOkAccept) - agreements of acceptance for the account; its base tables are not in the code, so a table
CREATE TABLE IF NOT EXISTS V_ACC_OKACCEPT (
    ID_DOG               VARCHAR2(2000),
    IDSMR                VARCHAR2(3),
    CACCNUM              VARCHAR2(25),
    CACCCUR              VARCHAR2(3),
    CAGRNUM              VARCHAR2(30),
    CAGRARTICL           VARCHAR2(30),
    DAGRBEGIN            DATE,
    DAGREND              DATE,
    CRECIPBIC            VARCHAR2(9),
    CRECIPACC            VARCHAR2(20),
    CRECIPNAME           CLOB,
    CRECIPINN            VARCHAR2(12),
    CRECIPKPP            VARCHAR2(9),
    CNOTE                VARCHAR2(2000),
    MMAXSUM              NUMBER(20,2),
    CMAXSUMCUR           VARCHAR2(3)
);

-- SMR_MF: each of the user's branches' last closed operating day (the operations after it are the
-- current ones the account information lists): the last day closed, else the day before the first
-- operating day kept (as SMR.DSMRLASTDAY).
CREATE OR REPLACE VIEW SMR_MF AS
    SELECT S.IDSMR, NVL (CLSDAY.Closed_Date (), (SELECT DATE_ADD (MIN (DODBDAY), INTERVAL -1 DAY) FROM ODB_DAY)) AS DSMRLASTDAY
      FROM V_SMR S;
