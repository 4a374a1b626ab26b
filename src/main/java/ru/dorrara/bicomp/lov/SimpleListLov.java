/*
 * Offers a fixed list of values in a dialog where showChoiceList keeps the items matching the
 * typed prefix, shows each through toText, and on OK sets the selected item as the value before
 * calling back. The constructor's check accepts a typed value only when it is null or in the
 * current items, so setItems changes both what is shown and what is accepted.
 */
package ru.dorrara.bicomp.lov;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.StringConverter;

import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.lov.AbstractLovBase;
import ru.dorrara.fx.form.lov.ILov;

/**
 * A choice list of values given as a list, shown through a converter (as they are without one);
 * the text typed keeps the values whose text starts with it.
 */
public class SimpleListLov<T> extends AbstractLovBase<T> {

    private List<T> items = new ArrayList<>();
    private StringConverter<T> converter;

    /** A value typed is taken only when the list offers it. */
    public SimpleListLov() {
        setCheck((v, doSetValue) -> {
            // Null always passes, so the field can be cleared, and containment uses equals, so a
            // value equal to an item passes.
            boolean ok = v == null || items.contains(v);
            if (ok && doSetValue)
                setValue(v);
            return ok;
        });
    }

    public SimpleListLov(List<T> items) {
        this();
        setItems(items);
    }

    public void setItems(List<T> items) {
        // Null becomes an empty list, so the check and the dialog never meet null. A non-null list
        // is kept as given, so later changes to it show up in the next check.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * The raw type accepts a converter for any type, and a mismatched one fails with
     * ClassCastException only when toText calls it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setConverter(StringConverter converter) {
        this.converter = converter;
    }

    public StringConverter<T> getConverter() {
        return converter;
    }

    /** The text a value is shown by. */
    public String toText(T item) {
        return item == null ? "" : converter != null ? converter.toString(item) : item.toString();
    }

    @Override
    public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<T>> callback) {
        ListView<T> list = new ListView<>();
        // A null or empty filter keeps every item. Otherwise an item stays when its shown text or
        // String.valueOf starts with the filter, case-sensitively, so filter "Ab" keeps an item
        // shown as "Abc" but not "abc".
        for (T item : items)
            if (filterString == null || filterString.isEmpty() || toText(item).startsWith(filterString) || String.valueOf(item).startsWith(filterString))
                list.getItems().add(item);
        list.setCellFactory(l -> new ListCell<>() {
            @Override protected void updateItem(T item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty ? null : toText(item));
            }
        });
        if (!list.getItems().isEmpty())
            list.getSelectionModel().selectFirst();
        Dialog<ButtonType> d = new Dialog<>();
        d.setTitle(getTitle());
        d.setResizable(true);
        if (vc != null && vc.getStage() != null)
            d.initOwner(vc.getStage());
        d.getDialogPane().setContent(list);
        d.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        d.getDialogPane().lookupButton(ButtonType.OK).disableProperty().bind(list.getSelectionModel().selectedItemProperty().isNull());
        list.setOnMouseClicked(e -> {
            // setResult closes the dialog as OK, so a double-click acts like pressing OK.
            if (e.getClickCount() == 2 && list.getSelectionModel().getSelectedItem() != null)
                d.setResult(ButtonType.OK);
        });
        // Every way of closing passes through here, so the callback runs once per dialog, with
        // false for any result but OK.
        d.setOnHidden(e -> {
            boolean ok = d.getResult() == ButtonType.OK;
            if (ok)
                setValue(list.getSelectionModel().getSelectedItem());
            callback.accept(ok, this);
        });
        d.show();
    }
}
