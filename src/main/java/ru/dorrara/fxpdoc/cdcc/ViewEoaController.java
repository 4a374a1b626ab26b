/*
 * Lists PEoa rows ordered by priority; when the form is opened in VM_EDIT mode, the user can add,
 * delete, reorder and toggle them. Each change is sent as a ParamMap request: PEoa.insert,
 * PEoa.delete, PEoa.changeprio or PEoa.update. Insert, delete and reorder all finish in
 * doOperationRefresh, which re-queries the table and selects the row whose IEOAPRIO equals the
 * returned "Prio". Reordering is drag and drop, with the dragged PEoa carried on the dragboard
 * under SERIALIZED_MIME_TYPE. In other modes none of these actions, editors or drag handlers are
 * installed.
 */
package ru.dorrara.fxpdoc.cdcc;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.TableRow;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.ParentUtil;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.renderer.CellEditorInfo;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.utils.ConsumerWithException;

/*
 * Контроллер страницы управления перечнем еод.
 */
public class ViewEoaController extends JInvFXBrowserController {
	@FXML
	private JInvTable<PEoa> EOA;
	@FXML
	private JInvTableColumn<PEoa, Long> IEOAID;
	@FXML
	private JInvTableColumn<PEoa, String> CEOANAME;
	@FXML
	private JInvTableColumn<PEoa, Boolean> EOAFLAG;
	@FXML
	private JInvTableColumn<PEoa, Boolean> EOADISP;
	@FXML
	private JInvToolBar toolBar;
	
	private final XXIDataSet<PEoa> dsEOA = new XXIDataSet<>();
	/**
	 * Custom clipboard format for a whole PEoa row; both drop-side handlers read it back and
	 * ignore content of any other type.
	 */
	private static final DataFormat SERIALIZED_MIME_TYPE = new DataFormat("application/x-java-serialized-object");

