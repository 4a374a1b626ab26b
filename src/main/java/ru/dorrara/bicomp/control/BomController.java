package ru.dorrara.bicomp.control;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.impl.EntitySelectBuilder;

/**
 * The message bar of a form's business process (its "bunch", e.g. {@code OPERLIST}): the
 * messages that the process's operations wrote for the user ({@code MBUNCH.Put_AT} into
 * {@code MBUNCH_AT}, each for a record), their count, the message of the current row, a list of
 * all and a button that clears them. A row's record reference is its {@code @Id} values joined by
 * {@code /} (a document: {@code Num/ANum}). View {@code fxml/Bom.fxml}, loaded into the form's pane.
 */
public class BomController<T> {

    @FXML private Label count;
    @FXML private Label message;
    @FXML private Button show;
    @FXML private Button clear;

    private SQLDataSet<T> dataSet;
    private String process;
    private final List<String[]> messages = new ArrayList<>();

    /**
     * Shows the messages of the process for the data set's rows; {@code keep}: the messages of
     * earlier work stay, else they are cleared now.
     */
    public void init(SQLDataSet<T> ds, String process, boolean keep) {
        this.dataSet = ds;
        this.process = process;
        if (!keep)
            deleteMessages();
        // Any change of the current row, including to none, redraws the message line.
        ds.currentRowProperty().addListener((o, was, row) -> showCurrent());
        // Whenever the rows change, the messages are read again, so messages that an operation
        // wrote while reloading the rows appear.
        ds.getRows().addListener((ListChangeListener<T>) c -> refreshBomMessage());
        show.setOnAction(e -> showAll());
        clear.setOnAction(e -> {
            deleteMessages();
            refreshBomMessage();
        });
        refreshBomMessage();
    }

    /** Reads the process's messages again (after an operation that may have written some). */
    public void refreshBomMessage() {
        // Cleared before the query, so a failed read leaves no messages of an earlier read behind.
        messages.clear();
        try (PreparedStatement st = connection().prepareStatement(
                "SELECT CRECORDREF, CMESSAGE FROM MBUNCH_AT WHERE CPROCESS = ? AND CUSER = USER() ORDER BY ID")) {
            st.setString(1, process);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next())
                    messages.add(new String[]{rs.getString(1), rs.getString(2)});
            }
        } catch (SQLException ex) {
            // On failure the count and buttons keep their earlier state; the error takes the
            // message line.
            message.setText(ex.getMessage());
            return;
        }
        count.setText(messages.isEmpty() ? "Сообщений нет" : "Сообщений: " + messages.size());
        show.setDisable(messages.isEmpty());
        clear.setDisable(messages.isEmpty());
        showCurrent();
    }

    /** The message of the current row, where there is one. */
    private void showCurrent() {
        String ref = recordRef(dataSet.getCurrentRow());
        // All messages of the row's record are joined with "; ". Messages without a record never
        // match a row, and no current row gives empty text.
        message.setText(messages.stream().filter(m -> m[0] != null && m[0].equals(ref)).map(m -> m[1])
                .collect(Collectors.joining("; ")));
    }

    /** The record reference of a row: its {@code @Id} values joined by {@code /}. */
    static String recordRef(Object row) {
        if (row == null)
            return null;
        // A row with @Id values 12 and 3 gives "12/3". A null value gives "null".
        return EntitySelectBuilder.properties(row.getClass()).values().stream().filter(EntitySelectBuilder.Property::isId)
                .map(p -> String.valueOf(p.get(row))).collect(Collectors.joining("/"));
    }

    private void showAll() {
        ListView<String> list = new ListView<>();
        // A message without a record is listed without the "ref: " prefix.
        messages.forEach(m -> list.getItems().add((m[0] == null ? "" : m[0] + ": ") + m[1]));
        Alert a = new Alert(Alert.AlertType.INFORMATION);
        // Owned by the form's window, so the dialog stays above it.
        a.initOwner(show.getScene().getWindow());
        a.setTitle(count.getText());
        a.setHeaderText(null);
        a.getDialogPane().setContent(list);
        a.setResizable(true);
        a.showAndWait();
    }

    /** Deletes the user's messages of the process (they are gone once the form's session commits). */
    private void deleteMessages() {
        // Runs on the data set's connection, so the delete belongs to the form's session.
        try (PreparedStatement st = connection().prepareStatement("DELETE FROM MBUNCH_AT WHERE CPROCESS = ? AND CUSER = USER()")) {
            st.setString(1, process);
            st.executeUpdate();
        } catch (SQLException ex) {
            message.setText(ex.getMessage());
        }
    }

    private Connection connection() throws SQLException {
        return dataSet.getTaskContext().getConnection();
    }
}
