package ru.dorrara.fxpdoc.settlbnk;

import java.util.ArrayList;

import ru.dorrara.bicomp.lov.SimpleListLov;
import ru.dorrara.bicomp.stringconverter.BundleStringConverter;

/**
 * Класс оболочка над справочником для стандартизации
 *
 */
public class TurnoverKindHelper {

    /**
     * Элемент LOV для оболочки
     *
     * @see TurnoverKindHelper
     */
    public static class Lov extends SimpleListLov<String> {
        /**
         * Items are the keys of the TurnoverKind bundle, and the same converter turns each key
         * into its display text, so adding a key to the bundle adds a choice to the list.
         */
        public Lov() {
            StringConverter sc = new StringConverter();
            setItems(new ArrayList<>(sc.keySet()));
            setConverter(sc);
        }
    }

    /**
     * Аналог toString для оболочки
     *
     * @see TurnoverKindHelper
     */
    public static class StringConverter extends BundleStringConverter {
        public StringConverter() {
            // Display strings are read from the "TurnoverKind" bundle that belongs to
            // TurnoverKindHelper.
            super(TurnoverKindHelper.class, "TurnoverKind");
        }
    }

}
