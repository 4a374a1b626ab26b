-- Stand-in schema for "Комиссии" (PCommsMain.showViewComms) (package ru.dorrara.fxpdoc.edit_com):
-- what its first form reads when it opens: ViewCommsController, the commissions PComms calculated
-- for the session (and USERENV of its where predicate). Tables carry the columns of the entities'
-- @Column lists and of the given SQL. Re-runnable.

-- TAR_CALC_COMMS (PComms) - commissions calculated per session (CSESSIONID)
CREATE TABLE IF NOT EXISTS TAR_CALC_COMMS (
    CSESSIONID           VARCHAR2(30),
    SCALEID              NUMBER(38),
    IRECNUM              NUMBER(38),
    ITOP                 NUMBER(3),
    ISOP                 NUMBER(3),
    CCOMMACC             VARCHAR2(25),
    CCOMMCUR             VARCHAR2(3),
    MCOMMSUMM            NUMBER(20,2),
    MEQSUMM              NUMBER(20,2),
    MPROFITSUMM          NUMBER(20,2),
    CPROFITACC           VARCHAR2(25),
    CPROFITCUR           VARCHAR2(3),
    CVYCHET              VARCHAR2(1),
    CPURP                VARCHAR2(1024),
    CVO                  VARCHAR2(2),
    CTERMS               VARCHAR2(1024),
    ICOCODE              NUMBER(3),
    IBATNUM              NUMBER(4),
    MSOURCESUMM          NUMBER(20,2),
    CIGNOREREDBALANCE    VARCHAR2(1),
    CIGNOREACCACCESS     VARCHAR2(1),
    CCHECKHOLDSUM        VARCHAR2(1),
    CCALCCREDIT          VARCHAR2(1),
    CIGNOREOVERDOG       VARCHAR2(1),
    IPRIORITY            NUMBER(1),
    CCHECKCARD           VARCHAR2(1),
    CDPONOVERDOG         VARCHAR2(1),
    CDEFICITMANY         VARCHAR2(1),
    CDEFICITMANYFULL     VARCHAR2(1),
    CSEQUENCE            VARCHAR2(30),
    CINDEPENDENT         VARCHAR2(1),
    IPARENTNUM           NUMBER(38),
    IPARENTANUM          NUMBER(38)
);

DELIMITER $$

-- USERENV (parameter): the session's context value; 'SessionID' (the form's where predicate
-- "cSessionID = TO_CHAR (USERENV ('SessionID'))") names the connection (CONNECTION_ID (), as
-- TaskContext.getSessionID gives it). The stand-in's TO_CHAR takes only dates and date texts (a
-- number is refused, another text gives NULL), so the id is given as the text of the moment that
-- many seconds after 1970-01-01 00:00:00, which TO_CHAR gives back unchanged: session 103 is
-- '1970-01-01 00:01:43', and the session's rows carry that text in CSESSIONID. Other parameters
-- are not asked for by the code: NULL.
CREATE OR REPLACE FUNCTION USERENV (pParam VARCHAR2) RETURN VARCHAR2 AS
BEGIN
    IF UPPER (pParam) IN ('SESSIONID', 'SID') THEN
        RETURN DATE_FORMAT (TIMESTAMP '1970-01-01 00:00:00' + INTERVAL CONNECTION_ID () SECOND, '%Y-%m-%d %H:%i:%s');
    END IF;
    RETURN NULL;
END;
$$

DELIMITER ;

DELIMITER $$

-- COMMS: the commissions calculated for the session's document (TAR_CALC_COMMS rows of the
-- session), as the commission form (blocks init and onOK of ViewCommsController) reviews them.
CREATE OR REPLACE PACKAGE COMMS AS
    PROCEDURE Init_Edit;
    PROCEDURE Check_Edit;
END;
$$
CREATE OR REPLACE PACKAGE BODY COMMS AS
    -- The number of the session's calculated commissions (comms_count) and their sum in the
    -- commission currencies' equivalent (comms_eqsum) when the form opens.
    PROCEDURE Init_Edit AS
    BEGIN
        SELECT COUNT(*) AS comms_count, SUM (MEQSUMM) AS comms_eqsum
          FROM TAR_CALC_COMMS WHERE CSESSIONID = TO_CHAR (USERENV ('SessionID'));
    END;

    -- The session's commissions as confirmed: ok = 0 when every line has its commission account,
    -- currency and a sum that is not negative; else ok = 1 and em names the first line that has not.
    PROCEDURE Check_Edit AS
        vAcc  VARCHAR2(25);
        vNum  NUMBER(38);
    BEGIN
        SELECT MIN (IRECNUM) INTO vNum FROM TAR_CALC_COMMS
         WHERE CSESSIONID = TO_CHAR (USERENV ('SessionID'))
           AND (CCOMMACC IS NULL OR CCOMMCUR IS NULL OR MCOMMSUMM IS NULL OR MCOMMSUMM < 0);
        IF vNum IS NULL THEN
            SELECT 0 AS ok, NULL AS em FROM DUAL;
        ELSE
            SELECT MAX (CCOMMACC) INTO vAcc FROM TAR_CALC_COMMS
             WHERE CSESSIONID = TO_CHAR (USERENV ('SessionID')) AND IRECNUM = vNum;
            SELECT 1 AS ok, CONCAT ('Комиссия № ', vNum, NVL2 (vAcc, CONCAT (' по счету ', vAcc), ''),
                                    ': не указаны счет, валюта или сумма (или сумма отрицательна)') AS em FROM DUAL;
        END IF;
    END;
END;
$$

DELIMITER ;
