-- Stand-in schema for "Просмотр аудита" (PAuActionMain) (package ru.dorrara.fxpdoc.auview): what
-- its first form reads when it opens: ViewAuActionController (through ActionAuDataView), audit
-- actions PAuAction and their data PVAuData. Tables carry the columns of the entities' @Column
-- lists and of the given SQL. Re-runnable.

-- V_AU_ACTION (PAuAction) - audited actions
CREATE TABLE IF NOT EXISTS V_AU_ACTION (
    IACTION_ID           NUMBER(12),
    DAUDDATE             DATE,
    CAUDOPERATION        VARCHAR2(1),
    CAUDUSER             VARCHAR2(32),
    CAUDMACHINE          VARCHAR2(64),
    CAUDPROGRAM          VARCHAR2(64),
    IAUDSESSION          NUMBER(38),
    CAUDIP_ADDRESS       VARCHAR2(30),
    CAUDMODULE           VARCHAR2(2000),
    CAUDACTION           VARCHAR2(2000),
    CTABLE               VARCHAR2(64),
    RROWID               VARCHAR2(2000),
    ID_NUM               VARCHAR2(250),
    ID_ANUM              VARCHAR2(250)
);

-- V_AU_DATA (PVAuData) - old and new values of the fields of an action (IACTION_ID)
CREATE TABLE IF NOT EXISTS V_AU_DATA (
    IACTION_ID           NUMBER(38),
    CFIELD               VARCHAR2(40),
    CNEWDATA             VARCHAR2(2000),
    COLDDATA             VARCHAR2(2000)
);

-- V_AU_ACTION_DATA (PVAuActionData, PTableColumns): each field's change with its action (the column
-- history tab); CFIELD_SRC where the values are kept: CLOB/BLOB for LOB fields, else DATA
CREATE OR REPLACE VIEW V_AU_ACTION_DATA AS
    SELECT d.IACTION_ID, d.CFIELD, d.CNEWDATA, d.COLDDATA,
           CASE WHEN '(CLOB)' IN (d.COLDDATA, d.CNEWDATA) THEN 'CLOB' WHEN '(BLOB)' IN (d.COLDDATA, d.CNEWDATA) THEN 'BLOB' ELSE 'DATA' END AS CFIELD_SRC,
           a.DAUDDATE, a.CAUDUSER, a.CTABLE, a.CAUDMACHINE, a.CAUDPROGRAM, a.CAUDOPERATION, a.RROWID, a.CAUDACTION, a.CAUDMODULE,
           a.IAUDSESSION, a.CAUDIP_ADDRESS, a.ID_NUM, a.ID_ANUM
      FROM V_AU_DATA d JOIN V_AU_ACTION a ON a.IACTION_ID = d.IACTION_ID;

-- AU_CLOB_DATA, AU_BLOB_DATA: the old values of the LOB fields of an audited action (the audit's
-- data shows them as "(CLOB)"/"(BLOB)")
CREATE TABLE IF NOT EXISTS AU_CLOB_DATA (
    IACTION_ID NUMBER(12) NOT NULL,
    CFIELD     VARCHAR2(40) NOT NULL,
    COLDDATA   CLOB,
    PRIMARY KEY (IACTION_ID, CFIELD)
);

CREATE TABLE IF NOT EXISTS AU_BLOB_DATA (
    IACTION_ID NUMBER(12) NOT NULL,
    CFIELD     VARCHAR2(40) NOT NULL,
    BOLDDATA   BLOB,
    PRIMARY KEY (IACTION_ID, CFIELD)
);

