package ru.dorrara.fx.form.lov;

import java.util.function.BiConsumer;

import ru.dorrara.fx.form.ViewContext;

/**
 * A choice list: shows the rows to choose from and keeps the value of the one chosen.
 */
public interface ILov<K> {

    /**
     * Opens the list over the view context, starting from the text typed; the callback gets
     * whether a row was chosen.
     */
    void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<K>> callback);

    /** Whether the list offers the value (a value typed rather than chosen); the list then holds it. */
    boolean checkValue(K value);

    /** The chosen row's value. */
    K getValue();
}
