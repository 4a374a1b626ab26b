-- Stand-in schema for "Разбор документов по корсчетам" and "Загрузка документов по основному
-- корсчету" (PBnkMain) (package ru.dorrara.fxpdoc.settleca): what its first forms read when they
-- open: ViewBnkController (through ActionShowSettleca: rows of PBnk, PXBnk or PBnkTrn, and the
-- current portion PBnkCurrent, named query over POT and BNK); EditConvertAbsController reads only
-- preferences. Tables carry the columns of the entities' @Column lists and of the given SQL.
-- Re-runnable.

-- XBNK (PXBnk) - documents of the correspondent accounts
CREATE TABLE IF NOT EXISTS XBNK (
    IBNKTYPE             NUMBER(3),
    IBNKDOCNUM           NUMBER(7),
    CBNKACCO             VARCHAR2(35),
    CBNKACCA             VARCHAR2(35),
    MBNKSUM              NUMBER(20,2),
    MBNKSUMREST          NUMBER(20,2),
    CBNKCUR              VARCHAR2(3),
    CBNKMFOA             VARCHAR2(9),
    IBNKSBCODEA          VARCHAR2(10),
    CBNKCORACCA          VARCHAR2(25),
    CBNKVO               VARCHAR2(2),
    IBNKPRIORITY         NUMBER(1),
    IBNKINNO             VARCHAR2(12),
    CBNKKPPO             VARCHAR2(9),
    CBNKNAMEO            VARCHAR2(300),
    IBNKINNA             VARCHAR2(12),
    CBNKKPPA             VARCHAR2(9),
    CBNKNAMEA            VARCHAR2(300),
    DBNKDOC              DATE,
    DBNKVAL              DATE,
    CBNKPURP             VARCHAR2(1024),
    IBNKID               NUMBER(12),
    DBNKLOAD             DATE,
    DBNKREG              DATE,
    CBNKPROC_RESULT      VARCHAR2(1),
    CBNKDC               VARCHAR2(1),
    IBNKPORTIONID        NUMBER(38),
    CBNKACCO_CH          VARCHAR2(1),
    CACCCUSBAN           VARCHAR2(1),
    CACCIDEDIT           VARCHAR2(30),
    CBNKORIGINALACCO     VARCHAR2(35),
    IACCOTD              VARCHAR2(30),
    CBNKDWAY             VARCHAR2(1),
    CBNKUNIQUENUM        VARCHAR2(30)
);

-- V_XBNK_NEW (PBnk), V_XBNK_TRN (PBnkTrn): the same documents; plain views over XBNK
CREATE OR REPLACE VIEW V_XBNK_NEW AS
    SELECT IBNKTYPE, IBNKDOCNUM, CBNKACCO, CBNKACCA, MBNKSUM, MBNKSUMREST, CBNKCUR, CBNKMFOA, IBNKSBCODEA, CBNKCORACCA, CBNKVO, IBNKPRIORITY, IBNKINNO, CBNKKPPO, CBNKNAMEO, IBNKINNA, CBNKKPPA, CBNKNAMEA, DBNKDOC, DBNKVAL, CBNKPURP, IBNKID, DBNKLOAD, DBNKREG, CBNKPROC_RESULT, CBNKDC, IBNKPORTIONID, CBNKACCO_CH, CACCCUSBAN, CACCIDEDIT, CBNKORIGINALACCO, IACCOTD, CBNKDWAY, CBNKUNIQUENUM
      FROM XBNK;
CREATE OR REPLACE VIEW V_XBNK_TRN AS
    SELECT CBNKDWAY, IBNKTYPE, IBNKDOCNUM, CBNKACCO, CBNKACCA, MBNKSUM, MBNKSUMREST, CBNKCUR, CBNKMFOA, IBNKSBCODEA, CBNKCORACCA, CBNKVO, IBNKPRIORITY, IBNKINNO, CBNKKPPO, CBNKNAMEO, IBNKINNA, CBNKKPPA, CBNKNAMEA, DBNKDOC, DBNKVAL, CBNKPURP, IBNKID, DBNKLOAD, DBNKREG, CBNKPROC_RESULT, CBNKDC, IBNKPORTIONID, CBNKACCO_CH, CACCCUSBAN, CACCIDEDIT, CBNKORIGINALACCO, IACCOTD, CBNKUNIQUENUM
      FROM XBNK;

