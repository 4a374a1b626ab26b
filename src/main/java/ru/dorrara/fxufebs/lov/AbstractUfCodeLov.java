package ru.dorrara.fxufebs.lov;

import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fxufebs.pojo.PUfCode;

/**
 * A list to choose a code of one kind of the UFEBS directories (UF_CODE) from; its value is the
 * code.
 */
public abstract class AbstractUfCodeLov extends JInvEntityLov<PUfCode, String> {

    /** The list of the codes of the kind {@code type} (a constant of {@link UfCode}), by code. */
    protected AbstractUfCodeLov(String type) {
        // CCODE is the value the list gives. Rows are limited to one kind and ordered by code.
        super(PUfCode.class, "CCODE");
        setChoiceFilter("CTYPE = '" + type + "'", true);
        setChoiceOrderBy("CCODE");
    }
}
