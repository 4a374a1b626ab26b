-- Stand-in schema for "УФЭБС переписка" (PVUfXMailMain) and "Предварительный контроль УФЭБС
-- сообщений" (PVUfMpcMain) (package ru.dorrara.fxpdoc.uf): what its first forms read when they
-- open: ViewVUfXMailController (through ActionShowUfMaillist, rows of PVUfXMail) and
-- ViewVUfMpcController (rows of PVUfMpc). Tables carry the columns of the entities' @Column lists
-- and of the given SQL. Re-runnable.

-- The columns O...EDREFID.<attr> of both entities are attributes of Oracle object columns and can't
-- be had in the stand-in. UF_MAIL (the base of V_UF_XMAIL) is defined in modules.sql.

-- V_UF_XMAIL (PVUfXMail): the UFEBS mail; a plain view over UF_MAIL
CREATE OR REPLACE VIEW V_UF_XMAIL AS
    SELECT ID, IDSMR, CEDTYPE, CMAILTYPE, IEDNO, DEDDATE, IEDAUTHOR, CMAILDRAFT, ID_PACKET
      FROM UF_MAIL;

-- V_UF_MPC (PVUfMpc) - UFEBS messages under preliminary control; IDGROUP from its where predicate
CREATE TABLE IF NOT EXISTS V_UF_MPC (
    DTCHECK              DATE,
    ID                   NUMBER(38),
    IDSMR                VARCHAR2(3),
    CEDTYPE              VARCHAR2(5),
    CMAILTYPE            VARCHAR2(1),
    IEDNO                NUMBER(38),
    DEDDATE              DATE,
    IEDAUTHOR            VARCHAR2(10),
    CMAILDRAFT           VARCHAR2(1),
    ID_PACKET            NUMBER(38),
    IDGROUP              NUMBER(38)
);
