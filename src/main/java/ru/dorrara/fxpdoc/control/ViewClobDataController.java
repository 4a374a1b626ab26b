/*
 * Shows the first 64K characters of a character large object in a read-only, wrapped text pane and
 * puts the object's full length in the title. A toolbar button saves the object to a chosen file
 * through a background task shown in a modal form. A null object yields only a no-data title and
 * no save button.
 */
package ru.dorrara.fxpdoc.control;

import java.io.File;
import java.util.Objects;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import ru.dorrara.bicomp.control.fxtask.ClobToFileTask;
import ru.dorrara.bicomp.control.fxtask.ReaderToFileTask;
import ru.dorrara.bicomp.control.fxtask.ViewTaskController;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.JInvFileChooser;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.textarea.JInvSearchTextPane;
import ru.dorrara.meta.IEntityProperty;
import ru.dorrara.utils.S;

public class ViewClobDataController
    extends JInvFXFormController<PClobData>
{

    @FXML
    private JInvToolBar        ToolBar;
    @FXML
    private JInvSearchTextPane ClobData;

    @Override
    protected void init()
        throws Exception
    {
        Objects.requireNonNull(getDataObject(), "PClobData is null");

        if (getDataObject().getClobData() != null)
        {
            setTitle(getBundleString("TITLE", getDataObject().getClobData().length()));

            ClobData.getTextArea().setEditable(false);
            ClobData.getTextArea().setWrapText(true);
            // Clob positions start at 1, so this reads characters 1 to 65536, or fewer for shorter
            // data; appendText adds them after whatever the pane already holds.
            ClobData.getTextArea().appendText(getDataObject().getClobData().getSubString(1, 1024 * 64));

            // The toolbar is filled only here, so a null object leaves it without a save button.
            initToolBar();
        }
        else
        {
            setTitle(getBundleString("NO_DATA"));
        }
    }

    /**
     * Инициализация toolbar'а.
     */
    private void initToolBar()
    {
        Button saveButton = ActionFactory.createButton(ActionFactory.ActionTypeEnum.SAVE_FILE, ev -> saveClob((ActionEvent) ev));
        saveButton.setDisable(getDataObject().getClobData() == null);
        ToolBar.getItems().add(saveButton);
    }

    /**
     * Вывод диалога сохранения файла, сохранение файла в фоновом потоке.
     *
     * @param ev ссылка на вызывающий {@link ActionEvent}.
     */
    private void saveClob(ActionEvent ev)
    {
        String fileName = getDataObject().getFileName();

        if (S.isNullOrEmpty(fileName))
        {
            // Формируем имя файла для сохранения по умолчанию:
            // clob<id1><id2>...<idN>.txt
            StringBuilder fn = new StringBuilder("clob");

            // Id values are joined with no separator, so ids 12 and 7 yield clob127.txt.
            PojoUtil.getEntityMetaData(getDataObject().getClass()).getIDList().forEach((IEntityProperty idProperty) -> fn.append(String.format("%s", idProperty.invokeGetter(getDataObject()))));
            fn.append(".txt");

            fileName = fn.toString();
        }

        // Вывод диалога сохранения файла
        File fi = JInvFileChooser.showSaveDialog(getViewContext().getStageOrPrimaryStage(), new File(System.getenv("TEMP")), fileName, getBundleString("SAVE_FILE"));

        // The dialog opens in the directory named by the TEMP environment variable; a null file
        // ends the method without starting a task.
        if (fi != null)
        {
            // Сохранение Clob'а в фоновом потоке с отображением результата в форме.
            new FXFormLauncher(getTaskContext(), getViewContext(), ViewTaskController.class)
                .dataObject(new ClobToFileTask(getDataObject().getClobData(), fi))
                .closeCallback(ReaderToFileTask::showViewTaskResult)
                .modal(true)
                .show();
        }
    }
}
