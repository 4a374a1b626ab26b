package ru.dorrara.fxufebs.control;

import javafx.fxml.FXML;
import javafx.util.Callback;

import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxufebs.pojo.PUfMail;

/** The documents (transactions) linked to a mail. */
public class ViewLinkedDocController extends AbstractUfMailPaneController<PUfMailDoc, PUfMail> {

    @FXML private JInvTable<PUfMailDoc> UF_MAIL_DOC;

    @Override public JInvTable<PUfMailDoc> getTableView() {
        return UF_MAIL_DOC;
    }

    @Override protected Class<PUfMailDoc> getRowClass() {
        return PUfMailDoc.class;
    }

    @Override protected String getFilter() {
        // The single ? is the mail's id, which bindKey sets.
        return "ID_MAIL = ?";
    }

    @Override protected void bindKey(SQLDataSet<PUfMailDoc> ds, PUfMail mail) {
        // Only the id is bound; the ED type carried by the mail plays no part in the query.
        ds.setParameter(0, mail.getID());
    }

    @Override protected String getOrderBy() {
        // Oldest transaction day first, with the two-part transaction key breaking ties.
        return "DTRNTRAN, ITRNNUM, ITRNANUM";
    }

    /** A data factory of the mail (id and ED type) from the list's row, as {@code mail} reads it. */
    public Callback<Object, PUfMail> createUfMailDataFactory(Callback<Object, PUfMail> mail) {
        // A mail whose id is null is passed on as null, the same as no mail at all.
        return row -> {
            PUfMail m = mail.call(row);
            return m == null || m.getID() == null ? null : m;
        };
    }
}
