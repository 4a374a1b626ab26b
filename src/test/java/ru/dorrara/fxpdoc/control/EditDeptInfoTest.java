/*
 * Tests that five budget payment fields typed into the card file document editor are saved to the
 * document's XTRC row. The test inserts an account and one document on it, then opens the card
 * file list directly through an overriding showMainWindow. It refreshes the list, selects that
 * document and opens the editor with the UPDATE action. It then types and validates each field,
 * confirms the dialog and reads the row back.
 */
package ru.dorrara.fxpdoc.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.document.PXTrc;
import ru.dorrara.fxpdoc.document.PXTrcMain;

/** The budget payment's fields (control.EditDeptInfo) of a card file document edited (document.PXTrcMain, «Документ картотеки»). */
class EditDeptInfoTest extends FxTest {

    static final String ACC = "40702810500000003391";

    /**
     * Runs before and after the test, so no row from an earlier run is left in place.
     */
    @BeforeEach @AfterEach void clear() throws Exception {
        update("DELETE FROM XTRC WHERE ITRCNUM = 90191");
        update("DELETE FROM XACC WHERE CACCACC = ?", ACC);
    }

    @SuppressWarnings("unchecked")
    @Test void theBudgetFieldsAreKeptWithTheDocument() throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN) VALUES ('1', ?, 'RUR', 'test: ООО Бюджет', 'О')", ACC);
        // The document's CTRCACCD is the account inserted just above.
        update("INSERT INTO XTRC (ITRCNUM, ITRCANUM, CTRCACCD, CTRCCUR, IDSMR, CTRCSTATE, CTRCSTATENC, MTRCLEFT, MTRCSUM, ITRCTYPE, DTRCVAL, DTRCCREATE, ITRCDOCNUM, CTRCPURP, DTRCDOC)"
                + " VALUES (90191, 0, ?, 'RUR', '1', '1', '0', 10.00, 10.00, 2, DATE '2020-01-01', DATE '2020-01-01', 91, 'test: налог', DATE '2020-01-01')", ACC);
        // The subclass opens the card file list as its main window in place of what the base class
        // shows.
        BaseApp app = new PXTrcMain() {
            @Override protected void showMainWindow() {
                PXTrcMain.showViewXTrc1(getPrimaryViewContext(), null, new HashMap<>());
            }
        };
        later(() -> {
            try {
                // start declares Exception, so inside the lambda the exception is rethrown wrapped
                // in an IllegalStateException.
                app.start(new javafx.stage.Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        JInvTable<PXTrc> t = (JInvTable<PXTrc>) node(window("Документы картотеки №1"), "XTRC");
        // The list is refreshed and the row awaited, because the document is only in the database
        // until the list is read.
        later(() -> t.getAction(ActionTypeEnum.REFRESH).handle());
        await("the document", () -> t.getItems().stream().anyMatch(r -> r.getITRCNUM() == 90191));
        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getITRCNUM() == 90191).findFirst().orElseThrow());
            return null;
        });
        later(() -> t.getAction(ActionTypeEnum.UPDATE).handle());
        Window e = window("Документ картотеки");
        // Each pair holds a field's id and the text typed into it.
        String[][] fields = {{"CCREATSTATUS", "01"}, {"CBUDCODE", "18210102010011000110"}, {"COKATOCODE", "45382000"}, {"CNALPURP", "ТП"}, {"CNALPERIOD", "МС.05.2026"}};
        fx(() -> {
            // the user types each field and leaves it
            for (String[] f : fields) {
                ru.dorrara.bicomp.control.JInvTextFieldBiComp c = node(e, f[0]);
                c.setText(f[1]);
                // Validating the control right after setText stands in for the user leaving the
                // field.
                c.getController().getValidMan().validateControl(c);
            }
            return null;
        });
        pressDialog(e, true);
        // The editor closing is the sign that the save has ended.
        await("saved", () -> !e.isShowing());
        // One row is expected, with its five columns in the same order as the fields array.
        assertEquals(List.of(List.of("01", "18210102010011000110", "45382000", "ТП", "МС.05.2026")),
                query("SELECT CCREATSTATUS, CBUDCODE, COKATOCODE, CNALPURP, CNALPERIOD FROM XTRC WHERE ITRCNUM = 90191"));
    }
}