-- USER_TAB_COLUMNS, USER_CONSTRAINTS, USER_CONS_COLUMNS: Oracle's dictionary of the user's
-- tables (the audited record as it stands now, ViewTableRecordController), read from the stand-in
-- database's own, the names in upper case and the types by Oracle's names
CREATE OR REPLACE VIEW USER_TAB_COLUMNS AS
    SELECT UPPER (TABLE_NAME) AS TABLE_NAME, UPPER (COLUMN_NAME) AS COLUMN_NAME, ORDINAL_POSITION AS COLUMN_ID,
           CASE WHEN DATA_TYPE LIKE '%blob' THEN 'BLOB' WHEN DATA_TYPE LIKE '%text' THEN 'CLOB' WHEN DATA_TYPE IN ('date', 'datetime', 'timestamp') THEN 'DATE'
                WHEN DATA_TYPE = 'varchar' THEN 'VARCHAR2' WHEN DATA_TYPE = 'char' THEN 'CHAR' ELSE 'NUMBER' END AS DATA_TYPE
      FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE ();

CREATE OR REPLACE VIEW USER_CONSTRAINTS AS
    SELECT UPPER (TABLE_NAME) AS TABLE_NAME, CONSTRAINT_NAME, CASE CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' WHEN 'FOREIGN KEY' THEN 'R' ELSE 'C' END AS CONSTRAINT_TYPE
      FROM information_schema.TABLE_CONSTRAINTS WHERE CONSTRAINT_SCHEMA = DATABASE ();

CREATE OR REPLACE VIEW USER_CONS_COLUMNS AS
    SELECT CONSTRAINT_NAME, UPPER (TABLE_NAME) AS TABLE_NAME, UPPER (COLUMN_NAME) AS COLUMN_NAME, ORDINAL_POSITION AS POSITION
      FROM information_schema.KEY_COLUMN_USAGE WHERE CONSTRAINT_SCHEMA = DATABASE ();

DELIMITER $$

-- Get_Col_Comment: the comment of a table's column (its tooltip in the audited record), from
-- ALL_COL_COMMENTS (operlist.sql)
CREATE OR REPLACE FUNCTION Get_Col_Comment (pTable VARCHAR2, pColumn VARCHAR2) RETURN VARCHAR2 AS
    s VARCHAR2(2000);
BEGIN
    SELECT MAX (COMMENTS) INTO s FROM ALL_COL_COMMENTS
     WHERE OWNER = UPPER (DATABASE ()) AND TABLE_NAME = UPPER (pTable) AND COLUMN_NAME = UPPER (pColumn);
    RETURN s;
END;
$$

-- AUP_UTIL: keeping the audit (plsql/ViewAuActionController.xml).
CREATE OR REPLACE PACKAGE AUP_UTIL AS
    PROCEDURE DeleteAudit (pDate DATE);
END;
$$

CREATE OR REPLACE PACKAGE BODY AUP_UTIL AS
    -- Removes the audited actions made before pDate with their data; the audit of the current
    -- operating day and later is kept, so a date after it is refused (ok 1).
    PROCEDURE DeleteAudit (pDate DATE) AS
        vCnt INT;
    BEGIN
        IF pDate IS NULL OR pDate > UTIL."Current_Date" () THEN
            SELECT 1 AS ok, CONCAT ('Удалять аудит можно только до текущего операционного дня ', DATE_FORMAT (UTIL."Current_Date" (), '%d.%m.%Y')) AS msg FROM DUAL;
        ELSE
            DELETE FROM V_AU_DATA WHERE IACTION_ID IN (SELECT IACTION_ID FROM V_AU_ACTION WHERE DAUDDATE < pDate);
            DELETE FROM AU_CLOB_DATA WHERE IACTION_ID IN (SELECT IACTION_ID FROM V_AU_ACTION WHERE DAUDDATE < pDate);
            DELETE FROM AU_BLOB_DATA WHERE IACTION_ID IN (SELECT IACTION_ID FROM V_AU_ACTION WHERE DAUDDATE < pDate);
            DELETE FROM V_AU_ACTION WHERE DAUDDATE < pDate;
            vCnt := ROW_COUNT ();
            COMMIT;
            SELECT 0 AS ok, CONCAT ('Удалено записей аудита: ', vCnt) AS msg FROM DUAL;
        END IF;
    END;
END;
$$

DELIMITER ;
