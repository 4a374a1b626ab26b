/*
 * Reads the mail's PUfMailItem rows by its ID into the table and binds six text fields to the same
 * data set, read-only. It also shows the mail's indented XML when UfebsTransformer.loadUfMail
 * finds it.
 */
package ru.dorrara.fxufebs.action;

import javafx.fxml.FXML;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fxufebs.pojo.PUfMail;
import ru.dorrara.fxufebs.pojo.PUfMailItem;
import ru.dorrara.fxufebs.util.UfebsTransformer;

/** The view of a UFEBS mail: the identification of its ED, its direction and state, its XML. */
public class ViewUfMailController extends JInvFXFormController<PUfMail> {

    @FXML private JInvTable<PUfMailItem> UF_MAIL;
    @FXML private JInvTextField CEDTYPE;
    @FXML private JInvTextField CMAILTYPE;
    @FXML private JInvTextField IEDNO;
    @FXML private JInvTextField DEDDATE;
    @FXML private JInvTextField IEDAUTHOR;
    @FXML private JInvTextField CMAILDRAFT;
    @FXML private JInvTextArea XMLBODY;

    @Override
    protected void init() throws Exception {
        PUfMail mail = getDataObject();
        setTitle(String.format(getBundleString("VIEW.TITLE"), mail.getID()));
        XXIDataSet<PUfMailItem> ds = new XXIDataSet<>(getTaskContext(), PUfMailItem.class);
        ds.setFilter("ID = ?", true, true);
        ds.setParameter(0, mail.getID());
        JInvTextField[] fields = {CEDTYPE, CMAILTYPE, IEDNO, DEDDATE, IEDAUTHOR, CMAILDRAFT};
        // The fields are bound through the same adapter as the table, before the query, so the
        // first read fills both.
        DSFXAdapter.bind(ds, UF_MAIL).bindControl((Object[]) fields);
        for (JInvTextField f : fields)
            f.setEditable(false);
        // The query runs after the fields are bound and locked, so the rows arrive in controls
        // that are already read-only.
        ds.executeQuery();
        XMLBODY.setEditable(false);
        // A mail without XML leaves the text area empty rather than failing.
        if (UfebsTransformer.loadUfMail(mail, getTaskContext()))
            XMLBODY.setText(UfebsTransformer.indent(mail.getXMLBODY()));
    }
}
