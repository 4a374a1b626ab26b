package ru.dorrara.fxufebs.control;

import javafx.fxml.FXML;
import javafx.util.Callback;

import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxufebs.pojo.PUfMailItem;

/** The content of a mail that is a packet: the mails of the EDs it holds. */
public class ViewContentMailController extends AbstractUfMailPaneController<PUfMailItem, Long> {

    @FXML private JInvTable<PUfMailItem> UF_MAIL_CONTENT;

    @Override public JInvTable<PUfMailItem> getTableView() {
        return UF_MAIL_CONTENT;
    }

    @Override protected Class<PUfMailItem> getRowClass() {
        return PUfMailItem.class;
    }

    @Override protected String getFilter() {
        // Packet members are the mails whose ID_PACKET is the packet's id. This filter's single ?
        // is bound in bindKey.
        return "ID_PACKET = ?";
    }

    @Override protected void bindKey(SQLDataSet<PUfMailItem> ds, Long id) {
        // Index 0 is the only parameter in the filter.
        ds.setParameter(0, id);
    }

    @Override protected String getOrderBy() {
        // Members are listed in ED number order, with ID breaking ties between equal numbers.
        return "IEDNO, ID";
    }

    /** A data factory of the packet's id from the list's row, as {@code idMail} reads it. */
    public Callback<Object, Long> createIDMailDataFactory(Callback<Object, Number> idMail) {
        // Whatever numeric type the row's column yields becomes a Long. A row without an id gives
        // null.
        return row -> {
            Number id = idMail.call(row);
            return id == null ? null : id.longValue();
        };
    }
}
