package ru.dorrara.bicomp.util;

import java.math.BigDecimal;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

/**
 * Listens to the value of a field and shows its text red while the value fails the predicate
 * (no value is shown plainly).
 */
public class TextFieldPredicateDecorator<T> implements ChangeListener<T> {

    static final String FAILED_STYLE = "-fx-text-fill: red;";

    /** A check of an amount. */
    @FunctionalInterface
    public interface DecimalPredicate {
        boolean test(BigDecimal v);
    }

    private final Predicate<T> predicate;

    public TextFieldPredicateDecorator(Predicate<T> predicate) {
        this.predicate = predicate;
    }

    /** For the amount of a money or number field. */
    public TextFieldPredicateDecorator(DecimalPredicate predicate) {
        // This constructor fits only fields whose value is a BigDecimal; any other value throws
        // ClassCastException at the first change.
        this.predicate = v -> predicate.test((BigDecimal) v);
    }

    @Override
    public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {
        // Only a property whose bean is a Node is styled; other observables are ignored. Setting
        // the style replaces the node's whole inline style, so "" also clears any other inline
        // style.
        if (observable instanceof ReadOnlyProperty && ((ReadOnlyProperty<?>) observable).getBean() instanceof Node)
            ((Node) ((ReadOnlyProperty<?>) observable).getBean()).setStyle(newValue == null || predicate.test(newValue) ? "" : FAILED_STYLE);
    }
}
