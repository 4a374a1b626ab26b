/*
 * Opens the customer list, passing the non-null fields of the parameter object as list parameters.
 * When the list closes, it gives the same parameter object to the post-callback.
 */
package ru.dorrara.fxpdoc.action;

import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fxcuslist.JInvFXCus;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

public class ActionCusList extends ActionBiComp<ActionCusListParam, ActionCusListParam>
{
    public ActionCusList()
    {
        super(new IconDescriptorBuilder(FontAwesome.fa_address_card, "cuslist").build(),
                ActionBundle.getString("ActionCusList"), new ActionCusListParam());
        super.setDefaultHandler(event -> this.defaultHandler(event));
    }

    public ActionCusList(Consumer<ActionCusListParam> preCallback)
    {
        this();
        setActionPreCallback(preCallback);
    }

    // Вызов default-обработчика action-а (он можен быть переопределен через конструктор)
    private void defaultHandler(Event event)
    {
        ParamMap pm = new ParamMap();
        pm.putPojo(actObj);
        // Entries with a null value are removed, so a field left unset is not passed to cusList at
        // all.
        for (String key : pm.keySet())
            if (pm.get(key) == null) pm.remove(key);

        JInvFXCus.cusList(vc, tc, pm, rf ->
            {
                // rf is not inspected, so the post-callback runs after every close of the list,
                // whatever its outcome.
                if (clbPost != null)
                    clbPost.accept(actObj);
            });
    }
}
