-- Stand-in schema for "Внебалансовые ордера" (PVboMain) (package ru.dorrara.fxpdoc.nborder): what
-- its first form (EditVboController, registration and post-control) reads when it opens.
-- Re-runnable.

-- The kinds of operation the off-balance order form owns (PVboDataObject.OWNED_DOC_TYPES);
-- reference rows the form needs before anything can be typed (it refuses to open without one).
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (6, 'Внебалансовый ордер (тип 6)');
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (7, 'Внебалансовый ордер (тип 7)');
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (8, 'Внебалансовый ордер (тип 8)');
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (46, 'Внебалансовый ордер по ценностям (тип 46)');
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (47, 'Внебалансовый ордер по ценностям (тип 47)');
INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (48, 'Внебалансовый ордер по ценностям (тип 48)');
