package ru.dorrara.fx.form;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.TextInputControl;

import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.dataset.impl.EntitySelectBuilder.Property;
import ru.dorrara.fx.form.controls.Controls;

/**
 * The editor of one entity row. The view's controls whose ids name the entity's properties show
 * the data object; on OK a copy with the controls' values is inserted, updated or deleted by the
 * entity's {@code @Table}/{@code @Column}/{@code @Id} and committed, the values the database fills
 * ({@code @DBReturningValue}) are read back, and the copy becomes the form's data object. Where
 * the database refuses, the user is told why and the form stays open.
 */
public abstract class JInvFXEntityController<T> extends JInvFXFormController<T> {

    /**
     * Kept in the view's look-up order; a property named by two controls keeps the one found last.
     */
    private final Map<Property, Node> bound = new LinkedHashMap<>();

    @Override protected void init() throws Exception {
        // Modes other than insert, edit and delete (choice among them) are titled as viewing.
        String mode = getFormMode() == FormModeEnum.VM_INS ? "MODE.INS" : getFormMode() == FormModeEnum.VM_EDIT ? "MODE.EDIT"
                : getFormMode() == FormModeEnum.VM_DEL ? "MODE.DEL" : "MODE.SHOW";
        setTitle(getBundleString("VIEW.TITLE") + " - " + getResourceBundle(JInvFXEntityController.class).getString(mode));
        // An editor needs a data object: its class names the properties.
        Map<String, Property> props = EntitySelectBuilder.properties(getDataObject().getClass());
        for (Node n : getContentPane().lookupAll("*")) {
            // Ids are matched upper-cased, so a control's id may use any case.
            Property p = n.getId() == null ? null : props.get(Controls.propertyName(n).toUpperCase());
            if (p == null)
                continue;
            bound.put(p, n);
            Controls.setValue(n, p.get(getDataObject()));
            // Only insert of an insertable column, or edit of an updatable non-key column, can be
            // changed. In delete and view every control is locked. Text fields stay enabled so
            // their text can still be selected.
            boolean editable = (getFormMode() == FormModeEnum.VM_INS && p.getColumn().insertable())
                    || (getFormMode() == FormModeEnum.VM_EDIT && p.getColumn().updatable() && !p.isId());
            if (n instanceof TextInputControl)
                ((TextInputControl) n).setEditable(editable);
            else
                n.setDisable(!editable);
        }
    }

    @SuppressWarnings("unchecked")
    @Override protected boolean onOK() {
        if (getFormMode() == FormModeEnum.VM_SHOW)
            return true;
        // The data object is left as it was until the database has accepted the copy. A delete
        // works on an unchanged copy of the row as opened.
        T row = EntitySelectBuilder.copy(getDataObject(), p -> true);
        Map<String, Property> props = EntitySelectBuilder.properties(row.getClass());
        try {
            if (getFormMode() != FormModeEnum.VM_DEL) {
                for (Map.Entry<Property, Node> e : bound.entrySet())
                    e.getKey().set(row, Controls.getValue(e.getValue()));
                // a form whose init binds no control of its own still has its values in the entity
                for (Property p : props.values())
                    if (getFXEntity() != null && !bound.containsKey(p) && getFXEntity().hasProperty(p.getName())
                            && !java.util.Objects.equals(getFXEntity().getValue(p.getName()), p.get(getDataObject())))
                        p.set(row, getFXEntity().getValue(p.getName()));
            }
            ru.dorrara.meta.IEntityDao<T, ?> dao = ru.dorrara.meta.EntityMetadataFactory.getEntityMetaData((Class<T>) row.getClass()).getEntityDao(getTaskContext());
            if (getFormMode() == FormModeEnum.VM_INS)
                dao.insert(row);
            else if (getFormMode() == FormModeEnum.VM_EDIT)
                dao.update(row);
            else if (getFormMode() == FormModeEnum.VM_DEL)
                dao.delete(row);
            // A failing rollback is attached to the first error, which is the one the user is
            // shown.
            getTaskContext().commit();
        } catch (RuntimeException ex) {
            try {
                getTaskContext().rollback();
            } catch (RuntimeException rex) {
                ex.addSuppressed(rex);
            }
            handleException(ex);
            return false;
        }
        setDataObject(row);
        return true;
    }
}
