/*
 * Loads the data object's character stream into an XML viewer and sets a title, or sets only a
 * no-data title when the stream is null.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Reader;
import java.util.Objects;

import javafx.fxml.FXML;

import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvXMLViewer;

public class ViewXmlDataController
        extends JInvFXFormController<ICharacterData>
{
    @FXML
    private JInvXMLViewer ClobData;

    @Override
    protected void init()
            throws Exception
    {
        Objects.requireNonNull(getDataObject(), "ICharacterData is null");

        Reader cs = getDataObject().getCharacterStream();

        if (cs != null)
        {
            setTitle(getBundleString("TITLE"));

            // Gives the viewer the data object's file name to use when saving.
            ClobData.setSavingfilename(getDataObject().getFileName());
            ClobData.loadReader(cs);
        }
        else
            setTitle(getBundleString("NO_DATA"));
    }
}
