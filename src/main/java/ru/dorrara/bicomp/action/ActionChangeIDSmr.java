package ru.dorrara.bicomp.action;

import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Changes the branch the session works in: the user chooses it from the list of branches, it is
 * made current in the database, and the post-callback gets it (the form then rereads its data).
 */
public class ActionChangeIDSmr extends ActionBiComp<PVSmr, PVSmr> {

    public ActionChangeIDSmr() {
        // Renewed before each run that has a pre-callback, which then starts from an empty branch.
        super(new IconDescriptorBuilder(FontAwesome.fa_exchange, "chng_fil").build(), ActionBundle.getString("CHANGE_IDSMR"), new PVSmr());
        setDefaultHandler(this::change);
    }

    public ActionChangeIDSmr(Consumer<PVSmr> postCallback) {
        this();
        setActionPostCallback(postCallback);
    }

    private void change(Event event) {
        // Single choice: on OK the dialog returns a list that is never empty, so get(0) is the
        // branch chosen; a cancel leaves the object as it was and skips the post-callback.
        SmrChoice.choose(tc, vc, getTitle(), false).ifPresent(sel -> {
            actObj = sel.get(0);
            if (clbPost != null)
                clbPost.accept(actObj);
        });
    }
}
