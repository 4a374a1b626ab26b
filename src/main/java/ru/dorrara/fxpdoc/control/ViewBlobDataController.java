/*
 * Shows a binary large object read-only: init reads at most its first 64 KiB, renders them as a
 * hex dump and as decoded text, and puts the object's full length in the title. The toolbar's save
 * button asks for a target file and hands the object to a background copy task shown in a modal
 * form. For a null object only a no-data title is set and the button is disabled.
 */
package ru.dorrara.fxpdoc.control;

import java.io.File;
import java.util.Objects;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import ru.dorrara.bicomp.control.fxtask.BlobToFileTask;
import ru.dorrara.bicomp.control.fxtask.ViewTaskController;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.JInvFileChooser;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.meta.IEntityProperty;
import ru.dorrara.utils.S;

public class ViewBlobDataController
    extends JInvFXFormController<PBlobData>
{

    @FXML
    private JInvTextArea  BlobDataText;
    @FXML
    private JInvTextArea  BlobDataHex;
    @FXML
    private JInvToolBar   ToolBar;

    @Override
    protected void init()
        throws Exception
    {
        Objects.requireNonNull(getDataObject(), "PBlobData is null");

        if (getDataObject().getBlobData() != null)
        {
            setTitle(getBundleString("TITLE", getDataObject().getBlobData().length()));

            // Blob positions start at 1, so this takes bytes 1 to 65536, or fewer for a shorter
            // object; both views show only this prefix, while the save task receives the whole
            // object.
            byte[] data = getDataObject().getBlobData().getBytes(1, 1024 * 64);

            if (data != null)
            {
                initHexArea(data);
                initTextArea(data);
            }
        }
        else
        {
            setTitle(getBundleString("NO_DATA"));
        }

        initToolBar();
    }

    private void initTextArea(byte[] data)
    {
        // Decodes with the platform default charset.
        BlobDataText.setText(new String(data));
    }

    private void initHexArea(byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        // Each row covers 16 bytes: a four-digit hex offset such as 0010: for the second row, each
        // byte as two hex digits, then a bar and the same bytes as text.
        for (int i = 0; i < data.length; i++)
        {
            if (i % 16 == 0)
            {
                sb.append(String.format("%04X", i)).append(": ");
            }
            // A negative byte such as -1 prints as FF, because X formats byte values as unsigned.
            sb.append(String.format("%02X", data[i]));
            if (i % 16 == 15)
            {
                // Whitespace and NUL become spaces so control bytes cannot break the row.
                sb.append(String.format(" | %s\n", new String(data, i - 15, 16).replaceAll("\\s", " ").replaceAll("\\x00", " ")));
            }
            else
            {
                sb.append(" ");
            }
        }

        // Выводим неполную последнюю строку: дополняем hex-часть пробелами
        // до полной ширины и добавляем её текстовое представление.
        int e = data.length % 16;
        if (e > 0)
        {
            // Example: 20 bytes give e = 4; the last row's 4 × 3 = 12 hex characters plus 36
            // padding spaces make 48, matching a full row's width before its bar.
            sb.append(String.format("%" + 3 * (16 - e) + "s", "")).append("| ").append(new String(data, data.length - e, e).replaceAll("\\s", " ").replaceAll("\\x00", " "));
        }

        BlobDataHex.setText(sb.toString());
    }

    /**
     * Инициализация toolbar'а.
     */
    private void initToolBar()
    {
        Button saveButton = ActionFactory.createButton(ActionFactory.ActionTypeEnum.SAVE_FILE, ev -> saveBlob((ActionEvent) ev));
        saveButton.setDisable(getDataObject().getBlobData() == null);

        ToolBar.getItems().add(saveButton);
    }

    /**
     * Вывод диалога сохранения файла, сохранение файла в фоновом потоке.
     *
     * @param ev ссылка на вызывающий {@link ActionEvent}.
     */
    private void saveBlob(ActionEvent ev)
    {
        String fileName = getDataObject().getFileName();

        if (S.isNullOrEmpty(fileName))
        {
            // Формируем имя файла для сохранения по умолчанию:
            // blob<id1><id2>...<idN>.bin
            StringBuilder fn = new StringBuilder("blob");
            // Id values are joined with no separator, so ids 12 and 7 yield blob127.bin.
            PojoUtil.getEntityMetaData(getDataObject().getClass()).getIDList().forEach((IEntityProperty idProperty) -> fn.append(String.format("%s", idProperty.invokeGetter(getDataObject()))));
            fn.append(".bin");

            fileName = fn.toString();
        }

        // Вывод диалога сохранения файла
        File fi = JInvFileChooser.showSaveDialog(getViewContext().getStageOrPrimaryStage(), new File(System.getenv("TEMP")), fileName, getBundleString("SAVE_FILE"));

        // The dialog opens in the directory named by the TEMP environment variable; a null file
        // ends the method without starting a task.
        if (fi != null)
        {
            // Сохранение Blob'а в фоновом потоке с отображением результата в форме.
            new FXFormLauncher(getTaskContext(), getViewContext(), ViewTaskController.class)
                .dataObject(new BlobToFileTask(getDataObject().getBlobData(), fi))
                .closeCallback(BlobToFileTask::showViewTaskResult)
                .modal(true)
                .show();
        }
    }
}
