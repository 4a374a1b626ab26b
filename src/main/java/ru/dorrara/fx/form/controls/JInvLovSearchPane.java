package ru.dorrara.fx.form.controls;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import ru.dorrara.fx.form.lov.AbstractEntityLovBase;

/**
 * The search field of a choice list's table: the table keeps the rows whose value column starts
 * with the text typed.
 */
public class JInvLovSearchPane extends HBox {

    private final TextField text = new TextField();

    public JInvLovSearchPane() {
        super(5);
        setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(text, Priority.ALWAYS);
        text.setId("LOV_SEARCH");
        getChildren().addAll(new Label("Поиск"), text);
    }

    /**
     * Joins the field to the table: it starts with {@code filterString} (the table is queried by
     * its owner), and searches as the text changes ({@code searchAsTyped}) or on Enter.
     */
    public void init(JInvTable<?> table, boolean searchAsTyped, String choiceFilter, String filterString, String valueColumnName) {
        text.setText(filterString);
        AbstractEntityLovBase.filterByValue(table.getDataSetAdapter().getDataSet(), choiceFilter, valueColumnName, filterString);
        Runnable search = () -> {
            AbstractEntityLovBase.filterByValue(table.getDataSetAdapter().getDataSet(), choiceFilter, valueColumnName, text.getText());
            table.executeQuery();
        };
        if (searchAsTyped)
            text.textProperty().addListener((o, was, is) -> search.run());
        text.setOnAction(e -> search.run());
    }
}
