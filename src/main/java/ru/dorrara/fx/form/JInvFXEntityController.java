package ru.dorrara.fx.form;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.TextInputControl;

import javax.persistence.SequenceGenerator;

import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.dataset.impl.EntitySelectBuilder.Property;
import ru.dorrara.db.entity.DBReturningValue;
import ru.dorrara.fx.form.controls.Controls;

/**
 * The editor of one entity row. The view's controls whose ids name the entity's properties show
 * the data object; on OK a copy with the controls' values is inserted, updated or deleted by the
 * entity's {@code @Table}/{@code @Column}/{@code @Id} and committed, the values the database fills
 * ({@code @DBReturningValue}) are read back, and the copy becomes the form's data object. Where
 * the database refuses, the user is told why and the form stays open.
 */
public abstract class JInvFXEntityController<T> extends JInvFXFormController<T> {

    private final Map<Property, Node> bound = new LinkedHashMap<>();

    @Override protected void init() throws Exception {
        String mode = getFormMode() == FormModeEnum.VM_INS ? "MODE.INS" : getFormMode() == FormModeEnum.VM_EDIT ? "MODE.EDIT"
                : getFormMode() == FormModeEnum.VM_DEL ? "MODE.DEL" : "MODE.SHOW";
        setTitle(getBundleString("VIEW.TITLE") + " - " + getResourceBundle(JInvFXEntityController.class).getString(mode));
        Map<String, Property> props = EntitySelectBuilder.properties(getDataObject().getClass());
        for (Node n : getContentPane().lookupAll("*")) {
            Property p = n.getId() == null ? null : props.get(Controls.propertyName(n).toUpperCase());
            if (p == null)
                continue;
            bound.put(p, n);
            Controls.setValue(n, p.get(getDataObject()));
            boolean editable = (getFormMode() == FormModeEnum.VM_INS && p.getColumn().insertable())
                    || (getFormMode() == FormModeEnum.VM_EDIT && p.getColumn().updatable() && !p.isId());
            if (n instanceof TextInputControl)
                ((TextInputControl) n).setEditable(editable);
            else
                n.setDisable(!editable);
        }
    }

    @Override protected boolean onOK() {
        if (getFormMode() == FormModeEnum.VM_SHOW)
            return true;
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
            if (getFormMode() == FormModeEnum.VM_INS)
                insert(row, props);
            else if (getFormMode() == FormModeEnum.VM_EDIT)
                update(row, props);
            else if (getFormMode() == FormModeEnum.VM_DEL)
                delete(row, props);
            getTaskContext().commit();
        } catch (SQLException | RuntimeException ex) {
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

    private void insert(T row, Map<String, Property> props) throws SQLException {
        List<String> cols = new ArrayList<>(), vals = new ArrayList<>(), ret = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Property p : props.values()) {
            SequenceGenerator seq = p.getAnnotation(SequenceGenerator.class);
            DBReturningValue rv = p.getAnnotation(DBReturningValue.class);
            // the database fills a key the insert doesn't write (a ROWID): it comes back too
            if (rv != null && rv.insert() || p.isId() && !p.getColumn().insertable())
                ret.add(p.getColumnName());
            if (seq != null && p.get(row) == null) {
                cols.add(p.getColumnName());
                vals.add((seq.sequenceName().isEmpty() ? seq.name() : seq.sequenceName()) + ".NEXTVAL");
            } else if (p.getColumn().insertable()) {
                cols.add(p.getColumnName());
                vals.add("?");
                args.add(p.get(row));
            }
        }
        String sql = "INSERT INTO " + EntitySelectBuilder.tableName(row.getClass()) + " (" + String.join(", ", cols)
                + ") VALUES (" + String.join(", ", vals) + ")" + (ret.isEmpty() ? "" : " RETURNING " + String.join(", ", ret));
        execute(sql, args, row, props);
    }

    private void update(T row, Map<String, Property> props) throws SQLException {
        List<String> set = new ArrayList<>(), ret = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Property p : props.values()) {
            DBReturningValue rv = p.getAnnotation(DBReturningValue.class);
            if (rv != null && rv.update())
                ret.add(p.getColumnName());
            if (p.getColumn().updatable() && !p.isId()) {
                set.add(p.getColumnName() + " = ?");
                args.add(p.get(row));
            }
        }
        String table = EntitySelectBuilder.tableName(row.getClass());
        execute("UPDATE " + table + " SET " + String.join(", ", set) + whereId(row, props, args), args, row, props);
        // an UPDATE returns no row here: the columns the database fills are read back by the key
        if (!ret.isEmpty()) {
            List<Object> keys = new ArrayList<>();
            execute("SELECT " + String.join(", ", ret) + " FROM " + table + whereId(row, props, keys), keys, row, props);
        }
    }

    private void delete(T row, Map<String, Property> props) throws SQLException {
        List<Object> args = new ArrayList<>();
        execute("DELETE FROM " + EntitySelectBuilder.tableName(row.getClass()) + whereId(row, props, args), args, row, props);
    }

    /** The row's key condition by its {@code @Id} properties, with their values added to args. */
    private String whereId(T row, Map<String, Property> props, List<Object> args) {
        List<String> w = new ArrayList<>();
        for (Property p : props.values())
            if (p.isId()) {
                w.add(p.getColumnName() + " = ?");
                args.add(getDataObject() == null ? p.get(row) : p.get(getDataObject()));
            }
        if (w.isEmpty())
            throw new IllegalStateException(row.getClass().getName() + " has no @Id");
        return " WHERE " + String.join(" AND ", w);
    }

    /** Runs the statement; a row it returns is read back into the entity, no row changed is an error. */
    private void execute(String sql, List<Object> args, T row, Map<String, Property> props) throws SQLException {
        try (PreparedStatement st = getTaskContext().getConnection().prepareStatement(sql)) {
            for (int i = 0; i < args.size(); i++)
                st.setObject(i + 1, args.get(i));
            if (st.execute()) {
                try (ResultSet rs = st.getResultSet()) {
                    if (!rs.next())
                        throw new SQLException(getResourceBundle(JInvFXEntityController.class).getString("ROW.NOT_FOUND"));
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                        props.get(rs.getMetaData().getColumnLabel(i).toUpperCase()).set(row, rs.getObject(i));
                }
            } else if (st.getUpdateCount() == 0) {
                throw new SQLException(getResourceBundle(JInvFXEntityController.class).getString("ROW.NOT_FOUND"));
            }
        }
    }
}
