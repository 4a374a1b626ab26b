/*
 * Shows the stage information for one transaction as a list, with one text line per PStateInfo row
 * fetched by the transaction's number and ANum.
 */
package ru.dorrara.fxpdoc.operlist;

import java.util.Arrays;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.fx.form.JInvFXFormController;

/**
 * <p>Title: Расшифровка стадий разбора документов пачки</p>
 * <p>Description: Класс контроллер формы для диалога расшифровки стадий разбора документов пачки</p>
 *
 */
public class ViewStateInfoController extends JInvFXFormController<TrnId>
{
    @FXML
    private ListView<PStateInfo> STATE_INFO;

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("VIEW.TITLE"));
        // The two query parameters are positional: the number first, then ANum.
        List<Object> param = Arrays.asList(getDataObject().getNum(), getDataObject().getANum());
        SQLDataSet<PStateInfo> cr = populateDataSet(PStateInfo.class, null, null, null, param, 2);
        STATE_INFO.getItems().setAll(cr.getRows());

        // Each cell shows only the CINFO text of its row.
        STATE_INFO.setCellFactory((ListView<PStateInfo> listView) -> new StateInfoListCell());
    }

    static class StateInfoListCell extends ListCell<PStateInfo> {
        @Override
        public void updateItem(PStateInfo stateInfo, boolean empty) {
            super.updateItem(stateInfo, empty);
            // Null or empty cells get an empty string, so a reused cell does not keep the text of
            // a row it showed before.
            setText(stateInfo == null ? "" : stateInfo.getCINFO());
        }
    }
}
