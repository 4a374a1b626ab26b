-- Stand-in schema: the directory of standard document bases (package ru.dorrara.fxpdoc.bases).
-- Tables carry the ROWID that entities use as their id, filled by the database.

CREATE TABLE IF NOT EXISTS BSE_T (
    CTYPE        VARCHAR2(1)   NOT NULL PRIMARY KEY,
    CDESCRIPTION VARCHAR2(250)
);

CREATE TABLE IF NOT EXISTS BSE (
    ROWID    VARCHAR2(36)  DEFAULT (UUID()) NOT NULL PRIMARY KEY,
    CBSETYPE VARCHAR2(1)   NOT NULL,
    CBSEBASE VARCHAR2(256) NOT NULL
);

-- Reference rows: the base types the form lists before anything can be typed.
INSERT IGNORE INTO BSE_T (CTYPE, CDESCRIPTION) VALUES
    ('1', 'Основания платежа'),
    ('2', 'Основания списания с картотеки'),
    ('3', 'Основания возврата документа');
