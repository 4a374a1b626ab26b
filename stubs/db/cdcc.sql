-- Stand-in schema for "Закрытие дня" (PCdccMain) (package ru.dorrara.fxpdoc.cdcc): what its first
-- form reads when it opens: EditCdccController, the actions of the end of day PVEod. Tables carry
-- the columns of the entities' @Column lists and of the given SQL. Re-runnable.

-- V_EOD (PVEod) - actions of closing and opening the day; its base tables are not in the code, so a table
CREATE TABLE IF NOT EXISTS V_EOD (
    IEOAID               NUMBER(4),
    IEOAPRIO             NUMBER(4),
    CEOADEFINT           VARCHAR2(100),
    CEOADISP             VARCHAR2(1),
    CEOANAME             VARCHAR2(250),
    CEOAPARTLY           VARCHAR2(1),
    CEOADYNAMIC          VARCHAR2(1),
    CEOASTAT_B           CLOB,
    CEOASTAT_V           CLOB,
    CEOASTAT_S           CLOB,
    CEOASTAT_T           CLOB,
    CEOASTAT_D           CLOB,
    IEOARIGHTMAKE        NUMBER(38),
    IEOARIGHTROLL        NUMBER(38)
);
