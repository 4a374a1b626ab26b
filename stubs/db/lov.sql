-- Stand-in schema: the choice lists of the payment forms (package ru.dorrara.fxpdoc.lov).

-- Exchange-rate categories (lov.PExRateCat): those used in conversion, heaviest first
CREATE TABLE IF NOT EXISTS EX_RATE_CAT (
    CAT_ID           NUMBER(10)    NOT NULL PRIMARY KEY,
    CNAME            VARCHAR2(200) NOT NULL,
    CUSEINCONVERSION VARCHAR2(1),
    NWEIGHT          NUMBER(10)
);
