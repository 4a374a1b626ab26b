package ru.dorrara.fxpdoc.auview;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.utils.S;

/**
 * Поиск записей в журнале аудита по старым и новым данным
 *
 */
public class EditDigController extends JInvFXFormController<PDig>
{
	@FXML
	JInvTextField OLD_DATA;

	@FXML
	JInvTextField NEW_DATA;

	@FXML
	JInvTextArea WHERE_CLAUSE;

	@Override
	protected void init() throws Exception
	{
		setTitle(getBundleString("EDIT.TITLE"));
		// One listener serves both fields, because the condition depends on both of them.
		final EditDataListener editDataListener = new EditDataListener();
		OLD_DATA.textProperty().addListener(editDataListener);
		NEW_DATA.textProperty().addListener(editDataListener);

		// Deferred so that focus is requested after the form is shown.
		Platform.runLater(OLD_DATA::requestFocus);
	}

	/**
	 * Обработчик нажатия кнопки OK
	 */
	@Override
	protected boolean onOK()
	{
		getFXEntity().commit();
		return true;
	}

	/**
	 * Перестраивает условие WHERE, когда поле становится пустым или непустым
	 */
	class EditDataListener implements ChangeListener<String>
	{
		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
		{
			// The condition is rebuilt only when a field turns empty or non-empty; other edits
			// keep the same text, since the values go in as binds.
			if(S.isNullOrEmpty(oldValue) && S.isNotNullOrEmpty(newValue) || S.isNotNullOrEmpty(oldValue) && S.isNullOrEmpty(newValue))
			{
				if(S.isNullOrEmpty(NEW_DATA.getText()) && S.isNullOrEmpty(OLD_DATA.getText()))
				{
					WHERE_CLAUSE.setText("");
					return;
				}
				StringBuilder sb = new StringBuilder();
				sb.append("EXISTS (\n")
					.append("SELECT NULL FROM V_AU_DATA WHERE V_AU_DATA.IACTION_ID = V_AU_ACTION.IACTION_ID AND (\n");
				// With both fields filled the result is "new LIKE ... OR old LIKE ...". With both
				// empty no condition is set.
				if(S.isNotNullOrEmpty(NEW_DATA.getText()))
				{
					sb.append("UPPER (CNEWDATA) LIKE '%' || UPPER (:NEW_DATA) || '%'\n");
					if(!S.isNullOrEmpty(OLD_DATA.getText()))
						sb.append("OR\n");
				}
				if(S.isNotNullOrEmpty(OLD_DATA.getText()))
					sb.append("UPPER (COLDDATA) LIKE '%' || UPPER (:OLD_DATA) || '%'\n");
				sb.append("))");
				WHERE_CLAUSE.setText(sb.toString());
			}
		}
	}

}
