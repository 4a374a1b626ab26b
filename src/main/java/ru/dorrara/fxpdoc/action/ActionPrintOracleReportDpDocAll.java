/*
 * Prints a set of documents selected by a marker or a WHERE condition, running the work as a
 * JavaFX Task inside a modal ViewTaskController form. The task commits the connection, then loads
 * at most two report-type rows with the same condition. With one row, printSingleType runs that
 * row's report once for the whole marker. With more than one, printDifferentType iterates the
 * documents and prints each with its own report, updating progress as it goes. Both paths share
 * the single rdf object and clear its parameters before every run.
 */
package ru.dorrara.fxpdoc.action;

import java.sql.SQLException;
import java.util.function.Consumer;

import javafx.concurrent.Task;
import javafx.event.Event;
import javafx.print.Printer;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.control.fxtask.ViewTaskController;
import ru.dorrara.bicomp.fxreport.OracleReport;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.db.rs.RSUtils;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.kostrep.PDpDocDifferentType;
import ru.dorrara.fxpdoc.kostrep.PDpDocReportType;

/**
 * Печать маркированных документов по ДПУ
 * <p>
 *	Все работы выполняются в фоне.
 *	Пакуем все в задание. С заданием общаемся через контроллер ViewTaskController
 */
public class ActionPrintOracleReportDpDocAll extends ActionBiComp<ActionPrintOracleReportDpDocAllParam, Throwable> {

	/**
	 * Shared by both print paths; each path clears it before adding its own parameters.
	 */
	private final OracleReport rdf = new OracleReport("pdoc.rdf");


	public ActionPrintOracleReportDpDocAll() {
		super(ActionFactory.ActionTypeEnum.PRINT, new ActionPrintOracleReportDpDocAllParam());
		super.setDefaultHandler((event) -> defaultHandler(event));
	}


	/**
	 * 	Конструктор
	 * @param preCallback  метод для заполнения параметров действия
	 */
	public ActionPrintOracleReportDpDocAll(Consumer<ActionPrintOracleReportDpDocAllParam> preCallback) {
		this();
		setActionPreCallback(preCallback);
	}


	/** Обработчик по умолчанию */
	private void defaultHandler(Event event) {
		//Запускаем задание
		PrintTask pt = new PrintTask();
		// The task object is handed to the form as its data object, and the form runs and shows
		// it. postTaskController receives the outcome.
		new FXFormLauncher(tc, vc, ViewTaskController.class).dataObject(pt)
															.callback(this::postTaskController)
															.modal(true)
															.show();
	}



	/** результаты запуска контроллера задания */
	private void postTaskController(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<Task<?>> controller) {
		// Only RET_OK shows the success alert; any other return is ignored silently.
		if (ok == AbstractBaseController.FormReturnEnum.RET_OK)
			Alerts.info(vc, KostRepUtil.BundleStringEnum.PRINT_RET_OK.getString());
	}



	/**
	 * Runs one report for every marked document at once, using the destination type and name from
	 * the action parameters. It returns 1 because a single report run was started.
	 */
	private long printSingleType(PDpDocReportType rt) {
		// Both a null name and an empty name count as undefined; the message shows the row's type.
		if (rt.getCREPORTNAME() == null || rt.getCREPORTNAME().isEmpty())
			throw new RuntimeException(KostRepUtil.BundleStringEnum.REPORT_IS_NOT_DEFINED.getString(rt.getITYPE()));

		rdf.destroyParameterList();

		// Установим новые параметры:
		rdf.addParameter(OracleReport.Parameters.DESTYPE, ((ActionPrintOracleReportDpDocAllParam)getActionObject()).getDesType());
		rdf.addParameter(OracleReport.Parameters.DESNAME, ((ActionPrintOracleReportDpDocAllParam)getActionObject()).getDesName());

		// Only marked documents are supported here. Without a marker id, an
		// UnsupportedOperationException is thrown after the destination parameters were added and
		// before the report runs. With a marker, its id is passed as P2.
		if (((ActionPrintOracleReportDpDocAllParam)getActionObject()).getMarkerId() != null)
			rdf.addParameter("P2", actObj.getMarkerId());
		else
			throw new UnsupportedOperationException("Print only the marked documents");

		rdf.setModule(rt.getCREPORTNAME());
		rdf.run(tc, clbPost);
		return 1;
	}




