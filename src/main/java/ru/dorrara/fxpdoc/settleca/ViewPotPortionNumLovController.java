/*
 * Customizes one column of a list-of-values table. After FXML injection, initialize gives the
 * portion-type column an icon header and installs a renderer. The renderer shows the cell values
 * "A" and "M" as centered icons and shows any other value as plain text.
 */
package ru.dorrara.fxpdoc.settleca;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;

import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;

public class ViewPotPortionNumLovController implements Initializable {
    // <editor-fold defaultstate="collapsed" desc="Fields from FXML">
    @FXML
    private JInvTableColumn<PPotPortionNumLov, String> CPOTPORTION_TYPE;
    // </editor-fold>

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        CPOTPORTION_TYPE.setGraphic(IconFactory.getLabel(FontAwesome.fa_exchange));
        CPOTPORTION_TYPE.setCellRenderer(new PortionTypeCellRenderer());
    }

    /**
     * This renderer is called with the cell and its value. Each call sets the content display and
     * alignment again, because JavaFX reuses cells: a cell that last showed text must switch back
     * to showing only its graphic.
     */
    private static class PortionTypeCellRenderer implements BiConsumer<JInvTableCell<PPotPortionNumLov, String>, String> {
        @Override
        public void accept(JInvTableCell<PPotPortionNumLov, String> cell, String val) {
            cell.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            cell.setAlignment(Pos.CENTER);
            if ("A".equals(val)) {
                cell.setGraphic(IconFactory.getLabel(FontAwesome.fa_sign_in));
            } else if ("M".equals(val)) {
                cell.setGraphic(IconFactory.getLabel(FontAwesome.fa_sign_out));
            } else {
                // For null or any code other than "A" and "M", TEXT_ONLY hides whatever icon the
                // cell last held, and the raw value is shown. A null value leaves the cell blank.
                cell.setContentDisplay(ContentDisplay.TEXT_ONLY);
                cell.setText(val);
            }
        }
    }

}
