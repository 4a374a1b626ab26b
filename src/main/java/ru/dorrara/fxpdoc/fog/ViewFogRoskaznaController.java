package ru.dorrara.fxpdoc.fog;

import java.util.function.BiConsumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.util.StringConverter;

import ru.dorrara.bicomp.stringconverter.DataSetStringConverter;
import ru.dorrara.bicomp.util.JInvSimpleCellRenderer;
import ru.dorrara.bicomp.util.WhenNewRecordInstance;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.meta.IEntityProperty;

/**
 * FOG. Контроллер формы просмотра записей FOG_ROSKAZNA.
 *
 */
public class ViewFogRoskaznaController extends JInvFXBrowserController {

    @FXML
    private JInvTable<PFogRoskazna> FOG_ROSKAZNA;

    @FXML
    private JInvTableColumn<PFogRoskazna, String> CCODE;

    @FXML
    private JInvToolBar toolBar;

    @FXML
    private JInvTextField CBUDNAME;

    @FXML
    private JInvTextField CTOFKNAME;

    private StringConverter<String> scTofk;

    private final XXIDataSet<PFogRoskazna> dsFOG_ROSKAZNA = new XXIDataSet<>();

    protected Integer getSSCODE() {
	return 212;
    }

    private void initDataSet() throws Exception {

	dsFOG_ROSKAZNA.setTaskContext(getTaskContext());
	dsFOG_ROSKAZNA.setRowClass(PFogRoskazna.class);

	//При получении записи устанавливаем на поле наимменование ТОФК значенеи из справочника IDataSet
	WhenNewRecordInstance.create(dsFOG_ROSKAZNA, new ShowTofkName());
    }

    @Override
    protected void init() throws Exception {

	this.setTitle(getBundleString("VIEW.TITLE"));
	initDataSet();

	DSFXAdapter<PFogRoskazna> dsfx = DSFXAdapter.bind(dsFOG_ROSKAZNA, FOG_ROSKAZNA, null, false);

	//Включаем возможнось фильтрации при нажатии  клавиш клавиатуры
	dsfx.setEnableFilter(true);

	//Связываем поля ввода на форме с полями DataSet
	dsfx.bindControl(CBUDNAME);

	// Инициализация и включение в работу тулбара
	initToolBar();

	//Добавим к таблице функции типовых операций из toolbar
	FOG_ROSKAZNA.setToolBar(toolBar);

	//Определяем действия выполняемые при нажатии на кнопки тулбара
	FOG_ROSKAZNA.setAction(ActionFactory.ActionTypeEnum.CREATE, event -> doOperation(FormModeEnum.VM_INS));
	// VM_NONE marks "create by copy"; doOperation turns it into VM_INS when a current row exists.
	FOG_ROSKAZNA.setAction(ActionFactory.ActionTypeEnum.CREATE_BY, event -> doOperation(FormModeEnum.VM_NONE));
	FOG_ROSKAZNA.setAction(ActionFactory.ActionTypeEnum.VIEW, event -> doOperation(FormModeEnum.VM_SHOW));
	FOG_ROSKAZNA.setAction(ActionFactory.ActionTypeEnum.UPDATE, event -> doOperation(FormModeEnum.VM_EDIT));
	FOG_ROSKAZNA.setAction(ActionFactory.ActionTypeEnum.DELETE, event -> doOperation(FormModeEnum.VM_DEL));
	FOG_ROSKAZNA.setAction(ActionFactory.ActionTypeEnum.REFRESH, event -> doRefresh());

	// Built after initDataSet, but ShowTofkName reads scTofk, so any record change before this
	// line would throw; doRefresh below is the first query and comes after it.
	scTofk = new DataSetStringConverter<>(populateDataSet(PTofk.class, 2), PTofk::getCCODE, PTofk::getCDESCRIPTION);
	CCODE.setCellRenderer(new JInvSimpleCellRenderer<PFogRoskazna, String>(scTofk));

	doRefresh();

    }

    private void doRefresh() {
	FOG_ROSKAZNA.executeQuery();
    }

