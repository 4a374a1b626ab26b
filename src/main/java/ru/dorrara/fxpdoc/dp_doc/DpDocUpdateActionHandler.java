/*
 * Handles editing of the current document row. It first asks the server procedure
 * DP.IsEditAllowed, in parallel, whether the document may be edited. In onLock it opens an edit
 * form only for types that PPlatDataObject.isOwned accepts. The form's register step runs
 * UpdatePlatOrder, which sends the edited entity through DpDocUpdateHelper and returns to the FX
 * thread with Platform.runLater to show the outcome. A Holder shared by the post and finally
 * callbacks records whether a register result arrived; if none did, the task context is rolled
 * back and a cancel notice is shown.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.event.ActionEvent;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.action.JInvParallelAction;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fxpdoc.action.ActionEditOrder;
import ru.dorrara.fxpdoc.action.ActionEditPlatOrder;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.int_r_i.EditPlatController;
import ru.dorrara.fxpdoc.int_r_i.PPlatDataObject;
import ru.dorrara.fxpdoc.int_r_i.PPlatEntity;
import ru.dorrara.fxpdoc.int_r_i.PlatHelper;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.utils.Holder;

public class DpDocUpdateActionHandler extends DpDocActionHandler {

	public DpDocUpdateActionHandler() {
		super();
	}

	private AbstractBaseController<?> getController() {
		return Controls.getControllerFromControl(dsfx.getTable());
	}

	@Override
	public void handle(ActionEvent event) {
		super.handle(event);

		Object cr = dsfx.getCurRow();
		// With no current row there is nothing to edit, so the handler returns without any
		// message.
		if (cr == null)
			return;

		ParamMap pm = new ParamMap();
		pm.add("ID_Doc", getId(cr));
		pm.add("Type", getDpDocType(cr));
		// The ID_Doc and Type added here travel in the same ParamMap that onLock receives, which
		// is why onLock reads them back from it.
		pm.execParallel(getController(),
				ParamMap.getPlsqlUrl(DpDocUpdateHelper.class),
				"DP.IsEditAllowed", this::onLock);
	}

	private void onLock(ParamMap pm) {
		// Here an "ok" of 0 means editing is refused, while PUpdateResult.isSuccess treats 0 as
		// success.
		if (pm.getIntValue("ok") == 0) {
			Alerts.error(getController(), pm.getString("ErrorMsg"));
			return;
		}
		Number bo1 = (Number) pm.getParam("Type");
		Long id = (Long) pm.getParam("ID_Doc");
		ActionEditOrder<?> act = null;
		if (PPlatDataObject.isOwned(bo1)) {
			act = configPlatOrderAction(id);
		}
		// act stays null for any type not owned by PPlatDataObject, and that case goes to the
		// rollback-and-error branch.
		if (act != null) {
			Holder<PRegisterResult> rr = new Holder<>();
			act.setActionPostCallback(ok -> {
				rr.set(ok);
				// Only a result placed in DP reloads the current row; if the row can no longer be
				// found, PDocUtl.onCurrentRecordNotFound handles it.
				if (ok.getPlace() == RegisterPlaceEnum.DP) {
					dsfx.refreshCurrentRowFromDB(true,
							xyz -> PDocUtl.onCurrentRecordNotFound(dsfx));
				}
			});
			act.setActionFinallyCallback(() -> {
				// rr is empty when the post callback never ran, for example when the form closes
				// without registering.
				if (!rr.isPresent()) {
					dsfx.getTaskContext().rollback();
					Alerts.info(getController(), getBundleString("EDIT_CANCEL"));
				}
			});
			act.setActionContext(getController());
			act.handle();

		} else {
			dsfx.getTaskContext().rollback();
			Alerts.error(getController(),
					getBundleString("UNSUPPORTED_BO1", bo1));
		}
	}

	/**
	 * Edit stage: the entity is loaded from the document by id, and registering runs
	 * UpdatePlatOrder for that same id.
	 */
	private ActionEditPlatOrder configPlatOrderAction(Long id) {
		ActionEditPlatOrder act = new ActionEditPlatOrder(ao -> {
			ao.setStage(RegisterStageEnum.EDIT);

			ao.setOnCreateEntityObject(tc -> PlatHelper.loadEntityFromDpDoc(tc, id));
			ao.setOnRegisterEntityObject(new UpdatePlatOrder(id));
		});
		return act;
	}

	/**
	 * Register step of the edit form; inside it, getController returns the relay's
	 * EditPlatController, not the outer handler's controller.
	 */
	public static class UpdatePlatOrder extends RelayRunner<EditPlatController> {

		private final Long id;

		public UpdatePlatOrder(Long id) {
			super();
			this.id = id;
		}

		@Override
		public void run() {
			// The server call posts its result back with Platform.runLater, so the alerts and
			// callbacks run on the FX application thread; any exception goes to the form
			// controller's handleException.
			JInvParallelAction act = new JInvParallelAction(ev -> {
				try {
					PPlatEntity eo = getController().getEntityObject();
					DpDocUpdateHelper.PUpdateResult res = DpDocUpdateHelper.invokeDP$UpdateDoc(getController().getTaskContext(), eo, id);
					Platform.runLater(() -> doControlResult(res));
				} catch (Exception ex) {
					getController().handleException(ex);
				}
			}, getController());

			// act.handle is itself scheduled on the FX thread, so run may be called from any
			// thread.
			Platform.runLater(act::handle);
		}

		private void doControlResult(DpDocUpdateHelper.PUpdateResult res) {
			if (res.isSuccess()) {
				Alerts.info(getController(), res.getMessage());
				runSuccessResult(res);
			} else {
				Alerts.error(getController(), res.getMessage());
			}
		}

		/**
		 * On success the register callback, if one is set, gets the result before runNext
		 * continues the relay chain. On failure neither happens, so the chain stops at the error
		 * alert.
		 */
		private void runSuccessResult(DpDocUpdateHelper.PUpdateResult ok) {
			Consumer<PRegisterResult> clb = getController().getRegisterCallback();
			if (clb != null) {
				clb.accept(ok);
			}
			runNext();
		}
	}

}
