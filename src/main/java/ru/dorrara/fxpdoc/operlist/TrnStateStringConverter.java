/*
 * Turns a state code into display text by running OPERLIST.Get_StateInfo for the table's current
 * transaction. The number and alternate number are passed as functions, so each conversion reads
 * the row that is current at that moment. With no current row, both are null.
 */
package ru.dorrara.fxpdoc.operlist;

import java.net.URL;
import java.util.function.Function;

import ru.dorrara.bicomp.stringconverter.ReadOnlyStringConverter;
import ru.dorrara.bicomp.stringconverter.SQLExpressionStringConverter;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionFactory;
import ru.dorrara.fx.form.controls.JInvTable;

public class TrnStateStringConverter extends ReadOnlyStringConverter<String> {
    
    private final SQLExpressionStringConverter<String> sc;

    public TrnStateStringConverter(DSFXAdapter<? extends ITrnIdSupplier> dsfx, int state) {
        
        // The cast relies on rows implementing ITrnIdSupplier, as the adapter's type bound
        // requires; the state number is passed after these as a fixed argument.
        Function<?,?> num = p->dsfx.getCurRow() == null ? null : ((ITrnIdSupplier)dsfx.getCurRow()).getTrnId().getNum();
        Function<?,?> anum = p->dsfx.getCurRow() == null ? null : ((ITrnIdSupplier)dsfx.getCurRow()).getTrnId().getANum();
        
        sc = new SQLExpressionStringConverter<>(((JInvTable<?>)dsfx.getTable()).getController(), PLSQL_URL,
            "OPERLIST.Get_StateInfo", num, anum, state);
    }

    @Override
    public String toString(String object) {
        return sc.toString(object);
    }
    
    private final static URL PLSQL_URL = SQLExpressionFactory.getDefaultSQLExpressionUrl(TrnStateStringConverter.class);

}
