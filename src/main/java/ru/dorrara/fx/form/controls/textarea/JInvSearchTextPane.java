package ru.dorrara.fx.form.controls.textarea;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * A text area with a search field over it: Enter in the field selects the next place the text
 * typed occurs (case ignored), from the caret on, starting over at the top.
 */
public class JInvSearchTextPane extends BorderPane {

    private final TextArea textArea = new TextArea();
    private final TextField search = new TextField();

    public JInvSearchTextPane() {
        HBox bar = new HBox(5, new Label("Поиск"), search);
        bar.setAlignment(Pos.CENTER_LEFT);
        bar.setPadding(new Insets(3));
        HBox.setHgrow(search, Priority.ALWAYS);
        setTop(bar);
        setCenter(textArea);
        search.setOnAction(e -> findNext());
    }

    private void findNext() {
        String what = search.getText();
        if (what == null || what.isEmpty())
            return;
        // Both the text and the search string are lowercased, so the match ignores case.
        String text = textArea.getText().toLowerCase();
        // The search starts at the selection's end, so pressing Enter again moves past the match
        // just selected.
        int at = text.indexOf(what.toLowerCase(), textArea.getSelection().getEnd());
        // When nothing is found after the caret, the search starts over from the top.
        if (at < 0)
            at = text.indexOf(what.toLowerCase());
        if (at >= 0)
            textArea.selectRange(at, at + what.length());
    }

    public TextArea getTextArea() {
        return textArea;
    }
}
