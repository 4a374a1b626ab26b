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
-- the row's ROWID: the print of the marked list (ApReport 221001) copies the marks into MRK by it
ALTER TABLE UF_MAIL ADD COLUMN IF NOT EXISTS ROWID VARCHAR2(36) NOT NULL DEFAULT UUID();

-- V_UF_XMAIL (PVUfXMail): the UFEBS mail; a plain view over UF_MAIL. CORIGINALUNIQNUM: the number
-- (EDNo) of the ED the mail is about, its original ED's or else the one it refers to (an ED243/ED244
-- request's), which operlist's «Запросы УФЭБС» matches (PShowUfMaillist.createWhereFromOriginalUniqNum)
CREATE OR REPLACE VIEW V_UF_XMAIL AS
    SELECT ID, IDSMR, CEDTYPE, CMAILTYPE, IEDNO, DEDDATE, IEDAUTHOR, CMAILDRAFT, ID_PACKET,
           ORIG_EDNO AS "OORIGINALEDREFID.EDNO", ORIG_EDDATE AS "OORIGINALEDREFID.EDDATE", ORIG_EDAUTHOR AS "OORIGINALEDREFID.EDAUTHOR",
           INIT_EDNO AS "OINITIALEDREFID.EDNO", INIT_EDDATE AS "OINITIALEDREFID.EDDATE", INIT_EDAUTHOR AS "OINITIALEDREFID.EDAUTHOR",
           REF_EDNO AS "OREFEDREFID.EDNO", REF_EDDATE AS "OREFEDREFID.EDDATE", REF_EDAUTHOR AS "OREFEDREFID.EDAUTHOR",
           CAST (COALESCE (ORIG_EDNO, REF_EDNO) AS CHAR) AS CORIGINALUNIQNUM
      FROM UF_MAIL;

-- The unique numbers of the documents of a register (EDNo/EDDate/EDAuthor/TransactionID) that a
-- mail concerns; a mail with none concerns every document its original ED carries
CREATE TABLE IF NOT EXISTS UF_MAIL_REESTRINFO (
    ID_MAIL    NUMBER(38)   NOT NULL,
    CUNIQUENUM VARCHAR2(100) NOT NULL
);

-- UF_MAIL_PRE_CHECK (PUfMailPreCheck): the UFEBS messages put into a control group, when and by
-- whom they were checked, the controller's message and reason
CREATE TABLE IF NOT EXISTS UF_MAIL_PRE_CHECK (
    IDMAIL     NUMBER(38) NOT NULL,
    IDGROUP    NUMBER(38) NOT NULL,
    DTCHECK    DATE,
    CINSPECTOR VARCHAR2(30),
    CMESSAGE   VARCHAR2(2000),
    CREASON    VARCHAR2(2000),
    PRIMARY KEY (IDMAIL, IDGROUP)
);

