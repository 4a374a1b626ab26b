package ru.dorrara.icons;

import javafx.scene.control.Label;

/**
 * What an action or a button shows as its icon.
 */
public interface IBaseIconDescriptor {

    /** A new node showing the icon (a node stands in one place only, so each caller gets its own). */
    Label getLabel();
}
