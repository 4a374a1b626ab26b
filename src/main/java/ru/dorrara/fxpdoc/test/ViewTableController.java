/*
 * FXML controller that only exposes the injected table. Its constructor and initialize do nothing,
 * so the caller configures the table.
 */
package ru.dorrara.fxpdoc.test;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import ru.dorrara.fx.form.controls.JInvTable;

public class ViewTableController implements Initializable {

    @FXML
    protected JInvTable<?> table;

    public ViewTableController () {
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }
}
