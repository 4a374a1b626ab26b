package ru.dorrara.bicomp.tablecolumn;

import ru.dorrara.fx.form.controls.JInvTableColumn;

/**
 * A table column of the bank's forms: a column of the property its id names, whose filter offers
 * the choice list its view names ({@code lovClassName}).
 */
public class JInvTableColumnBiComp<S, T> extends JInvTableColumn<S, T> {

    /**
     * The no-argument constructor lets FXML create the column; the view then sets its text.
     */
    public JInvTableColumnBiComp() {
    }

    public JInvTableColumnBiComp(String text) {
        super(text);
    }
}
