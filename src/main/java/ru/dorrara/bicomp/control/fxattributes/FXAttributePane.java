package ru.dorrara.bicomp.control.fxattributes;

import java.util.List;

import javafx.scene.control.TextInputDialog;

import ru.dorrara.bicomp.control.AbstractListPane;
import ru.dorrara.bicomp.pojo.ts.ITrnAttr;
import ru.dorrara.bicomp.pojo.ts.PTrnAttrTs;
import ru.dorrara.bicomp.table.PTrnAttr;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.lov.JInvEntityLov;

/**
 * The attributes of a document being edited: a table of name and value; an attribute is added by
 * choosing its type ({@code TRN_ATTR_TYPE}) and typing its value, a value is changed by a double
 * click.
 */
public class FXAttributePane extends AbstractListPane<IPTrnAttrView> {

    public FXAttributePane() {
        addColumn("Атрибут", IPTrnAttrView::getCNAME, 200);
        addColumn("Значение", IPTrnAttrView::getCVALUE, 300);
        getTable().setOnMouseClicked(e -> {
            IPTrnAttrView cur = getTable().getSelectionModel().getSelectedItem();
            // Only attributes that may be changed, and only while the pane is enabled.
            if (e.getClickCount() == 2 && cur instanceof IPTrnAttrEdit && !isDisabled()) {
                String v = askValue(cur.getCNAME(), cur.getCVALUE());
                if (v != null) {
                    ((IPTrnAttrEdit) cur).setCVALUE(v);
                    // The items are put in again in the same order, so the table shows the changed
                    // value.
                    List<IPTrnAttrView> all = getListItem();
                    clear();
                    all.forEach(this::addItem);
                }
            }
        });
    }

    @Override
    protected void askItem() {
        // Keyed on the type's ID; the name comes from the chosen entity.
        JInvEntityLov<PAttrType, Long> lov = new JInvEntityLov<>(PAttrType.class, "ID");
        lov.setTitle("Атрибуты документов");
        lov.setChoiceOrderBy("CNAME");
        lov.setTaskContext(Controls.getControllerFromControl(this).getTaskContext());
        // Without a scene the choice list has no owner window.
        lov.showChoiceList(new ViewContext(getScene() == null ? null : (javafx.stage.Stage) getScene().getWindow()), null, (ok, l) -> {
            // A cancelled choice adds nothing.
            if (!ok)
                return;
            PAttrType t = lov.getEntityValue();
            String v = askValue(t.getCNAME(), null);
            // Only a value that is not cancelled is added; an empty text counts as a value.
            if (v != null)
                addItem(new PTrnAttr(t.getID(), t.getCNAME(), v));
        });
    }

    /** The value the user types for the attribute; none when cancelled. */
    private String askValue(String name, String value) {
        TextInputDialog d = new TextInputDialog(value);
        d.setTitle("Атрибут");
        d.setHeaderText(name);
        if (getScene() != null)
            d.initOwner(getScene().getWindow());
        // OK returns the text typed, possibly empty; cancel or close gives null.
        return d.showAndWait().orElse(null);
    }

    /** The attributes as a block's table parameter. */
    public List<PTrnAttrTs> toTabTrnAttr() {
        return ITrnAttr.toTabTrnAttr(getListItem());
    }
}
