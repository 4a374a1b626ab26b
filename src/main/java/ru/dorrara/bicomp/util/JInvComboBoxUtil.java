package ru.dorrara.bicomp.util;

import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyEvent;
import javafx.util.StringConverter;

import ru.dorrara.bicomp.stringconverter.MapStringConverter;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

/** Choice lists that pick their item as the user types its text. */
public final class JInvComboBoxUtil {

    /** How long (ms) typed letters are kept together as one beginning of a text. */
    static final long TYPING_PAUSE = 1000;

    private JInvComboBoxUtil() {
    }

    /** Offers the converter's keys, shown by their texts, and picks the item whose text begins as typed. */
    public static <K> void createAutoCompletionBinding(JInvComboBoxSimple<K> combo, MapStringConverter<K> converter) {
        // The converter is applied first, so the item texts matched below come from it.
        converter.apply(combo);
        createAutoCompletionBinding(combo);
    }

    /** Picks, as the user types, the first item of the list whose text begins with the letters typed. */
    public static <K> void createAutoCompletionBinding(ComboBox<K> combo) {
        StringBuilder typed = new StringBuilder();
        // An array, so the handler can keep the time of the last key.
        long[] last = {0};
        combo.addEventHandler(KeyEvent.KEY_TYPED, e -> {
            String ch = e.getCharacter();
            // Control characters are skipped. An editable combo box is left to its own editor,
            // which takes the typed text itself.
            if (ch == null || ch.isEmpty() || Character.isISOControl(ch.charAt(0)) || combo.isEditable())
                return;
            // Only keys aimed at the combo box itself or at one of its direct children count.
            if (e.getTarget() != combo && !(e.getTarget() instanceof javafx.scene.Node && ((javafx.scene.Node) e.getTarget()).getParent() == combo))
                return;
            // After a pause longer than TYPING_PAUSE, the search starts anew. "a" then "b" 500 ms
            // later seeks "ab"; "b" 1500 ms later seeks "b".
            if (System.currentTimeMillis() - last[0] > TYPING_PAUSE)
                typed.setLength(0);
            last[0] = System.currentTimeMillis();
            typed.append(ch.toLowerCase());
            StringConverter<K> sc = combo.getConverter();
            for (K item : combo.getItems()) {
                String text = sc == null ? String.valueOf(item) : sc.toString(item);
                // The match ignores case, and the first match in list order wins. With no match,
                // the value stays and the event goes on.
                if (text != null && text.toLowerCase().startsWith(typed.toString())) {
                    combo.setValue(item);
                    e.consume();
                    return;
                }
            }
        });
    }
}
