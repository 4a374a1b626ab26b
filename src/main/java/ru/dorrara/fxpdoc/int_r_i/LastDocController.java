/*
 * Shows the current user's recent documents in the LDN table and opens a chosen one from its
 * context menu. After FXML loading, initialize localizes the view; the owner must then call init,
 * which binds a dataset to the table, wires the table's CLEAR action to clear and attaches the
 * context menu. clear asks for confirmation, runs the CLEAR_LDN server call and requeries the
 * table. The nested menu controller parses a row's place string into a kind, an optional digit and
 * an id, then dispatches to one of three show actions with the table's controller as their
 * context.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ContextMenu;
import javafx.scene.layout.VBox;

import ru.dorrara.bicomp.control.AbstractJInvTableContextMenuController;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.MoneyStringConverter;
import ru.dorrara.fxpdoc.action.ActionShowDpDoc;
import ru.dorrara.fxpdoc.action.ActionShowFile;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.document.PShowFileBase;

/**
 * Типовой контроллер для списка последних документов
 */
public class LastDocController implements Initializable {
	@FXML private VBox root;
	@FXML private JInvTable<PLdn> LDN;
	
	/**
	 * Локализация представления
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		ControllerUtil.localize(this.getClass(), root);
	}
	/**
	 * Непосредственная инициализация контроллера и привязка источника данных
	 * 
	 * @param main Главный контроллер формы
	 * @throws Exception Ошибки при конфигурации источника данных
	 */
	public void init(AbstractBaseController<?> main) throws Exception {
		XXIDataSet<PLdn> ds = new XXIDataSet<>(main.getTaskContext(), PLdn.class);
		// The predicate compares cLdnUser with USER in the SQL expression, and the rows come back
		// in descending iLdnID order.
		ds.setWherePredicat("cLdnUser=USER");
		ds.setOrderBy("iLdnID DESC");
		
		DSFXAdapter<PLdn> dsfx =  DSFXAdapter.bind(ds, LDN);
		// Filtering is switched off on the adapter, so the table offers no filter.
		dsfx.setEnableFilter(false);

		LDN.setAction(ActionFactory.ActionTypeEnum.CLEAR, (ActionEvent ev) -> {clear();} );
		
		LastDocContextMenuController.createContextMenuController(LDN, LastDocContextMenuController.class);
	}
	/**
	 * Обновление данных по списку последних документов
	 */
	public void refresh() {
		LDN.executeQuery();
	}
	/**
	 * Очистка данных по списку последних документов
	 */
	public void clear() {
		ResourceBundle rb = AbstractBaseController.getResourceBundle(LastDocController.class);
		if (Alerts.yesNo(LDN.getController(), rb.getString("CLEAR_LDN"))) {
			ParamMap pm = new ParamMap();
			// A failed CLEAR_LDN call is passed to the controller's exception handler instead of
			// propagating.
			try {
				pm.exec(LDN.getController(), ParamMap.getPlsqlUrl(LastDocController.class), "CLEAR_LDN");
			} catch (SQLExpressionException ex) {
				LDN.getController().handleException(ex);
			}
			// The table is requeried even when the call failed, so it shows whatever is now
			// stored.
			refresh();
		}
	}
	/**
	 * Разрешение перехода фокуса на таблицу LDN
	 * 
	 * @param ev Событие входа указателя мыши
	 */
	@FXML private void onMouseEntered(Event ev) {
		// The table takes part in focus traversal only while the mouse is over it; onMouseExited
		// turns this off again.
		LDN.setFocusTraversable(true);
	}
	/**
	 * Запрет перехода фокуса на таблицу LDN
	 * 
	 * @param ev Событие выхода указателя мыши
	 */
	@FXML private void onMouseExited(Event ev) {
		LDN.setFocusTraversable(false);
	}

	/**
	 * Контекстное меню списка последних документов
	 */
	public static class LastDocContextMenuController extends AbstractJInvTableContextMenuController<PLdn> {
		public LastDocContextMenuController(JInvTable<PLdn> tab) {
			super(tab);
		}
		protected void initContextMenu(ContextMenu cmTable) {
			cmTable.getItems().add(createTableRowMenuItem("MI_SHOW_DOC", this::showDoc));
		}
		private void showDoc(PLdn p) {
			if (p == null || p.getCLDNPLACE() == null) {
				Alerts.error(getController(), getBundleString("EMPTY_PLACE"));
				return;
			}
			// Место документа: тип, необязательное состояние и идентификатор
			Matcher m = Pattern.compile("([A-Z]+)(\\d?)_(\\d+)").matcher(p.getCLDNPLACE());
			// The whole place string must be uppercase letters, an optional single digit, an
			// underscore and digits. "FILE2_345" gives kind FILE, digit "2" and id 345, while
			// "TRN_17" gives kind TRN with an empty digit.
			if (!m.matches()) {
				Alerts.error(getController(), getBundleString("UNKNOWN_PLACE") + p.getCLDNPLACE());
				return;
			}
			
			// The title combines the document number ILDNDOC with the sum MLDNSUM formatted by
			// MoneyStringConverter.
			String title = String.format(getBundleString("DOC_NO_SUM"), p.getILDNDOC(), MoneyStringConverter.convertToString(p.getMLDNSUM()));
			String place = m.group(1);
			// A digit run too long for a long makes parseLong throw a NumberFormatException.
			Long id = Long.parseLong(m.group(3)); 
			// TRN and DP ignore the digit. FILE requires it, so "FILE_345" falls through to the
			// unknown-place error, as does any other kind.
			if ("TRN".equals(place))
				showOperlist(new TrnId(id, 0), title);
			else if ("FILE".equals(place) && !m.group(2).isEmpty())
				showFile(new TrnId(id, 0), Integer.parseInt(m.group(2)), title);
			else if ("DP".equals(place))
				showDp(id, title);
			else
				Alerts.error(getController(), getBundleString("UNKNOWN_PLACE") + p.getCLDNPLACE());
		}
		private void showOperlist(TrnId id, String title) {
			ActionShowOperlist op = new ActionShowOperlist();
			op.setActionContext(getController());
			// The transaction id is built from the parsed number with 0 as the second component,
			// and the same applies in showFile.
			op.getActionObject().setTrnId(id);
			op.getActionObject().setWhereTitle(title);

			op.handle();
		}
		private void showFile(TrnId id, int state, String title) {
			ActionShowFile sf = new ActionShowFile();
			sf.setActionContext(getController());
			sf.getActionObject().setTrcId(id);
			// The single captured digit becomes the state code passed to
			// PShowFileBase.StateEnum.fromCode.
			sf.getActionObject().setState(PShowFileBase.StateEnum.fromCode(state));
			sf.getActionObject().setWhereTitle(title);

			sf.handle();
		}
		private void showDp(Long id, String title) {
			ActionShowDpDoc dp = new ActionShowDpDoc();
			dp.setActionContext(getController());
			dp.getActionObject().setId(id);
			dp.getActionObject().setWhereTitle(title);
			
			dp.handle();
		}
	}
}
