package ru.dorrara.bicomp.control;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;

import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.icons.enums.IconSize;

/**
 * The header of a dialog form, as an alert's: a sign of the kind of message and its text (view
 * {@code fxml/AlertHeader.fxml}, loaded into the form's header pane).
 */
public class AlertHeaderController {

    /** The kind of message the header's sign shows. */
    public enum ImageTypeEnum {
        INFORMATION(FontAwesome.fa_info_circle, Color.STEELBLUE),
        WARNING(FontAwesome.fa_warning, Color.DARKORANGE),
        CONFIRM(FontAwesome.fa_question_circle_o, Color.STEELBLUE),
        ERROR(FontAwesome.fa_ban, Color.FIREBRICK);

        private final FontAwesome glyph;
        private final Color color;

        ImageTypeEnum(FontAwesome glyph, Color color) {
            this.glyph = glyph;
            this.color = color;
        }
    }

    @FXML private Label image;
    @FXML private Label text;

    private ImageTypeEnum imageType;

    @FXML
    private void initialize() {
        // Until a type is set, the sign is CONFIRM.
        setImageType(ImageTypeEnum.CONFIRM);
    }

    public String getText() {
        return text.getText();
    }

    public void setText(String value) {
        text.setText(value);
    }

    public ImageTypeEnum getImageType() {
        return imageType;
    }

    /** Shows the sign of the kind of message. */
    public void setImageType(ImageTypeEnum type) {
        imageType = type;
        // The factory label is only a template: its text, style classes, font and fill are copied
        // onto the view's label, which stays in place. Its own style classes are replaced.
        Label l = IconFactory.getLabel(type.glyph, IconSize.LARGE, type.color);
        image.setText(l.getText());
        image.getStyleClass().setAll(l.getStyleClass());
        image.setFont(l.getFont());
        image.setTextFill(l.getTextFill());
    }
}