	private void initDataSet() throws Exception {
		dsEOA.setTaskContext(getTaskContext());
		dsEOA.setRowClass(PEoa.class);
		// The drag-over rule compares a row's IEOAPRIO with its neighbour's, so the displayed
		// order must follow this column.
		dsEOA.setOrderBy("iEoaPrio");
	}

 	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("VIEW.TITLE"));
		
		initDataSet();
		
		DSFXAdapter<PEoa> dsfx = DSFXAdapter.bind(dsEOA, EOA);
		dsfx.setEnableFilter(false);

		initToolBar();
		EOA.setToolBar(toolBar);
		
		//регистрируем обработчики событий кнопок страницы.

		if (getFormMode() == AbstractBaseController.FormModeEnum.VM_EDIT) {
			// Registered only in VM_EDIT, matching the CREATE and DELETE buttons that initToolBar
			// adds in the same mode; both route to doOperation.
			EOA.setAction(ActionFactory.ActionTypeEnum.CREATE, a -> doOperation(AbstractBaseController.FormModeEnum.VM_INS));
			EOA.setAction(ActionFactory.ActionTypeEnum.DELETE, a -> doOperation(AbstractBaseController.FormModeEnum.VM_DEL));
		}

		DynamicEodActionColorizer.setupFor(IEOAID);
		DynamicEodActionColorizer.setupFor(CEOANAME);

		
		EOAFLAG.setGraphic(IconFactory.getLabel(FontAwesome.fa_rocket));
		EOADISP.setGraphic(IconFactory.getLabel(FontAwesome.fa_eye));

		if (getFormMode() == AbstractBaseController.FormModeEnum.VM_EDIT) {
			EOA.setEditable(true);

			// One UpdateEoa instance serves both check-box columns; every committed edit sends the
			// whole row entity.
			UpdateEoa updateEoa = new UpdateEoa();
			EOADISP.setEditable(true);
			EOADISP.setUserCommit(updateEoa);
			EOAFLAG.setEditable(true);
			EOAFLAG.setUserCommit(updateEoa);

			EOA.setOnDragDetected(new DragDetectedHandler());
			EOA.setOnDragOver(new DragOverHandler());
			EOA.setOnDragDropped(new DragDroppedHandler());
		}
		doRefresh();
 	}
	
	private void doRefresh() {
		EOA.executeQuery();
	}
	
	/*
	 * инициализация кнопок формы. Разрешаем запускать операции Добавить запись и удалить запись, если форма вызвана в режиме редактирования
	 */
	private void initToolBar() {
		if (getFormMode() == AbstractBaseController.FormModeEnum.VM_EDIT) {
			toolBar.setStandartActions(
					ActionFactory.ActionTypeEnum.CREATE, 
					ActionFactory.ActionTypeEnum.DELETE);
		}
			
	}
	
	/*
	 * Обработчик операций страницы. В зависимости от выбранного типа операции выполняется определенный действие 
	 */
	private void doOperation(AbstractBaseController.FormModeEnum mode) {
		// The two mode checks are independent, and any mode other than VM_INS or VM_DEL does
		// nothing.
		if (mode == AbstractBaseController.FormModeEnum.VM_INS) {
			// Opens a PEoaLov choice list; the chosen entry is handled later, in doOperationIns.
			new JInvEntityLov<>(PEoaLov.class)
				.taskContext(getTaskContext())
				.showChoiceList(getViewContext(), "", this::doOperationIns);
		}
			
		if (mode == AbstractBaseController.FormModeEnum.VM_DEL) {
			PEoa cr = dsEOA.getCurrentRow();
			// With no current row nothing happens; the confirmation shows id and name, e.g. id 12
			// and name X give "12 X".
			if (cr != null) {
				if (Alerts.yesNo(this, getBundleString("DELETE.TITLE"), 
					String.format("%d %s", cr.getIEOAID(), cr.getCEOANAME()))) {
					
					ParamMap pm = new ParamMap();
					pm.putPojo(cr);
					pm.execParallel(this, "PEoa.delete", this::doOperationRefresh);
				}
			}
		}
	}

	/*
	 * Обработчик сообщения об закрытии окна добавление новой строки
	 */
	private void doOperationIns(Boolean ok, ILov<?> lov) {
		// A null or false result sends nothing and leaves the list unchanged.
		if (ok == null || ! ok)
			return;
		PEoa cr = dsEOA.getCurrentRow();

		ParamMap pm = new ParamMap();
		// The current row's priority is sent as IEOAPRIO, or null when no row is current, together
		// with the fields of the chosen entity.
		pm.put("IEOAPRIO", cr == null ? null : cr.getIEOAPRIO());
		pm.putPojo(((JInvEntityLov<?, ?>) lov).getEntityValue());
		pm.execParallel(this, "PEoa.insert", this::doOperationRefresh);
	}
	
	/*
	 * Позиционирование текущей строки на заданную запись
	 */
	private void doOperationRefresh(ParamMap pm) {
		// After the query, success makes the row whose IEOAPRIO equals the returned "Prio"
		// current; on failure the throwable goes to handleException.
		EOA.executeQuery((ok, th) -> {
			if (ok) {
				dsEOA.findRow((cr, v) -> cr.getIEOAPRIO().equals(v), pm.getLong("Prio"));
			} else {
				handleException(th);
			}
		}, this);
	}

	private static class DragDetectedHandler implements EventHandler<MouseEvent> {
		@Override
		public void handle(MouseEvent ev) {
			// getParentOrNull is used here, so a drag that starts outside a table row is
			// ignored.
			TableRow<?> row = (TableRow<?>) ParentUtil.getParentOrNull(ev.getPickResult().getIntersectedNode(), TableRow.class); 
			// Empty rows start no drag; for a filled row, its snapshot becomes the drag image and
			// its item is placed under SERIALIZED_MIME_TYPE.
			if (row != null && !row.isEmpty()) {
				Dragboard db = row.startDragAndDrop(TransferMode.MOVE);
				db.setDragView(row.snapshot(null, null));
				ClipboardContent cc = new ClipboardContent();
				cc.put(SERIALIZED_MIME_TYPE, row.getItem());
				db.setContent(cc);
			}
			// Consumed in every case, including drags that start outside any row.
			ev.consume();
		}
	}

	private static class DragOverHandler implements EventHandler<DragEvent> {
		@Override
		public void handle(DragEvent ev) {
			PEoa src = null;
			Dragboard db = ev.getDragboard();
			if (db.hasContent(SERIALIZED_MIME_TYPE)) {
				Object content = db.getContent(SERIALIZED_MIME_TYPE);
				if (content instanceof PEoa) {
					src = (PEoa) content;
				}
			}
			TableRow<?> row = (TableRow<?>) ParentUtil.getParentOrNull(ev.getPickResult().getIntersectedNode(), TableRow.class);
			if (row != null && src != null) {
				// A row with no item accepts any PEoa drop; the drop handler then sends a null
				// NEW_IEOAPRIO.
				if (row.getItem() == null) {
					ev.acceptTransferModes(TransferMode.MOVE);
				} else {
					// A drop onto the dragged row itself or onto the row just above it is refused;
					// e.g. a source with priority 5 is refused on rows 5 and 4, but accepted on
					// rows 3 or 6.
					int cr = ((PEoa) row.getItem()).getIEOAPRIO().intValue();
					if (cr != src.getIEOAPRIO() && cr + 1 != src.getIEOAPRIO()) 
						ev.acceptTransferModes(TransferMode.MOVE);
				}
					
			}
			ev.consume();
		}
	}

	/**
	 * Non-static because it calls doOperationRefresh and passes ViewEoaController.this as the
	 * request context.
	 */
	private class DragDroppedHandler implements EventHandler<DragEvent> {
		@Override
		public void handle(DragEvent ev) {
			PEoa src = null;
			Dragboard db = ev.getDragboard();
			if (db.hasContent(SERIALIZED_MIME_TYPE)) {
				Object content = db.getContent(SERIALIZED_MIME_TYPE);
				if (content instanceof PEoa) {
					src = (PEoa) content;
				}
			}
			TableRow<?> row = (TableRow<?>) ParentUtil.getParentOrNull(ev.getPickResult().getIntersectedNode(), TableRow.class);
			if (row != null && src != null) {
				PEoa cr = (PEoa) row.getItem();
				ParamMap pm = new ParamMap();
				// The target row's priority becomes NEW_IEOAPRIO, or null for a drop on an empty
				// row, and is sent together with the dragged row's fields.
				pm.put("NEW_IEOAPRIO", cr == null ? null : cr.getIEOAPRIO());
				pm.putPojo(src);
				pm.execParallel(ViewEoaController.this, "PEoa.changeprio", x -> doOperationRefresh(x));
			}
			ev.consume();
		}
	}
	
	/**
	 * Commit handler for the EOADISP and EOAFLAG check-box cells.
	 */
	private class UpdateEoa implements ConsumerWithException<CellEditorInfo<PEoa, Boolean>> {
		@Override
		public void accept(CellEditorInfo<PEoa, Boolean> param) throws Exception {
			ParamMap pm = new ParamMap();
			pm.putPojo(param.getEntity());
			// Unlike the other requests, this one uses exec and is followed by no re-query.
			pm.exec(ViewEoaController.this, "PEoa.update");
		}
	}
}
