package ru.dorrara.fxacc.cus_note;

import javafx.fxml.FXML;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTextArea;

/**
 * The notes on the customer of an account ({@code p_acc}, {@code p_cur}, branch {@code p_fil}
 * when given), newest first; the text of the current note below the list.
 */
public class ViewCusNoteController extends JInvFXBrowserController {

    @FXML private JInvTable<PCusNote> CUS_NOTE;
    @FXML private JInvTextArea CNOTE;

    @Override
    protected void init() throws Exception {
        Object acc = getInitParameter("p_acc");
        Object cur = getInitParameter("p_cur");
        Object fil = getInitParameter("p_fil");
        setTitle(String.format(getBundleString("VIEW.TITLE"), acc, cur));

        XXIDataSet<PCusNote> ds = new XXIDataSet<>(getTaskContext(), PCusNote.class);
        // The branch condition sits inside the subquery, next to the account it narrows. With no
        // branch given, the notes of the customers of all rows with this account and currency are
        // shown.
        ds.setFilter("ICUSNUM IN (SELECT IACCCUS FROM XACC WHERE CACCACC = ? AND CACCCUR = ?"
                + (fil == null ? ")" : " AND IDSMR = ?)"), true, true);
        ds.setParameter(0, acc);
        ds.setParameter(1, cur);
        if (fil != null)
            ds.setParameter(2, fil);
        // ID breaks ties between notes of the same day, also newest first.
        ds.setOrderBy("DNOTE DESC, ID DESC");

        DSFXAdapter<PCusNote> dsfx = DSFXAdapter.bind(ds, CUS_NOTE);
        dsfx.bindControl(CNOTE);
        // The note's text is shown read-only.
        CNOTE.setEditable(false);
        CUS_NOTE.executeQuery();
    }
}
