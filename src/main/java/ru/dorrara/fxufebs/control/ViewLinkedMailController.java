package ru.dorrara.fxufebs.control;

import javafx.fxml.FXML;
import javafx.util.Callback;

import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxufebs.pojo.PUfMailItem;

/** The mails linked to a mail: those whose ED refers to its ED, and the one its ED refers to. */
public class ViewLinkedMailController extends AbstractUfMailPaneController<PUfMailItem, Long> {

    @FXML private JInvTable<PUfMailItem> UF_MAIL_LINKED;

    @Override public JInvTable<PUfMailItem> getTableView() {
        return UF_MAIL_LINKED;
    }

    @Override protected Class<PUfMailItem> getRowClass() {
        return PUfMailItem.class;
    }

    @Override protected String getFilter() {
        // Both directions are in one query: mails whose REF_ columns name this mail's ED, and the
        // mail this one's REF_ columns name. A reference matches only on number, date and author
        // together. The mail itself is excluded, and the single ? is its id.
        return "ID IN (SELECT l.ID FROM UF_MAIL l, UF_MAIL m WHERE m.ID = ? AND l.ID != m.ID"
                + " AND ((l.REF_EDNO = m.IEDNO AND l.REF_EDDATE = m.DEDDATE AND l.REF_EDAUTHOR = m.IEDAUTHOR)"
                + " OR (m.REF_EDNO = l.IEDNO AND m.REF_EDDATE = l.DEDDATE AND m.REF_EDAUTHOR = l.IEDAUTHOR)))";
    }

    @Override protected void bindKey(SQLDataSet<PUfMailItem> ds, Long id) {
        // Index 0 is m.ID, the only parameter in the filter.
        ds.setParameter(0, id);
    }

    @Override protected String getOrderBy() {
        return "DEDDATE, IEDNO";
    }

    /** A data factory of the mail's id from the list's row, as {@code idMail} reads it. */
    public Callback<Object, Long> createIDMailDataFactory(Callback<Object, Number> idMail) {
        // Whatever numeric type the row's column yields becomes a Long. A row without an id gives
        // null.
        return row -> {
            Number id = idMail.call(row);
            return id == null ? null : id.longValue();
        };
    }
}
