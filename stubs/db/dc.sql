-- Stand-in schema for "Расчет дневных комиссий" and "Контроль оплаты ведомостей за РКО"
-- (PDcXVedMain) (package ru.dorrara.fxpdoc.dc): what its first forms read when they open:
-- ViewDcXVedController (PDcXVed, named query over DC_XVED) and ViewVDcVedController (PVDcVed).
-- Tables carry the columns of the entities' @Column lists and of the given SQL. Re-runnable.

-- DC_XVED (PDcXVed) - payrolls of daily commissions
CREATE TABLE IF NOT EXISTS DC_XVED (
    ID                   NUMBER(10),
    IDPARENT             NUMBER(38),
    DBEGIN               DATE,
    DTRAN                DATE,
    IDTARGROUP           NUMBER(38),
    NDOC                 NUMBER(38),
    MSUMM                NUMBER(20,2),
    MOPL                 NUMBER(20,2)
);

-- V_DC_VED (PVDcVed) - payrolls with their operator; its base tables are not in the code, so a table
CREATE TABLE IF NOT EXISTS V_DC_VED (
    ID                   NUMBER(10),
    IDPARENT             NUMBER(10),
    DBEGIN               DATE,
    DTRAN                DATE,
    IDTARGROUP           NUMBER(38),
    COPER                VARCHAR2(30),
    NDOC                 NUMBER(38),
    MSUMM                NUMBER(20,2),
    MOPL                 NUMBER(20,2)
);
