package ru.dorrara.bicomp.util;

import javafx.scene.Node;

/** Finding the node of a kind that holds a node. */
public final class ParentUtil {

    private ParentUtil() {
    }

    /** The node itself or the nearest of its parents that is of the class; an error where there is none. */
    public static <P> P getParent(Node node, Class<P> cls) {
        P p = getParentOrNull(node, cls);
        if (p == null)
            throw new IllegalArgumentException("no " + cls.getSimpleName() + " holds " + node);
        return p;
    }

    /** The node itself or the nearest of its parents that is of the class; null where there is none. */
    @SuppressWarnings("unchecked")
    public static <P> P getParentOrNull(Node node, Class<P> cls) {
        // Starts at the node itself, so a node of the class is its own answer; a null node gives
        // null.
        for (Node n = node; n != null; n = n.getParent())
            if (cls.isInstance(n))
                return (P) n;
        return null;
    }
}
