-- Stand-in schema for "Участники расчетов СБ РФ" (PFsbMain) (package ru.dorrara.fxpdoc.fsb): what
-- its first form reads when it opens: ViewFsbController, rows of PFsb. Tables carry the columns of
-- the entities' @Column lists and of the given SQL. Re-runnable.

-- FSB (PFsb) - settlement participants of the Savings Bank
CREATE TABLE IF NOT EXISTS FSB (
    IFSBCODE             NUMBER(10),
    CFSBNAME             VARCHAR2(90),
    CFSBMFO8             VARCHAR2(9),
    IFSBOSB_NUM          NUMBER(4),
    IFSBKT_TRB           NUMBER(2),
    IFSBKT_OSB           NUMBER(2),
    ROWID                VARCHAR2(36) DEFAULT (UUID()) NOT NULL PRIMARY KEY
);
