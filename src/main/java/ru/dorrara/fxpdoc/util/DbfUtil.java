/*
 * Loads a DBF file into a database table that a PL/SQL lookup chooses from a prefix and the file's
 * field names. file2table opens the file through LoadHelper and asks for the table name. It then
 * builds one INSERT covering each DBF field plus optional extra columns and runs it once per
 * record on the task context's connection. createStatement must run before bind, because it fills
 * the extra values that bind reads. If no table matches, the error lists the prefix and each field
 * of the file.
 */
package ru.dorrara.fxpdoc.util;

import java.io.File;
import java.sql.CallableStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.dorrara.bicomp.dbf.dbfRecord;
import ru.dorrara.bicomp.dbf.dbfTable;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.tc.TaskContext;

/**
 * Процедура загрузки DBF файла.
 *
 */
public class DbfUtil {

    /**
     * Определяем таблицу для загрузки и переносим в нее записи файла.
     * Исключения пробрасываются в вызывающий код.
     *
     * @param dbf файл для загрузки
     * @param pref префикс, по которому определяется таблица для загрузки
     * @param col дополнительные колонки для заполнения, может быть <code>null</code>;
     *            значение "RECNO" заменяется номером записи
     * @param tc Taskcontext
     *
     * @return наименование таблицы, которая была заполнена
     *
     * @throws Exception любая ошибка загрузки
     */
    public static String file2table(File dbf, String pref, Map<String, Object> col, TaskContext tc) throws Exception{
        // try-with-resources closes the DBF file whether loading succeeds or throws.
        try (LoadHelper db = new LoadHelper(dbf)){
            // Определяем в какую таблицу загрузка
            String tn = db.getTableName(pref, tc);
            if (tn == null){
                // The bundle text is a format pattern that takes the prefix.
                StringBuilder err = new StringBuilder(String.format(getBundleString("TABLE_NOT_FOUND"), pref));
                db.getFields().forEach(fn -> err.append("\n").append(fn));
                throw new AlertException(err.toString());
            }
            // Готовим вставку
            String sql = db.createStatement(tn, col);
            // Each record is inserted with its own executeUpdate, and no commit is issued here.
            try(CallableStatement dml = tc.getConnection().prepareCall(sql)){
                // перекачиваем данные
                for (Iterator<dbfRecord> iterator = db.getRecordIterator(); iterator.hasNext();) {
                    db.bind(dml, iterator.next());
                    dml.executeUpdate();
                }
                return tn;
            }
        }
    }

    private static String getBundleString(String key){
        return AbstractBaseController.getResourceBundle(DbfUtil.class).getString(key);
    }

    private static class LoadHelper implements AutoCloseable{
        private final dbfTable db;
        private final List<String> fld;
        private List<Object> extraVal;

        public LoadHelper(File dbf) throws Exception {
            // файл-источник
            db = new dbfTable(dbf.getAbsolutePath(), 0);
            // соответствие полей
            fld = new ArrayList<>();
            for (int i = 0; i < db.fcount(); i++){
                // DBF field numbers start at 1, so field i+1 fills position i of the list.
                fld.add(db.fieldname(i + 1));
            }
        }

        public String getTableName(String pref, TaskContext tc) throws SQLExpressionException {
            ParamMap pm = new ParamMap();
            pm.add("Pref", pref);
            pm.add("Cols", fld);
            pm.exec(tc, ParamMap.getPlsqlUrl(DbfUtil.class), "INDPACK.GetTableName");
            return pm.getString("TableName");
        }

        public List<String> getFields() {
            return fld;
        }

        public Iterator<dbfRecord> getRecordIterator(){
            return db.iterator();
        }

        public String createStatement(String tab, Map<String, Object> map){
            // DBF column names are double-quoted and keep their exact case, while extra column
            // names from the map are appended as given: fields A and B with a map key SRC give
            // INSERT INTO "T" ("A","B",SRC) VALUES (?,?,?).
            StringBuilder sql = new StringBuilder(String.format("INSERT INTO \"%s\" ", tab));
            for (int i = 0; i < getFields().size(); i++){
                if (i==0) sql.append("("); else sql.append(",");
                sql.append("\"").append(getFields().get(i)).append("\"");
            }

            if (map != null){
                // extraVal keeps the map values in keySet order, the same order used for column
                // names and placeholders, so bind can match them by position.
                extraVal = new ArrayList<>();
                for (String f : map.keySet()){
                    extraVal.add(map.get(f));
                    sql.append(",").append(f);
                }
            }
            sql.append(") VALUES ");
            for (int i = 0; i < getFields().size(); i++){
                if (i==0) sql.append("("); else sql.append(",");
                sql.append("?");
            }
            if (map != null){
                for (String f : map.keySet()){
                    sql.append(",?");
                }
            }
            sql.append(")");
            return sql.toString();
        }

        public void bind(CallableStatement dml, dbfRecord rec) throws Exception{

            for (int pn = 1; pn <= fld.size(); pn++){
                dml.setObject(pn, rec.fieldget(pn));
            }

            if (extraVal != null){
                for (int i = 0; i < extraVal.size(); i++){
                    Object val = extraVal.get(i);
                    // Extra parameters follow the DBF fields: with 3 fields, the first extra value
                    // binds at position 4.
                    int pn = fld.size() + 1 + i;
                    // The marker value "RECNO" is replaced by the current record's number instead
                    // of being bound as text.
                    if ("RECNO".equals(val)){
                        dml.setObject(pn, rec.recno());
                    }else{
                        dml.setObject(pn, val);
                    }
                }
            }
        }

        @Override
        public void close() throws Exception {
            db.close();
        }
    }
}
