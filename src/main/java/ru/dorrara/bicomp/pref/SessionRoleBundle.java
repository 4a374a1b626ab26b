package ru.dorrara.bicomp.pref;

/** Rights of a function given by the roles enabled in the user's session; no actions. */
public abstract class SessionRoleBundle extends OdbActionBundle {

    private static final long serialVersionUID = 1L;

    @Override
    public int[] getActionList() {
        // Always an empty array and never null, so callers can loop over it without a check.
        return new int[0];
    }

    @Override
    public abstract String[] getRoleList();
}