    private void initToolBar() {
	//Установим на панель кнопки в соответствии с перечнем предопределнных действий
	toolBar.setStandartActions(new ActionFactory.ActionTypeEnum[] { ActionFactory.ActionTypeEnum.CREATE, ActionFactory.ActionTypeEnum.CREATE_BY, ActionFactory.ActionTypeEnum.VIEW, ActionFactory.ActionTypeEnum.UPDATE, ActionFactory.ActionTypeEnum.DELETE });
	//теперь добавим кнопку импорта - ее нет в штатном наборе
	toolBar.getItems().add(ActionFactory.createButton(ActionFactory.ActionTypeEnum.IMPORT, (ActionEvent ev) -> onImport(ev)));
    }

    /**
     * Обработчик установленный на кнопку импорта
     *
     * @param ev
     */
    private void onImport(ActionEvent ev) {
	// Refresh runs unconditionally after the import dialog, so any imported rows show even if the
	// dialog changed nothing.
	FogRoskaznaImport.showImport(getViewContext(), getTaskContext());
	//При необходимости оновить таблицу
	doRefresh();
    }

    /**
     * Стандартный обработчик событий создать изменить посмотреть и т.д.
     *
     * @param mode
     */
    private void doOperation(FormModeEnum mode) {

	PFogRoskazna p = null;

	switch (mode) {
	    case VM_INS:
		p = new PFogRoskazna();
		break;
	    case VM_EDIT:
	    case VM_SHOW:
	    case VM_DEL:
		p = dsFOG_ROSKAZNA.getCurrentRow();
		break;
	    case VM_NONE:
		// With no current row nothing is copied, p stays null and no form opens.
		if (null != dsFOG_ROSKAZNA.getCurrentRow()) {
		    // Режим создать новый по старому
		    mode = FormModeEnum.VM_INS;
		    // Заполняем форму данными из текущей записи
		    p = new PFogRoskazna();
		    // Через метаданные заполняем все простые свойства
		    for (@SuppressWarnings("rawtypes") IEntityProperty ep : EntityMetadataFactory.getEntityMetaData(PFogRoskazna.class).getPropertiesMap().values())
			// Если не транзиентое и не первичный ключ
			if (!ep.isTransient() && !ep.isId())
			    ep.invokeSetter(p, ep.invokeGetter(dsFOG_ROSKAZNA.getCurrentRow()));
		}
		break;
	    default:
		break;
	}

	// Null for unknown modes or an empty table, in which case the action is silently ignored.
	if (p != null) {

	    new FXFormLauncher(this, EditFogRoskaznaController.class).dataObject(p).dialogMode(mode).initProperties(getInitProperties()).callback(this::doFormResult) // построение функции обратного вызова для анализа ответа пользователя
		    .doModal();
	}

    }

    /**
     * doFormResult - обработка отклика диалогового окна
     *
     * @param result
     * @param formController
     */
    private void doFormResult(final FormReturnEnum result, JInvFXFormController<PFogRoskazna> formController) {
	// Cancel or any other result leaves the dataset untouched; focus still returns to the table.
	if (FormReturnEnum.RET_OK == result)
	    // ответ кнопка
	    switch (formController.getFormMode()) {
		case VM_INS:
		    // Inserted after the current row with the last flag true, the form's object itself
		    // goes into the dataset.
		    dsFOG_ROSKAZNA.insertRow(formController.getDataObject(), IDataSet.InsertRowModeEnum.AFTER_CURRENT, true);
		    break;
		case VM_EDIT:
		    dsFOG_ROSKAZNA.updateCurrentRow(formController.getDataObject());
		    break;
		case VM_DEL:
		    // Removes the current row, assuming it is still the one passed to the form when the
		    // dialog opened.
		    dsFOG_ROSKAZNA.removeCurrentRow();
		    break;
		default:
		    break;
	    }
	// сделать активной таблицу
	FOG_ROSKAZNA.requestFocus();

    }

    /**
     * При получении новой записи выводит в поле CTOFKNAME наименование ТОФК по коду CCODE.
     */
    private class ShowTofkName implements BiConsumer<Boolean, PFogRoskazna> {

	@Override
	public void accept(Boolean isEmpty, PFogRoskazna newEntity) {
	    // isEmpty is unboxed, so a null flag from the caller would throw NullPointerException.
	    if (isEmpty)
		Controls.setValue(CTOFKNAME, null);
	    else
		Controls.setValue(CTOFKNAME, scTofk.toString(newEntity.getCCODE()));
	}
    }

}
