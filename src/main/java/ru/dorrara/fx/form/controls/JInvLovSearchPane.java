package ru.dorrara.fx.form.controls;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Pair;

import ru.dorrara.dataset.DataSetEvent;
import ru.dorrara.dataset.IDataSetListener;
import ru.dorrara.dataset.SQLDataSet;

/**
 * The search field of a choice list's table: the table keeps the rows that meet the list's
 * choice filter and whose value column starts with the text typed.
 */
public class JInvLovSearchPane extends HBox {

    private final TextField text = new TextField();
    private Runnable callBack;
    /**
     * Set when the data set runs a query between init and the deferred first search.
     */
    private boolean ranFirst;

    public JInvLovSearchPane() {
        super(5);
        setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(text, Priority.ALWAYS);
        text.setId("LOV_SEARCH");
        getChildren().addAll(new Label("Поиск"), text);
    }

    /** What runs once the search text is applied; by default the table is queried again. */
    public void setCallBack(Runnable callBack) {
        this.callBack = callBack;
    }

    /**
     * Joins the field to the table: it starts with {@code filterString} (the table is queried by
     * its owner; an owner that hands the field its refresh as the callback and has not queried
     * the table once its form is set up leaves the first search to the field), and searches as
     * the text changes ({@code searchAsTyped}) or on Enter.
     */
    public void init(JInvTable<?> table, boolean searchAsTyped, String choiceFilter, String filterString, String valueColumnName) {
        init(table, searchAsTyped, choiceFilter, true, filterString, valueColumnName);
    }

    /** As above, the choice filter given with whether it restricts (a pair of both; null for none). */
    public void init(JInvTable<?> table, boolean searchAsTyped, Pair<String, Boolean> choiceFilter, String filterString, String valueColumnName) {
        init(table, searchAsTyped, choiceFilter == null ? null : choiceFilter.getKey(), choiceFilter == null || Boolean.TRUE.equals(choiceFilter.getValue()),
                filterString, valueColumnName);
    }

    /** As above; {@code restrict}: the choice filter restricts the data set's own condition (else stands for it). */
    public void init(JInvTable<?> table, boolean searchAsTyped, String choiceFilter, boolean restrict, String filterString, String valueColumnName) {
        // A blank choice filter counts as none.
        String given = choiceFilter == null || choiceFilter.isBlank() ? null : choiceFilter;
        SQLDataSet<?> ds = table.getDataSetAdapter().getDataSet();
        // A choice list's data set (AbstractEntityLovBase.createDataSet) carries the choice filter
        // with its :NAME binds already made positional: that form is kept.
        String cf = given != null && given.matches("(?s).*:[A-Za-z_].*") && ds.getFilter() != null && ds.getFilter().getSQL() != null
                ? ds.getFilter().getSQL() : given;
        // Set before any listener is attached, so this does not trigger a search.
        text.setText(filterString);
        // This filters but does not query; querying is left to the owner or to the deferred
        // search.
        filter(table.getDataSetAdapter().getDataSet(), cf, restrict, valueColumnName, filterString);
        // The data set is fetched on each search, so the one filtered is whatever the adapter
        // holds at that moment.
        Runnable search = () -> {
            filter(table.getDataSetAdapter().getDataSet(), cf, restrict, valueColumnName, text.getText());
            if (callBack != null)
                callBack.run();
            else
                table.executeQuery();
        };
        if (searchAsTyped)
            text.textProperty().addListener((o, was, is) -> search.run());
        // Enter always searches, even when typing already does.
        text.setOnAction(e -> search.run());
        IDataSetListener queried = e -> {
            if (e.getEventType() == DataSetEvent.DataSetEventType.EXECUTE)
                ranFirst = true;
        };
        // The listener lives only until the deferred runnable: any query run while the form is set
        // up marks the first search as done.
        ds.addDataSetListener(queried);
        // Runs after the current event. The listener is removed first, so later queries don't
        // count; without a callback nothing is queried here.
        Platform.runLater(() -> {
            ds.removeDataSetListener(queried);
            if (!ranFirst && callBack != null)
                search.run();
        });
    }

    /**
     * Keeps the rows that meet the choice filter and whose value column starts with the text (all
     * of them for no text); the parameters of the select and of the filter stay.
     */
    private static void filter(SQLDataSet<?> ds, String choiceFilter, boolean restrict, String valueColumnName, String text) {
        // Parameter slots of the select and the choice filter, counting every ? character. For
        // example, one in the select and two in the filter give n = 3, and the search text is
        // bound at index 3.
        int n = (int) ds.getSQL().chars().filter(c -> c == '?').count()
                + (choiceFilter == null ? 0 : (int) choiceFilter.chars().filter(c -> c == '?').count());
        // Drops everything past those slots, such as the search text bound by the previous search.
        while (ds.getParameters().size() > n)
            ds.getParameters().remove(n);
        if (text == null || text.isEmpty()) {
            ds.setFilter(choiceFilter, restrict, false);
        } else {
            // The choice filter is wrapped in parentheses so an OR inside it stays within it. The
            // pattern text% keeps values starting with the text.
            ds.setFilter((choiceFilter == null ? "" : "(" + choiceFilter + ") AND ") + valueColumnName + " LIKE ?", restrict, false);
            ds.setParameter(n, text + "%");
        }
    }
}
