/*
 * Checks whether all rows marked under one marker share a single print type by running a MIN/MAX
 * query over the print-type column joined to the marker table. getMarkedPrintType reads the row
 * class's entity metadata to find that column and the table, builds the SQL for the class's mark
 * mode, and reads back one row holding the minimum and maximum. A null minimum means no value was
 * found and gives null. Differing values give Long.MAX_VALUE. Otherwise the single value is put
 * through a new pojo and read back as the print type. PCurRow and PCurRow2 are fixed-value rows
 * carrying one or two mark keys.
 */
package ru.dorrara.fxpdoc.kostrep;

import java.beans.Introspector;
import java.sql.ResultSet;
import java.util.Objects;

import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.mark.IMarkable;
import ru.dorrara.dataset.mark.MarkDescriptor;
import ru.dorrara.dataset.mark.MarkModeEnum;
import ru.dorrara.db.rs.RSUtils;
import ru.dorrara.meta.IEntityMetaData;
import ru.dorrara.meta.IEntityProperty;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.Pair;
import ru.dorrara.utils.S;

public interface IDistinctMarkedPrintType extends IMarkable
{
    /**
     * Evaluates to "printType", the property name used to look up the print-type column in the
     * entity metadata.
     */
    String PROPERTY_NAME = Introspector.decapitalize("PrintType");

    /**
     * Placeholders in order: the print-type column twice, the table, the single mark key column,
     * then the marker id, which is formatted straight into the text.
     */
    String SQL_ID = "SELECT MIN (\"%s\"), MAX (\"%s\") FROM \"%s\" T JOIN MRK_ID M ON (T.\"%s\" = M.IDRow) WHERE M.IDMarker = %s";
    /**
     * Two-key variant: rows must match both IDRow and IDARow of MRK_ID2, so the first key column
     * comes fourth and the second comes fifth.
     */
    String SQL_ID2 = "SELECT MIN (\"%s\"), MAX (\"%s\") FROM \"%s\" T JOIN MRK_ID2 M ON (T.\"%s\" = M.IDRow AND T.\"%s\" = M.IDARow) WHERE M.IDMarker = %s";

    Long getPrintType();

    public static Long getMarkedPrintType(Class<? extends IDistinctMarkedPrintType> cl, TaskContext tc, Long markerId)
    {
        Objects.requireNonNull(cl);
        IEntityMetaData<IDistinctMarkedPrintType> emd = (IEntityMetaData<IDistinctMarkedPrintType>) PojoUtil.getEntityMetaData(cl);
        IEntityProperty<IDistinctMarkedPrintType, ?> pt = emd.getProperty(PROPERTY_NAME);
        String col = pt.getProxyFor().getColumnInfo().getName();
        MarkDescriptor md = new MarkDescriptor(cl);

        // A mark table set on the descriptor takes precedence; the entity's own table is used only
        // when it is null or empty.
        String tbl = md.getMarkTable();
        if (S.isNullOrEmpty(tbl))
            tbl = emd.getTableName();

        String sql;
        // Only the MRK_ID and MRK_ID2 modes are handled; any other mode fails before any query
        // runs.
        if (md.getMarkMode() == MarkModeEnum.MRK_ID2)
            sql = String.format(SQL_ID2, col, col, tbl, md.getMarkKeyColumns()[0], md.getMarkKeyColumns()[1], markerId);
        else if (md.getMarkMode() == MarkModeEnum.MRK_ID)
            sql = String.format(SQL_ID, col, col, tbl, md.getMarkKeyColumns()[0], markerId);
        else
            throw new UnsupportedOperationException(String.format("MarkMode=%s", md.getMarkMode()));

        // An aggregate query without GROUP BY yields exactly one row even when nothing matches, so
        // a single next() call is enough.
        Pair<?, ?> minmax = (Pair<?, ?>) (Pair<?, ?>) RSUtils.createIterable(tc.getConnection(), (ResultSet rs, int rowNum) ->
        {
            try
            {
                Pair<?, ?> p = new Pair<>(rs.getObject(1), rs.getObject(2));
                return p;
            }
            catch (Throwable t)
            {
                // Lets a checked SQL exception escape the lambda unchanged and unwrapped.
                throw rethrow$(t);
            }
        }, sql, null)
            .iterator().next();

        // MIN is null when no marked row has a print-type value, for example when nothing is
        // marked.
        if (minmax.getFirst() == null)
            return null;

        // For example, marked rows with types 3 and 3 give min = max = 3 and continue, while types
        // 3 and 5 give the sentinel Long.MAX_VALUE.
        if (!Objects.equals(minmax.getFirst(), minmax.getSecond()))
            return Long.MAX_VALUE;

        IDistinctMarkedPrintType pojo;
        try
        {
            // The raw JDBC value is set through the entity property and read back through
            // getPrintType, so the returned Long comes from the pojo's own accessor rather than
            // from a cast of the JDBC object.
            pojo = cl.newInstance();
            ((IEntityProperty) emd.getProperty(col)).invokeSetter(pojo, minmax.getFirst());
            return pojo.getPrintType();
        }
        catch (InstantiationException | IllegalAccessException ex)
        {
            throw new RuntimeException(String.format("Can't create pojo object, class %s", cl), ex);
        }
    }

    // Rethrows any exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Row with fixed key and print type; marking is not implemented, so isMark and setMark throw.
     */
    static class PCurRow implements IDistinctMarkedPrintType
    {
        private final long id;
        private final long bo1;

        public PCurRow(long id, long bo1)
        {
            this.id = id;
            this.bo1 = bo1;
        }

        public Long getPrintType()
        {
            return bo1;
        }

        public Object getMarkID1()
        {
            return id;
        }

        public boolean isMark()
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void setMark(boolean mark)
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Adds a second mark key for two-key marking, reported by getMarkID2.
     */
    static class PCurRow2 extends PCurRow
    {
        private final long id2;

        public PCurRow2(long id, long id2, long bo1)
        {
            super(id, bo1);
            this.id2 = id2;
        }

        public Object getMarkID2()
        {
            return id2;
        }
    }
}
