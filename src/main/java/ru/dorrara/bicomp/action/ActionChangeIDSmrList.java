package ru.dorrara.bicomp.action;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Chooses the branches the session works over: the user picks them from the list of branches,
 * they are made the session's list in the database, and the post-callback gets them.
 */
public class ActionChangeIDSmrList extends ActionBiComp<List<PVSmr>, List<PVSmr>> {

    public ActionChangeIDSmrList() {
        // Starts as an empty list, which is replaced by a new ArrayList before each run that has a
        // pre-callback.
        super(new IconDescriptorBuilder(FontAwesome.fa_exchange, "chng_fil").build(), ActionBundle.getString("CHANGE_IDSMR_LIST"), new ArrayList<>());
        setDefaultHandler(this::change);
    }

    public ActionChangeIDSmrList(Consumer<List<PVSmr>> postCallback) {
        this();
        setActionPostCallback(postCallback);
    }

    private void change(Event event) {
        // Multiple choice: the branches chosen become the object and go to the post-callback; a
        // cancel changes nothing and calls nothing.
        SmrChoice.choose(tc, vc, getTitle(), true).ifPresent(sel -> {
            actObj = sel;
            if (clbPost != null)
                clbPost.accept(sel);
        });
    }
}
