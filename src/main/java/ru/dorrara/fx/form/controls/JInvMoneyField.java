package ru.dorrara.fx.form.controls;

/**
 * A field for a sum of money: two decimals, shown with digit groups as
 * {@link MoneyStringConverter} writes them.
 */
public class JInvMoneyField extends JInvBigDecimalField {

    public JInvMoneyField() {
        super(new MoneyStringConverter());
        // Typed sums round half up to two decimals: 10.005 becomes 10.01.
        setScale(2);
        setAlignment(javafx.geometry.Pos.CENTER_RIGHT);
    }
}
