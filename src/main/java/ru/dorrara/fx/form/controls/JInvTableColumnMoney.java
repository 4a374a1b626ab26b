package ru.dorrara.fx.form.controls;

import javafx.geometry.Pos;

/**
 * A table column of sums of money: two decimals with digit groups, to the right.
 */
public class JInvTableColumnMoney<S, T> extends JInvTableColumn<S, T> {

    public JInvTableColumnMoney() {
        // Builds "CENTER-RIGHT" from the enum name.
        setStyle("-fx-alignment: " + Pos.CENTER_RIGHT.name().replace('_', '-') + ";");
    }

    @Override public String format(T value) {
        // A value that is not a number shows as in the base column.
        return value instanceof Number ? MoneyStringConverter.convertToString(value) : super.format(value);
    }
}
