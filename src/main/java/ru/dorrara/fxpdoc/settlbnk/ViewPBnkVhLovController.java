/*
 * Sets up the abstract-kind column of a list-of-values table when the view loads. Its string
 * values are shown through AbstractKindHelper's converter, and values are picked from
 * AbstractKindHelper's own value list.
 */
package ru.dorrara.fxpdoc.settlbnk;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.util.StringConverter;

import ru.dorrara.bicomp.util.JInvSimpleCellRenderer;
import ru.dorrara.fx.form.controls.JInvTableColumn;

public class ViewPBnkVhLovController implements Initializable {

    @FXML
    private JInvTableColumn<PBnkVhLov, String> CABSTRACTKIND;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        StringConverter<String> sc =  new AbstractKindHelper.StringConverter();

        CABSTRACTKIND.setCellRenderer(new JInvSimpleCellRenderer<>(null, sc));
        CABSTRACTKIND.setLovClassName(AbstractKindHelper.Lov.class.getName());

    }
}
