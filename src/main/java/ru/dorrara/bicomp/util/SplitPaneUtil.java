package ru.dorrara.bicomp.util;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.SplitPane;
import javafx.scene.control.skin.SplitPaneSkin;

/** Split panes of views. */
public final class SplitPaneUtil {

    private SplitPaneUtil() {
    }

    /**
     * The items of a split pane have no parent until the pane has its skin, that is until it is
     * first shown; so controls in them can't find their form by their parents. Gives each split
     * pane under the node (the node included) its skin now.
     */
    public static void workaroundNullParentProperty4SplitPaneItems(Node node) {
        if (node instanceof SplitPane) {
            SplitPane sp = (SplitPane) node;
            // An existing skin is kept; only a pane without one gets a new SplitPaneSkin.
            if (sp.getSkin() == null)
                sp.setSkin(new SplitPaneSkin(sp));
            // The walk goes by items, not children, because before the skin exists the items are
            // not children of the pane.
            sp.getItems().forEach(SplitPaneUtil::workaroundNullParentProperty4SplitPaneItems);
        } else if (node instanceof Parent)
            ((Parent) node).getChildrenUnmodifiable().forEach(SplitPaneUtil::workaroundNullParentProperty4SplitPaneItems);
    }
}
