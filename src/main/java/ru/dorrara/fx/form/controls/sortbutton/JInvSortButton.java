package ru.dorrara.fx.form.controls.sortbutton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/**
 * A button with the sort order of a list: the order is written {@code ~TERM~TERM~} (each term a
 * column, maybe with {@code DESC}); its menu offers each term, and the one chosen goes first (chosen
 * again while first, its direction turns). {@link #getOrderBy()} gives it as SQL.
 */
public class JInvSortButton extends MenuButton {

    private final StringProperty orderBy = new SimpleStringProperty(this, "orderBy");

    public JInvSortButton() {
        setText("Сортировка");
        // The menu is rebuilt on every change of the order, including changes from choose and
        // setOrderBy. A term offered in the menu is therefore always among the current terms.
        orderBy.addListener((o, was, is) -> buildMenu());
    }

    private List<String> terms() {
        // A null order gives no terms, and blank pieces are dropped: "~~A~ B DESC~" gives [A, B
        // DESC]. The list is mutable because choose edits it.
        return orderBy.get() == null ? new ArrayList<>()
                : Arrays.stream(orderBy.get().split("~")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toCollection(ArrayList::new));
    }

    private void buildMenu() {
        getItems().clear();
        List<String> terms = terms();
        for (String t : terms) {
            MenuItem mi = new MenuItem(t);
            mi.setOnAction(e -> choose(t));
            getItems().add(mi);
        }
        setTooltip(terms.isEmpty() ? null : new javafx.scene.control.Tooltip(getOrderBy()));
    }

    private void choose(String term) {
        List<String> terms = terms();
        int i = terms.indexOf(term);
        if (i == 0)
            terms.set(0, term.toUpperCase().endsWith(" DESC") ? term.substring(0, term.length() - 5).trim() : term + " DESC");
        else {
            terms.remove(i);
            terms.add(0, term);
        }
        orderBy.set("~" + String.join("~", terms) + "~");
    }

    /** The order as an SQL {@code ORDER BY} list; null for none. */
    public String getOrderBy() {
        List<String> terms = terms();
        return terms.isEmpty() ? null : String.join(", ", terms);
    }

    /** Sets the order: {@code ~TERM~TERM~} (a plain comma list is taken too). */
    public void setOrderBy(String order) {
        // "A,B DESC" becomes "~A~B DESC~", and terms() trims each piece. A string that already
        // holds a ~ is kept as it is.
        orderBy.set(order == null || order.contains("~") ? order : "~" + order.replace(',', '~') + "~");
    }

    public StringProperty orderByProperty() {
        return orderBy;
    }
}
