package ru.dorrara.bicomp.pref;

/** Rights of a function: its actions and its roles. */
public abstract class PriviledgeBundle extends OdbActionBundle {

    private static final long serialVersionUID = 1L;

    /**
     * Redeclared abstract so that every concrete bundle must list its own roles.
     */
    @Override
    public abstract String[] getRoleList();
}
