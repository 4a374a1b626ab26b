-- Stand-in objects of the actions framework (ru.dorrara.bicomp.action, .forms_ac). Re-runnable.

-- The session's branch context. Set_IDSmr makes one branch current (and the session's list of
-- branches that one); Set_IDSmrList sets the list (ids comma-separated) and makes its first one
-- current. Kept in package variables, so per session as in the bank's database.
DELIMITER $$

CREATE OR REPLACE PACKAGE XXI_CONTEXT AS
    PROCEDURE Set_IDSmr(IDSmr VARCHAR2);
    FUNCTION Get_IDSmr RETURN VARCHAR2;
    PROCEDURE Set_IDSmrList(IDSmrList VARCHAR2);
    FUNCTION Get_IDSmrList RETURN VARCHAR2;
END;
$$

CREATE OR REPLACE PACKAGE BODY XXI_CONTEXT AS
    vIDSmr     VARCHAR2(30);
    vIDSmrList VARCHAR2(4000);

    PROCEDURE Set_IDSmr(IDSmr VARCHAR2) AS
    BEGIN
        vIDSmr := IDSmr;
        vIDSmrList := IDSmr;
    END;

    FUNCTION Get_IDSmr RETURN VARCHAR2 AS
    BEGIN
        RETURN vIDSmr;
    END;

    PROCEDURE Set_IDSmrList(IDSmrList VARCHAR2) AS
    BEGIN
        vIDSmrList := IDSmrList;
        vIDSmr := SUBSTRING_INDEX(IDSmrList, ',', 1);
    END;

    FUNCTION Get_IDSmrList RETURN VARCHAR2 AS
    BEGIN
        RETURN vIDSmrList;
    END;
END;
$$

-- The branch a new row of the register, the card files, the deferred payments, the summary
-- documents or the mass payments belongs to where it names none: the session's, else the user's first.
CREATE OR REPLACE FUNCTION Session_IDSmr RETURN VARCHAR2 AS
    v VARCHAR2(30) := XXI_CONTEXT.Get_IDSmr ();
BEGIN
    IF v IS NULL THEN
        SELECT MIN (IDSMR) INTO v FROM USR_SMR WHERE CUSER = UTIL.User_Name ();
    END IF;
    RETURN v;
END;
$$

DELIMITER ;

-- SMR: the session's branch as the given SQL reads it, one row (Session_IDSmr: the branch chosen,
-- else the user's first); V_SMR and the change of branch list them all (SMR_T, biutil.sql).
CREATE OR REPLACE VIEW SMR AS SELECT * FROM SMR_T WHERE IDSMR = Session_IDSmr ();

-- The rules of the checks of form items (CheckInValid): per check and item, whether a value is
-- required, a regular expression its text must match, and the message when not. Kept by the bank;
-- no rows ship with the schema.
CREATE TABLE IF NOT EXISTS FORMS_AC_CHECK (
    CCHECK    VARCHAR2(60)   NOT NULL,
    CITEM     VARCHAR2(60)   NOT NULL,
    NORD      NUMBER(5)      DEFAULT 0 NOT NULL,
    CREQUIRED CHAR(1)        DEFAULT 'N' NOT NULL,
    CPATTERN  VARCHAR2(200),
    CMESSAGE  VARCHAR2(400)  NOT NULL,
    PRIMARY KEY (CCHECK, CITEM)
);

-- For given SQL that reads the package's variable without parentheses (settlbnk: IDSmr MEMBER OF
-- XXI_CONTEXT.IDSmrList; NamedSQL turns MEMBER OF into IN the elements of a JSON array): the
-- session's branch list as a JSON array; before one is set, the branches the user may work in.
CREATE OR REPLACE VIEW XXI_CONTEXT AS
    SELECT CASE WHEN XXI_CONTEXT.Get_IDSmrList () IS NULL
                THEN (SELECT JSON_ARRAYAGG (IDSMR) FROM V_SMR)
                ELSE CONCAT ('["', REPLACE (XXI_CONTEXT.Get_IDSmrList (), ',', '","'), '"]') END AS IDSmrList
    FROM DUAL;
