package ru.dorrara.bicomp.control.fxattributes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.lov.JInvEntityLov;

/**
 * The pair of fields of a form that name an attribute of documents and give its value: the name
 * is chosen from the attribute types ({@code TRN_ATTR_TYPE}); the type's id goes into the form's
 * {@code ID_ATTR} property (where it has one), and a value is required while a name is given.
 */
public class AttributeDaoImpl {

    /** The form's property of the attribute type's id. */
    public static final String ID_ATTR = "ID_ATTR";

    private final JInvTextField name;
    private final JInvTextField value;

    public AttributeDaoImpl(JInvTextField name, JInvTextField value) {
        this.name = name;
        this.value = value;
        JInvEntityLov<PAttrType, String> lov = new JInvEntityLov<>(PAttrType.class, "CNAME");
        lov.setTitle("Атрибуты документов");
        lov.setChoiceOrderBy("CNAME");
        name.setLOV(lov, true);
        name.valueProperty().addListener((o, was, now) -> nameChanged(now));
        // The required state matches a name already in the field when the pair is made.
        value.setRequired(name.getValue() != null);
    }

    private void nameChanged(String now) {
        value.setRequired(now != null);
        // Clearing the name also clears the value.
        if (now == null)
            value.setValue(null);
        // Without a form, or without an ID_ATTR property on its entity, no id is set.
        JInvFXFormController<?> form = Controls.getControllerFromControl(name);
        IFXEntity<?> entity = form == null ? null : form.getFXEntity();
        if (entity != null && entity.hasProperty(ID_ATTR))
            entity.setValue(ID_ATTR, now == null ? null : getIdAttr(form, now));
    }

    /** The id of the attribute type of the name; none for a name that is no type's. */
    public Long getIdAttr(JInvFXFormController<?> form, String attrName) {
        try (PreparedStatement st = form.getTaskContext().getConnection().prepareStatement("SELECT ID FROM TRN_ATTR_TYPE WHERE CNAME = ?")) {
            st.setString(1, attrName);
            try (ResultSet rs = st.executeQuery()) {
                // The first matching row is taken if several types have the name.
                return rs.next() ? rs.getLong(1) : null;
            }
        } catch (SQLException ex) {
            // The error goes to the form, and the id is then set to none.
            form.handleException(ex);
            return null;
        }
    }
}