	/**
	 *  Печать одного документа на принтер
	 */
	private int printSingleDpDocDoc(PDpDocDifferentType p) {

		// A document whose type has no report is skipped, with a result of 0.
		if (p.getCREPORTNAME() == null)
			return 0;

		rdf.destroyParameterList();
		// Each document is printed separately in batch and background mode and always to a
		// printer. DESNAME takes the configured name only when the chosen type is PRINTER;
		// otherwise it is empty.
		rdf.addParameter("P_Count", 1); //одна копия
		rdf.addParameter("P1", p.getID());
		rdf.addParameter(OracleReport.Parameters.BATCH, OracleReport.BatchEnum.YES);
		rdf.addParameter(OracleReport.Parameters.BACKGROUND, OracleReport.BackgroundEnum.YES);
		rdf.addParameter(OracleReport.Parameters.DESTYPE, OracleReport.DesTypeEnum.PRINTER);


		// Установим новые параметры:
		if (((ActionPrintOracleReportDpDocAllParam)getActionObject()).getDesType() == OracleReport.DesTypeEnum.PRINTER)
			rdf.addParameter(OracleReport.Parameters.DESNAME, ((ActionPrintOracleReportDpDocAllParam)getActionObject()).getDesName());
		else
			rdf.addParameter(OracleReport.Parameters.DESNAME, "");


		rdf.setModule(p.getCREPORTNAME());
		rdf.run(tc, clbPost);

		return 1;
	}








	//-------------------------------------------------------------------------------------------------------------------//


	/**
	 * Задание на распечатку документов с ДПУ
	 * <p>
	 * Класс, печатающий документы из маркера или по указанному условию
	 */
	class PrintTask extends Task<Long> {

		/**
		 * Печать с заголовком задания
		 */
		@Override
		protected Long call() {

			// Sets the title shown by the task form before any work starts.
			updateTitle(KostRepUtil.BundleStringEnum.TITLE_PRINT.getString());

			return doPrint();
		}

		/**
		 * Печатает все документы по условию
		 */
		private Long doPrint() {

			// rt stays null if the query returns no rows, which is checked below.
			PDpDocReportType rt = null;
			boolean moreTypes = false;//считаем, что отчет один


			try {
				// Changes pending on the shared connection are committed before the query and the
				// iteration read the documents. An SQLException becomes unchecked and fails the
				// task.
				tc.getConnection().commit();// Фиксация транзакции чтобы проитерироваться
			} catch (SQLException ex) {
				throw new RuntimeException(ex);
			}

			try (SQLDataSet<PDpDocReportType> ds = new SQLDataSet<>(tc, PDpDocReportType.class)) {
				// The same WHERE from the parameters is used here and in printDifferentType, so
				// both see the same documents.
				ds.pageSize(2).filter(getActionObject().getWhere(), true, true).execute(); //используя ту же WHERE

				/*
				Двух строк достаточно, чтобы понять, один тип отчета или больше
				 */
				rt = ds.getFirstRow();
				// For example, two loaded rows set moreTypes to true and send the work to the
				// per-document path; one row keeps the single report run.
				moreTypes = ds.getLoadedRowCount() > 1;
			}
			catch (DataSetException ex) {
				throw new RuntimeException(ex);
			}



			// An empty selection fails the task with the no-documents message instead of returning
			// a count.
			if (rt == null) //если нет документов -- завершаем
				throw new RuntimeException(KostRepUtil.BundleStringEnum.NO_DOCS.getString());


			/*
			Документы одного отчета можно напечатать сразу, документы нескольких типов придется печатать по одному
			 */
			if (moreTypes)
				return printDifferentType();
			// The single report run counts as 1 in the task's result.
			return printSingleType(rt);
		}






		private long printDifferentType() {
			int cnt = 0;
			// A total of -1 means the count is unknown; it is replaced only when a marker id is
			// set.
			int total = -1;
			if (((ActionPrintOracleReportDpDocAllParam)getActionObject()).getMarkerId() != null)
				total = KostRepUtil.getMrkCount(tc, ((ActionPrintOracleReportDpDocAllParam)getActionObject()).getMarkerId(), 1); //сколько приходится

			// The message names the system default printer, even though DESNAME may name another
			// printer.
			updateMessage(KostRepUtil.BundleStringEnum.SEND_TO_PRINTER.getString(Printer.getDefaultPrinter().getName()));

			final String where = getActionObject().getWhere().getSQL();

			// The SQL text and the expression itself are passed together with the sort order, so
			// the iteration uses the same condition as the type query.
			for (final PDpDocDifferentType p : RSUtils.createIterable(tc.getConnection(),
																	  PDpDocDifferentType.class,
																	  where,
																	  getActionObject().getOrderBy(),
																	  getActionObject().getWhere())) {
				// Cancelling stops before the next document and returns how many were handled so
				// far.
				if (isCancelled())
					return cnt;
				printSingleDpDocDoc(p);
				cnt++;
				// With a known total, progress is fractional, for example 3 of 10. Otherwise a
				// work value of -1 makes JavaFX show indeterminate progress, with the running
				// count as the maximum.
				if (total != -1)
					updateProgress(cnt, total);
				else
					updateProgress(-1, cnt);
			}
			// This sets progress to complete at the end, also when the total was unknown.
			updateProgress(cnt, cnt);

			return cnt;
		}

	}

}
