package ru.dorrara.bicomp.pref;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import ru.dorrara.tc.TaskContext;

/**
 * Options that carry the user's rights: whether each action of {@link #getActionList()} is
 * granted ({@code ODB_ACCESS_1.Is_Action}) and whether each role of {@link #getRoleList()} is
 * enabled ({@code UTIL.In_Role}). {@link PreferencesWorker#load} fills them.
 */
public abstract class OdbActionBundle implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Filled only through the package-private setters by PreferencesWorker; until then every
     * action and role reads as not granted.
     */
    private final Map<Integer, Boolean> actions = new HashMap<>();
    private final Map<String, Boolean> roles = new HashMap<>();

    /** The actions whose rights are read. */
    public abstract int[] getActionList();

    /** The roles whose rights are read; none unless a bundle names them. */
    public String[] getRoleList() {
        return new String[0];
    }

    /** Whether the user may perform the action; false for an action not read. */
    public boolean isAction(int action) {
        return Boolean.TRUE.equals(actions.get(action));
    }

    /** Whether the user has the role; false for a role not read. */
    public boolean isRole(String role) {
        // The role is upper-cased here as in setRole, so names match regardless of case; a null
        // role throws NullPointerException.
        return Boolean.TRUE.equals(roles.get(role.toUpperCase()));
    }

    void setAction(int action, boolean granted) {
        actions.put(action, granted);
    }

    void setRole(String role, boolean granted) {
        roles.put(role.toUpperCase(), granted);
    }

    /** The message that the user has no right to the action, with the action's name from the database. */
    public String getActionError(TaskContext tc, int action) {
        String name;
        try (PreparedStatement st = tc.getConnection().prepareStatement("SELECT ODB_ACCESS_1.Get_ActionName (?) FROM DUAL")) {
            st.setInt(1, action);
            try (ResultSet rs = st.executeQuery()) {
                name = rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException ex) {
            // The database's error text takes the place of the name, so a message is still given
            // when the name can't be read.
            name = ex.getMessage();
        }
        // An action that the database doesn't name shows empty quotes.
        return String.format("Нет права на действие %d \"%s\"", action, name == null ? "" : name);
    }
}