-- V_UF_MPC (PVUfMpc) - UFEBS messages under preliminary control: the mail (UF_MAIL) put into a
-- group (UF_MAIL_PRE_CHECK), with the requisites of the original, the initial and the referred ED
DROP TABLE IF EXISTS V_UF_MPC;
CREATE OR REPLACE VIEW V_UF_MPC AS
    SELECT p.DTCHECK, m.ID, m.IDSMR, m.CEDTYPE, m.CMAILTYPE, m.IEDNO, m.DEDDATE, m.IEDAUTHOR, m.CMAILDRAFT, m.ID_PACKET, p.IDGROUP,
           m.ORIG_EDNO AS "OORIGINALEDREFID.EDNO", m.ORIG_EDDATE AS "OORIGINALEDREFID.EDDATE", m.ORIG_EDAUTHOR AS "OORIGINALEDREFID.EDAUTHOR",
           m.INIT_EDNO AS "OINITIALEDREFID.EDNO", m.INIT_EDDATE AS "OINITIALEDREFID.EDDATE", m.INIT_EDAUTHOR AS "OINITIALEDREFID.EDAUTHOR",
           m.REF_EDNO AS "OREFEDREFID.EDNO", m.REF_EDDATE AS "OREFEDREFID.EDDATE", m.REF_EDAUTHOR AS "OREFEDREFID.EDAUTHOR"
      FROM UF_MAIL m JOIN UF_MAIL_PRE_CHECK p ON p.IDMAIL = m.ID;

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
    PROCEDURE Set_Message (pIDMail NUMBER, pGroup NUMBER, pMessage VARCHAR2);
    PROCEDURE Set_Check (pIDMail NUMBER, pMarker NUMBER, pGroup NUMBER, pCheck VARCHAR2, pText VARCHAR2);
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

    -- Keeps the user's HIDE_CHECKED setting and drops the rows ticked under the form's marker (the
    -- form is closing: both are committed).
    PROCEDURE Post_View (pHideChecked VARCHAR2, pMarkerID NUMBER) AS
    BEGIN
        PREF.Set_Preference ('UF_PRECHECK.HIDE_CHECKED', pHideChecked);
        DELETE FROM MRK_ID WHERE IDMarker = pMarkerID;
        COMMIT;
    END;

    -- The controller's message on a message of the group, with the session's user (ok 0); ok 1
    -- and Error where the message is not in the group.
    PROCEDURE Set_Message (pIDMail NUMBER, pGroup NUMBER, pMessage VARCHAR2) AS
        n INT;
    BEGIN
        UPDATE UF_MAIL_PRE_CHECK SET CMESSAGE = pMessage, CINSPECTOR = UTIL.User_Name () WHERE IDMAIL = pIDMail AND IDGROUP = pGroup;
        n := ROW_COUNT ();
        COMMIT;
        SELECT CASE WHEN n > 0 THEN 0 ELSE 1 END AS ok, CASE WHEN n = 0 THEN 'Сообщение не входит в группу контроля' END AS Error FROM DUAL;
    END;

    -- Checks (pCheck 'Y': checked now by the session's user, the text kept as the message) or
    -- unchecks (pCheck 'N': waits again, the text kept as the reason) the messages of the group
    -- not yet in that state: the one given (pIDMail; ok 0, or 1 and Error where there is none),
    -- else the marked ones under pMarker (ok the number of them, PrintMarkerID a new marker of them;
    -- those checked are unmarked).
    PROCEDURE Set_Check (pIDMail NUMBER, pMarker NUMBER, pGroup NUMBER, pCheck VARCHAR2, pText VARCHAR2) AS
        vPrint BIGINT;
        n INT;
    BEGIN
        SELECT NEXTVAL (MRK_MARKER_SEQ) INTO vPrint FROM DUAL;
        INSERT INTO MRK_ID (IDMarker, IDRow)
            SELECT vPrint, p.IDMAIL FROM UF_MAIL_PRE_CHECK p
             WHERE p.IDGROUP = pGroup AND (p.DTCHECK IS NULL) = (pCheck = 'Y')
               AND (p.IDMAIL = pIDMail OR pIDMail IS NULL AND p.IDMAIL IN (SELECT m.IDRow FROM MRK_ID m WHERE m.IDMarker = pMarker));
        n := ROW_COUNT ();
        UPDATE UF_MAIL_PRE_CHECK p JOIN MRK_ID m ON m.IDRow = p.IDMAIL AND m.IDMarker = vPrint
           SET p.DTCHECK = CASE WHEN pCheck = 'Y' THEN SYSDATE END, p.CINSPECTOR = UTIL.User_Name (),
               p.CMESSAGE = CASE WHEN pCheck = 'Y' THEN NVL (pText, p.CMESSAGE) ELSE p.CMESSAGE END,
               p.CREASON = CASE WHEN pCheck = 'N' THEN pText ELSE p.CREASON END
         WHERE p.IDGROUP = pGroup;
        IF pCheck = 'Y' THEN
            MRK_UTIL.Unmark_Done (pMarker, vPrint);
        END IF;
        IF pIDMail IS NOT NULL THEN
            DELETE FROM MRK_ID WHERE IDMarker = vPrint;
        END IF;
        COMMIT;
        IF pIDMail IS NOT NULL THEN
            SELECT CASE WHEN n > 0 THEN 0 ELSE 1 END AS ok,
                   CASE WHEN n = 0 THEN CASE WHEN pCheck = 'Y' THEN 'Сообщение уже проверено или не входит в группу' ELSE 'Сообщение не проверено или не входит в группу' END END AS Error FROM DUAL;
        ELSE
            SELECT n AS ok, CASE WHEN n > 0 THEN vPrint END AS PrintMarkerID FROM DUAL;
        END IF;
    END;
END;
$$

DELIMITER ;

-- Reference rows: one control group for the stand-in's user
INSERT IGNORE INTO UF_CTL_GROUP (ID, CDESCRIPTION) VALUES (1, 'Предварительный контроль УФЭБС');
INSERT IGNORE INTO UF_CTL_GROUP_USR (ID_GROUP, CUSER) VALUES (1, 'XXI');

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

-- UF_MAIL_DEL_LOG: the mail deleted, why, by whom and from which process
CREATE TABLE IF NOT EXISTS UF_MAIL_DEL_LOG (
    ID       NUMBER(38) NOT NULL,
    CEDTYPE  VARCHAR2(10),
    IEDNO    NUMBER(9),
    DEDDATE  DATE,
    CDELARG  VARCHAR2(2000),
    CBOMPROC VARCHAR2(30),
    CUSER    VARCHAR2(30),
    DDEL     DATE
);

DELIMITER $$

-- UF_MAIL_DEL: deleting UFEBS mail (plsql/TableViewUfMailDeleteActionHelper.xml). A mail that is
-- not a draft and was sent (outgoing with a packet) is kept.
CREATE OR REPLACE PACKAGE UF_MAIL_DEL AS
    PROCEDURE Delete_Mail (pId NUMBER, pDelArg VARCHAR2, pBomProc VARCHAR2);
    PROCEDURE Delete_Marked (pMarker NUMBER, pDelArg VARCHAR2, pBomProc VARCHAR2);
END;
$$

CREATE OR REPLACE PACKAGE BODY UF_MAIL_DEL AS
    -- The mail deleted and kept in the log with the reason (ok 0); a sent one is refused (ok 1).
    PROCEDURE Delete_Mail (pId NUMBER, pDelArg VARCHAR2, pBomProc VARCHAR2) AS
        n INT;
    BEGIN
        SELECT COUNT(*) INTO n FROM UF_MAIL WHERE ID = pId AND NOT (CMAILTYPE = 'O' AND ID_PACKET IS NOT NULL AND NVL (CMAILDRAFT, '0') <> '1');
        IF n = 0 THEN
            SELECT 1 AS ok, 'Отправленное сообщение удалить нельзя' AS Error FROM DUAL;
        ELSE
            INSERT INTO UF_MAIL_DEL_LOG (ID, CEDTYPE, IEDNO, DEDDATE, CDELARG, CBOMPROC, CUSER, DDEL)
                SELECT ID, CEDTYPE, IEDNO, DEDDATE, pDelArg, pBomProc, UTIL.User_Name (), SYSDATE FROM UF_MAIL WHERE ID = pId;
            DELETE FROM UF_MAIL_DOC WHERE ID_MAIL = pId;
            DELETE FROM UF_MAIL WHERE ID = pId;
            COMMIT;
            SELECT 0 AS ok, NULL AS Error FROM DUAL;
        END IF;
    END;

    -- The marked mail (MRK_ID) deleted and unmarked, but what was sent; ok the number deleted.
    PROCEDURE Delete_Marked (pMarker NUMBER, pDelArg VARCHAR2, pBomProc VARCHAR2) AS
        vCnt INT;
    BEGIN
        INSERT INTO UF_MAIL_DEL_LOG (ID, CEDTYPE, IEDNO, DEDDATE, CDELARG, CBOMPROC, CUSER, DDEL)
            SELECT ID, CEDTYPE, IEDNO, DEDDATE, pDelArg, pBomProc, UTIL.User_Name (), SYSDATE FROM UF_MAIL
             WHERE ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker)
               AND NOT (CMAILTYPE = 'O' AND ID_PACKET IS NOT NULL AND NVL (CMAILDRAFT, '0') <> '1');
        vCnt := ROW_COUNT ();
        DELETE FROM UF_MAIL_DOC WHERE ID_MAIL IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker)
               AND ID_MAIL NOT IN (SELECT ID FROM UF_MAIL WHERE CMAILTYPE = 'O' AND ID_PACKET IS NOT NULL AND NVL (CMAILDRAFT, '0') <> '1');
        DELETE FROM UF_MAIL WHERE ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = pMarker)
               AND NOT (CMAILTYPE = 'O' AND ID_PACKET IS NOT NULL AND NVL (CMAILDRAFT, '0') <> '1');
        DELETE FROM MRK_ID WHERE IDMarker = pMarker AND IDRow NOT IN (SELECT ID FROM UF_MAIL);
        COMMIT;
        SELECT vCnt AS ok FROM DUAL;
    END;
END;
$$

DELIMITER ;
