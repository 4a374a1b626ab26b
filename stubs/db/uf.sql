-- Stand-in schema for "УФЭБС переписка" (PVUfXMailMain) and "Предварительный контроль УФЭБС
-- сообщений" (PVUfMpcMain) (package ru.dorrara.fxpdoc.uf): what its first forms read when they
-- open: ViewVUfXMailController (through ActionShowUfMaillist, rows of PVUfXMail) and
-- ViewVUfMpcController (rows of PVUfMpc). Tables carry the columns of the entities' @Column lists
-- and of the given SQL. Re-runnable.

-- The columns O...EDREFID.<attr> of both entities are attributes of Oracle object columns (the
-- requisites of the original, the initial and the referred ED); in the stand-in each attribute is a
-- column of that name ("OREFEDREFID.EDNO"), which the data layer selects quoted. UF_MAIL (the base
-- of V_UF_XMAIL) is defined in modules.sql; it keeps the referred ED (REF_*), the original and the
-- initial ED are added here.
ALTER TABLE UF_MAIL
    ADD COLUMN IF NOT EXISTS ORIG_EDNO     NUMBER(9),
    ADD COLUMN IF NOT EXISTS ORIG_EDDATE   DATE,
    ADD COLUMN IF NOT EXISTS ORIG_EDAUTHOR VARCHAR2(10),
    ADD COLUMN IF NOT EXISTS INIT_EDNO     NUMBER(9),
    ADD COLUMN IF NOT EXISTS INIT_EDDATE   DATE,
    ADD COLUMN IF NOT EXISTS INIT_EDAUTHOR VARCHAR2(10);

-- V_UF_XMAIL (PVUfXMail): the UFEBS mail; a plain view over UF_MAIL
CREATE OR REPLACE VIEW V_UF_XMAIL AS
    SELECT ID, IDSMR, CEDTYPE, CMAILTYPE, IEDNO, DEDDATE, IEDAUTHOR, CMAILDRAFT, ID_PACKET,
           ORIG_EDNO AS "OORIGINALEDREFID.EDNO", ORIG_EDDATE AS "OORIGINALEDREFID.EDDATE", ORIG_EDAUTHOR AS "OORIGINALEDREFID.EDAUTHOR",
           INIT_EDNO AS "OINITIALEDREFID.EDNO", INIT_EDDATE AS "OINITIALEDREFID.EDDATE", INIT_EDAUTHOR AS "OINITIALEDREFID.EDAUTHOR",
           REF_EDNO AS "OREFEDREFID.EDNO", REF_EDDATE AS "OREFEDREFID.EDDATE", REF_EDAUTHOR AS "OREFEDREFID.EDAUTHOR"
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

-- UF_CTL_GROUP (PUfUserCtlGroup): groups of preliminary control of UFEBS messages, and the users
-- working in each group
CREATE TABLE IF NOT EXISTS UF_CTL_GROUP (
    ID           NUMBER(38)     NOT NULL PRIMARY KEY,
    CDESCRIPTION VARCHAR2(250)  NOT NULL
);

CREATE TABLE IF NOT EXISTS UF_CTL_GROUP_USR (
    ID_GROUP NUMBER(38)    NOT NULL,
    CUSER    VARCHAR2(128) NOT NULL,
    PRIMARY KEY (ID_GROUP, CUSER)
);

-- UF_PRECHECK: what the pre-check browser of UFEBS messages asks when it opens and keeps when it
-- closes.
DELIMITER $$

CREATE OR REPLACE PACKAGE UF_PRECHECK AS
    PROCEDURE Init_View;
    PROCEDURE Post_View (pHideChecked VARCHAR2, pMarkerID NUMBER);
END;
$$

CREATE OR REPLACE PACKAGE BODY UF_PRECHECK AS
    -- The user's HIDE_CHECKED setting (default 'Y'), then the control groups of the session's user.
    PROCEDURE Init_View AS
    BEGIN
        SELECT PREF.Get_Pref ('UF_PRECHECK.HIDE_CHECKED', 'Y') AS HIDE_CHECKED FROM DUAL;
        SELECT G.ID, G.CDESCRIPTION FROM UF_CTL_GROUP G
         WHERE EXISTS (SELECT 1 FROM UF_CTL_GROUP_USR U WHERE U.ID_GROUP = G.ID AND U.CUSER = UTIL.User_Name ())
         ORDER BY G.ID;
    END;

    -- Keeps the user's HIDE_CHECKED setting and drops the rows ticked under the form's marker.
    PROCEDURE Post_View (pHideChecked VARCHAR2, pMarkerID NUMBER) AS
    BEGIN
        PREF.Set_Preference ('UF_PRECHECK.HIDE_CHECKED', pHideChecked);
        DELETE FROM MRK_ID WHERE IDMarker = pMarkerID;
    END;
END;
$$

DELIMITER ;

-- Reference rows: one control group for the stand-in's user
INSERT IGNORE INTO UF_CTL_GROUP (ID, CDESCRIPTION) VALUES (1, 'Предварительный контроль УФЭБС');
INSERT IGNORE INTO UF_CTL_GROUP_USR (ID_GROUP, CUSER) VALUES (1, 'XXI');

-- V_UF_MPC: the requisites of the original, the initial and the referred ED (see above)
ALTER TABLE V_UF_MPC
    ADD COLUMN IF NOT EXISTS "OORIGINALEDREFID.EDNO"     NUMBER(9),
    ADD COLUMN IF NOT EXISTS "OORIGINALEDREFID.EDDATE"   DATE,
    ADD COLUMN IF NOT EXISTS "OORIGINALEDREFID.EDAUTHOR" VARCHAR2(10),
    ADD COLUMN IF NOT EXISTS "OINITIALEDREFID.EDNO"      NUMBER(9),
    ADD COLUMN IF NOT EXISTS "OINITIALEDREFID.EDDATE"    DATE,
    ADD COLUMN IF NOT EXISTS "OINITIALEDREFID.EDAUTHOR"  VARCHAR2(10),
    ADD COLUMN IF NOT EXISTS "OREFEDREFID.EDNO"          NUMBER(9),
    ADD COLUMN IF NOT EXISTS "OREFEDREFID.EDDATE"        DATE,
    ADD COLUMN IF NOT EXISTS "OREFEDREFID.EDAUTHOR"      VARCHAR2(10);

-- UF_FOLDER_EDTYPE: the ED types each folder of the mail shows ('I' incoming, 'O' outgoing, 'T'
-- technical); kept by the bank, no rows ship with the schema
CREATE TABLE IF NOT EXISTS UF_FOLDER_EDTYPE (
    CFOLDER VARCHAR2(1)  NOT NULL,
    CEDTYPE VARCHAR2(10) NOT NULL,
    PRIMARY KEY (CFOLDER, CEDTYPE)
);

-- UF_REQ.EDTypeList (folder): the ED types of the folder (of every folder for NULL). A collection
-- in the bank's database; in the stand-in a JSON array, which the data layer reads as the rows of
-- TABLE (...) (Column_Value). It is in the package UF_REQ of rtgs_ci.sql (one package, one file).
