-- Stand-in objects of the form framework (ru.dorrara.fx.*), owner: forms.
-- Re-runnable.

-- The global properties a program reads by name (BaseApp.getProperties(PropertiesTypeEnum.DB_GLOBAL)),
-- e.g. DNV.ROUTING.<account>. The stand-in's own table; no rows ship with it.
CREATE TABLE IF NOT EXISTS APP_GLOBAL_PROPERTY (
    CNAME   VARCHAR2(200)  NOT NULL PRIMARY KEY,
    CVALUE  VARCHAR2(4000)
);
