package ru.dorrara.bicomp.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.dorrara.dataset.IFilterItem;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.fx.F7FilterGroup;
import ru.dorrara.dataset.fx.F7FilterItem;

/** Several filter modifiers of one table in turn, in the order of {@link #getItems()}. */
public class JInvTableMultiFilterModifier implements DSFXAdapter.IFilterModifier {

    private final List<DSFXAdapter.IFilterModifier> items = new ArrayList<>();

    /** The modifiers; the list may be added to at any time. */
    public List<DSFXAdapter.IFilterModifier> getItems() {
        return items;
    }

    @Override
    public void modifyBefore(Map<F7FilterGroup, Set<F7FilterItem>> filterMap) {
        // Order matters: each modifier sees the map as the modifiers before it left it.
        for (DSFXAdapter.IFilterModifier m : items)
            m.modifyBefore(filterMap);
    }

    /**
     * Each modifier in turn gets the items the user filled (and may change them in place); what
     * goes into the filter: those items less the ones a modifier left out, and the items a
     * modifier put in their stead.
     */
    @Override
    public List<? extends IFilterItem> modifyAfter(List<F7FilterItem> filledItems) {
        // The start is every filled item, so modifiers that change nothing keep them all.
        List<IFilterItem> out = new ArrayList<>(filledItems);
        for (DSFXAdapter.IFilterModifier m : items) {
            // Every modifier gets the same filled list, which earlier modifiers may have changed
            // in place.
            List<? extends IFilterItem> r = m.modifyAfter(filledItems);
            // Giving back the list it got means the modifier changes nothing in the result.
            if (r == filledItems)
                continue;
            // An item goes only if it was filled and this modifier left it out; items put in by
            // earlier modifiers stay.
            out.removeIf(i -> filledItems.contains(i) && !r.contains(i));
            // New items are added once, in order. Filled [a, b]: m1 gives [a, c], so the result is
            // [a, c]. Then m2 gives [b], so a goes and the result is [c].
            r.stream().filter(i -> !filledItems.contains(i) && !out.contains(i)).forEach(out::add);
        }
        return out;
    }
}
