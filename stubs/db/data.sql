-- Stand-in schema of the data layer (ru.dorrara.dataset, ru.dorrara.dataset.mark).
-- Marks: the rows a user ticks in a table, kept under a marker id so that the given SQL reads
-- them back (... IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = ...)). The data set
-- writes them (SQLDataSet.markRow / markAllRows / unMarkAllRows) by its row class's mark mode.

-- a marker id: taken by a data set at its first tick
CREATE SEQUENCE IF NOT EXISTS MRK_MARKER_SEQ START WITH 1 INCREMENT BY 1;

-- rows ticked by one numeric key (IIDMarkable)
CREATE TABLE IF NOT EXISTS MRK_ID (
    IDMarker BIGINT NOT NULL,
    IDRow    BIGINT NOT NULL,
    PRIMARY KEY (IDMarker, IDRow)
);

-- rows ticked by two numeric keys (IID2Markable)
CREATE TABLE IF NOT EXISTS MRK_ID2 (
    IDMarker BIGINT NOT NULL,
    IDRow    BIGINT NOT NULL,
    IDARow   BIGINT NOT NULL,
    PRIMARY KEY (IDMarker, IDRow, IDARow)
);

-- rows ticked by their ROWID (RowIDMarkable)
CREATE TABLE IF NOT EXISTS MRK (
    iMrkMarkerID BIGINT      NOT NULL,
    rMrkRowID    VARCHAR2(36) NOT NULL,
    PRIMARY KEY (iMrkMarkerID, rMrkRowID)
);

-- TO_DATE (text, format) with the Oracle format elements the framework writes
-- (SQLExpression.literal: 'DD.MM.YYYY HH24:MI:SS') and the usual date ones.
DELIMITER $$
CREATE OR REPLACE FUNCTION TO_DATE (pText VARCHAR2, pFormat VARCHAR2) RETURN DATE AS
    vFormat VARCHAR2(100) := UPPER (pFormat);
BEGIN
    vFormat := REPLACE (vFormat, 'HH24', '%H');
    vFormat := REPLACE (vFormat, 'MI', '%i');
    vFormat := REPLACE (vFormat, 'SS', '%s');
    vFormat := REPLACE (vFormat, 'YYYY', '%Y');
    vFormat := REPLACE (vFormat, 'MM', '%m');
    vFormat := REPLACE (vFormat, 'DD', '%d');
    RETURN STR_TO_DATE (pText, vFormat);
END;
$$
DELIMITER ;
