package ru.dorrara.fxpdoc.cdcc;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;

/**
 * Base for the steps of the day-closing chain; each step reads the edited PCdcc from the
 * controller and continues the chain only through runNext().
 */
public abstract class RelayRunnerCdcc extends RelayRunner<EditCdccController> {
	protected PCdcc getDataObject() {
		return getController().getDataObject();
	}

	public static class UnsettledTrn extends RelayRunnerCdcc {
		@Override
		public void run() {
			// The whole data object is sent as parameters, so the server task sees the current
			// field values from the form.
			ParamMap pm = new ParamMap();
			pm.putPojo(getDataObject());

			//вот тут проверяем - есть ли неподтверждённые операции и надо ли из задавать запрос по дате?
			pm.execParallel(getController(), "UNSETTLED_TRN", this::checkResult);
		}
		/*
		 * Обработчик результатов запроса проверки неподтвержденных операций
		 * @param pm параметры сообщения - получаемые по завершении задачи
		 */
		private void checkResult(ParamMap pm) {
			// The task reports with "ok" equal to 1 that unconfirmed operations exist; any other
			// value goes straight on.
			if (pm.getIntValue("ok") == 1) {
				//Если да, то спрашиваем закрываем ли непдтвержденные неподтверждения?
				if (!Alerts.yesNo(getController(), getController().getBundleString("TITLE.CONTINUE"),
						getController().getBundleString("MESSAGE.UNSETTLED_TRN", getDataObject().getNEXT_DATE()))) {
					// Answering No stops the chain here, and no later step runs.
					return;
				}
			}
			runNext();
		}
	}

	public static class MeaninglessConfirmation extends RelayRunnerCdcc {
		@Override
		public void run() {
			ParamMap pm = new ParamMap();
			pm.putPojo(getDataObject());

			//Проверяем все ли сделка, операции и транзакти для которых должны формироваться ueb-подтверждения имеют ueb-подтверждения?
			pm.execParallel(getController(), "MEANINGLESS_CONFIRMATION", this::checkResult);
		}
		/*
		 * Обработчик результатов запроса все ли сделка, операции и транзакти для 
		 * которых должно быть ueb-подтверждение имеют ueb-подтверждения
		 * @param pm параметры сообщения - получаемые по завершении задачи
		 */
		private void checkResult(ParamMap pm) {
			// When "ok" is 1 the details window is shown, and the chain goes on only if the user
			// closes it with OK.
			if (pm.getIntValue("ok") == 1) {
				//Если условие не выполняется, то открываем окно показывающее детали
				PEodAcc p = new PEodAcc();
				p.setTitle(getController().getBundleString("TITLE.MEANINGLESS_CONFIRMATION"));
				
				new FXFormLauncher(getController(), ViewEodAccController.class)
						.dataObject(p)
						.dialogMode(AbstractBaseController.FormModeEnum.VM_SHOW)
						.callback((ok, ctrl) -> { if (ok == AbstractBaseController.FormReturnEnum.RET_OK) runNext(); })
						.doModal();
			} else {
				runNext();
			}
		}
	}

	public static class CloseDay extends RelayRunnerCdcc {
		@Override
		public void run() {
			ParamMap pm = new ParamMap();
			pm.putPojo(getDataObject());

			//Формируем ежедневные обязательства
			pm.execParallel(getController(), "CLOSE_DAY", this::checkResult);
		}
		
		/*
		 * Обработчик результатов запуска формировнаия ежедневных обязательств
		 * @param pm параметры сообщения - получаемые по завершении задачи
		 */
		private void checkResult(ParamMap pm) {
			// On failure the error is shown and runNext() is not called, so the steps after
			// closing the day never run.
			if (pm.getIntValue("ok") != 1) {
				Alerts.error(this, pm.getString("ErrorMessage"));
			} else {
				runNext();
			}
		}
	}
	
	public static class PrintNTrn extends RelayRunnerCdcc {
		@Override
		public void run() {
			ParamMap pm = new ParamMap();
			pm.putPojo(getDataObject());

			//Проверка наличия не завершенных еод
			pm.execParallel(getController(), "CDCC_PRNNTRM", this::checkResult);
		}
		
		/*
		 * Обработчик результатов проверки наличия не завершенных еод
		 * @param pm параметры сообщения - получаемые по завершении задачи
		 */
		private void checkResult(ParamMap pm) {
			// The chain continues from the action's post callback, after the list of postings has
			// been handled.
			if (pm.getIntValue("ok") == 1) {
				//Если задача обнаружила не подтвержденные проводки, то открываем окно для их отображения.
				ActionShowOperlist act = getController().createActionPrintNTrn(getDataObject().getNEXT_DATE());
				act.setActionContext(getController());
				act.setActionPostCallback(p -> runNext());
				act.handle();
			} else {
				runNext();
			}
		}
	}
}
