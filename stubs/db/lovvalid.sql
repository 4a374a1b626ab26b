-- Currency directory read by the currency choice list (ru.dorrara.fx.form.lov.PCur).
CREATE TABLE IF NOT EXISTS CUR (
    CCURISO  VARCHAR(3)   NOT NULL PRIMARY KEY,
    CCURNAME VARCHAR(100)
);
INSERT IGNORE INTO CUR (CCURISO, CCURNAME) VALUES
    ('RUR', 'Российский рубль'),
    ('USD', 'Доллар США'),
    ('EUR', 'Евро'),
    ('CNY', 'Китайский юань');