-- POT: portions of documents of a correspondent account, BNK: their documents (named query of PBnkCurrent)
CREATE TABLE IF NOT EXISTS POT (
    IPOTID       NUMBER(38)   NOT NULL PRIMARY KEY,
    IDSMR        VARCHAR2(3),
    CPOTCORACC   VARCHAR2(25),
    CPOTCUR      VARCHAR2(3),
    DPOTDEBARKAT DATE,
    IPOTPORTION  NUMBER(6)
);
CREATE TABLE IF NOT EXISTS BNK (
    IBNKID          NUMBER(12)   NOT NULL PRIMARY KEY,
    IBNKPORTIONID   NUMBER(38),
    CBNKDC          VARCHAR2(1),
    CBNKSTATE2      VARCHAR2(1),
    IBNKTYPE        NUMBER(3),
    CBNKUNIQUENUM   VARCHAR2(30),
    IBNKDOCNUM      NUMBER(7),
    DBNKDOC         DATE,
    MBNKSUM         NUMBER(20,2),
    CBNKACC904      VARCHAR2(30),
    DBNKTRANSFER904 DATE
);

-- SETTLE_ABS_LOADER: how the statement files of a correspondent account are loaded
-- (EditConvertAbsController): the pre-processing program, the folder, whether the whole folder is
-- taken and whether each file is confirmed. Kept by the bank; no rows ship with the schema.
CREATE TABLE IF NOT EXISTS SETTLE_ABS_LOADER (
    CCORACC       VARCHAR2(25)   NOT NULL,
    CCORCUR       VARCHAR2(3)    NOT NULL,
    CPREINPROCESS VARCHAR2(2000),
    CFILEPATH     VARCHAR2(2000),
    CALLFILES     VARCHAR2(1),
    CCONFIRMFILE  VARCHAR2(1),
    PRIMARY KEY (CCORACC, CCORCUR)
);

DELIMITER $$

CREATE OR REPLACE PACKAGE SETTLE_CORACC AS
    PROCEDURE Close_Resources (pMarker NUMBER, pCorrOrCli VARCHAR2);
    PROCEDURE Init_ConvertAbs (pCorAcc VARCHAR2, pCorCur VARCHAR2);
    PROCEDURE Save_ConvertAbs (pCorAcc VARCHAR2, pCorCur VARCHAR2, pFilePath VARCHAR2, pAllFiles VARCHAR2, pConfirmFile VARCHAR2);
END;
$$

CREATE OR REPLACE PACKAGE BODY SETTLE_CORACC AS
    -- When the settlement form closes: its marks are released and the user's choice of whose
    -- requisites are shown (CORR/CLIENT) is kept for the next time.
    PROCEDURE Close_Resources (pMarker NUMBER, pCorrOrCli VARCHAR2) AS
    BEGIN
        IF pMarker IS NOT NULL THEN
            MRK_UTIL.Clear_Marks (pMarker, NULL);
        END IF;
        IF pCorrOrCli IS NOT NULL THEN
            PREF.Set_Preference ('SETTLECA.PROCESS_SETTINGS.CORR_OR_CLI', pCorrOrCli);
        END IF;
    END;

    -- The loading settings of the account (none where the account has no loader).
    PROCEDURE Init_ConvertAbs (pCorAcc VARCHAR2, pCorCur VARCHAR2) AS
    BEGIN
        SELECT CPREINPROCESS AS PreInProcess, CFILEPATH AS FilePath, NVL (CALLFILES, 'N') AS AllFiles,
               NVL (CCONFIRMFILE, 'N') AS ConfirmFile
        FROM SETTLE_ABS_LOADER WHERE CCORACC = pCorAcc AND CCORCUR = pCorCur;
    END;

    -- The folder and the choices the user made are kept for the account's next load.
    PROCEDURE Save_ConvertAbs (pCorAcc VARCHAR2, pCorCur VARCHAR2, pFilePath VARCHAR2, pAllFiles VARCHAR2, pConfirmFile VARCHAR2) AS
    BEGIN
        UPDATE SETTLE_ABS_LOADER SET CFILEPATH = pFilePath, CALLFILES = pAllFiles, CCONFIRMFILE = pConfirmFile
        WHERE CCORACC = pCorAcc AND CCORCUR = pCorCur;
    END;
END;
$$

DELIMITER ;
