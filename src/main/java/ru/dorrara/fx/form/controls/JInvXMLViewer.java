/*
 * Shows a text in a read-only monospaced area under a toolbar whose one button saves that text to
 * a file. loadReader fills the area, getText reads it back, and the saving file name, set
 * beforehand, is the name the save dialog offers first. Saving writes the area's current text as
 * UTF-8, and a write failure is shown in an error alert rather than thrown.
 */
package ru.dorrara.fx.form.controls;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;

import ru.dorrara.fx.form.Alerts;

/**
 * Shows an XML text (read only) and saves it to a file the user picks, offered under the saving
 * file name.
 */
public class JInvXMLViewer extends BorderPane {

    private final TextArea text = new TextArea();
    private String savingfilename;

    public JInvXMLViewer() {
        text.setEditable(false);
        text.setStyle("-fx-font-family: monospace;");
        Button save = new Button("Сохранить в файл");
        save.setOnAction(e -> save());
        setTop(new ToolBar(save));
        setCenter(text);
    }

    /** Reads the whole text and shows it; the reader is closed. */
    public void loadReader(Reader reader) {
        try (BufferedReader r = new BufferedReader(reader)) {
            // Lines split on \n, \r or \r\n are joined with \n, so every line ending becomes \n
            // and a final line break is dropped.
            text.setText(r.lines().collect(Collectors.joining("\n")));
        } catch (IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
    }

    public String getText() {
        return text.getText();
    }

    public void setSavingfilename(String savingfilename) {
        this.savingfilename = savingfilename;
    }

    public String getSavingfilename() {
        return savingfilename;
    }

    private void save() {
        FileChooser fc = new FileChooser();
        fc.setInitialFileName(savingfilename);
        fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("XML", "*.xml"));
        File f = fc.showSaveDialog(getScene().getWindow());
        // Null means the user closed the dialog without choosing a file, so nothing is written.
        if (f == null)
            return;
        try {
            Files.writeString(f.toPath(), text.getText(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Alerts.error(getScene().getWindow(), ex.getMessage());
        }
    }
}
