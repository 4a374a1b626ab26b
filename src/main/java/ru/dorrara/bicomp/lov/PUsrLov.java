package ru.dorrara.bicomp.lov;

import ru.dorrara.fx.form.lov.JInvEntityLov;

/**
 * The choice list of the users, by login ({@code USR}), ordered by name.
 */
public class PUsrLov extends JInvEntityLov<PUsr, String> {

    public PUsrLov() {
        // The value is the login, while the list is ordered by name.
        super(PUsr.class, "CUSRLOGNAME");
        setTitle("Пользователи");
        setChoiceOrderBy("CUSRNAME");
    }
}
