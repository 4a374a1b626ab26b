/*
 * Lets the user pick a saved template from a table and load it, or delete one. init binds the
 * template list to the table. OK makes the chosen row the form's data object and fetches its
 * attribute rows through the LoadChildren server call, and the form closes only when that call
 * answers. Deleting asks for confirmation, allows only ownerless templates or the user's own, and
 * removes the table row after the DeleteTampl call returns.
 */
package ru.dorrara.fxpdoc.action.internal;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;

import javax.persistence.Table;

import ru.dorrara.bicomp.table.PTrnAttr;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvLovSearchPane;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.action.PTamplBase;

/** *
 * Контроллер выбора шаблона для загрузки
 *
 */
public class ViewTamplLoadController extends JInvFXFormController<PTamplBase>
{
	@FXML
	private JInvLovSearchPane LOV_SEARCH;

	@FXML
	private JInvTable<PTamplBase> TAMPL;

	@Override
	protected void init() throws Exception
	{
		setTitle(getBundleString("TITLE"));

		// The dataset is built for the runtime class of the data object passed in, so the rows are
		// of that same concrete type.
		SQLDataSet<PTamplBase> ds = new SQLDataSet(getTaskContext(), getDataObject().getClass());
		ds.setOrderBy("cTamplDescrip");
		DSFXAdapter.bind(ds, TAMPL);

		TAMPL.setAction(ActionFactory.ActionTypeEnum.DELETE, new DeleteAction());

		LOV_SEARCH.init(TAMPL, true, "cTamplOwner=USER", false, null, "cTamplDescrip");
	}


	@Override
	protected boolean onOK()
	{
		PTamplBase cr = TAMPL.getDataSetAdapter().getCurRow();
		if(cr == null) return false;

		setDataObject(cr);

		ParamMap pm = new ParamMap();
		pm.add("ID", cr.getID());
		// The call runs in parallel; returning false keeps the form open until onLoadChildren
		// closes it.
		pm.execParallel(this, ParamMap.getPlsqlUrl(getClass()), "LoadChildren", this::onLoadChildren);

		return false;
	}


	private void onLoadChildren(ParamMap pm)
	{
		try
		{

			// Fills the attribute list of the row that onOK set as the data object.
			getDataObject().setTrnAttr(pm.getList("CurTrnAttr", PTrnAttr.class));

		}catch(SQLExpressionException ex)
		{
			// After the error is handled the form still closes with RET_OK, so the caller gets the
			// template without the loaded attributes.
			handleException(ex);
		}

		closeNow(AbstractBaseController.FormReturnEnum.RET_OK);
	}


	private void delete(PTamplBase cr)
	{
		// The table name sent to the server comes from the @Table annotation of the row's class.
		Table table = cr.getClass().getAnnotation(Table.class);

		ParamMap pm = new ParamMap();
		pm.add("ID", cr.getID());
		pm.add("Table", table.name());
		pm.execParallel
		(
			this
			, ParamMap.getPlsqlUrl(ViewTamplLoadController.class)
			, "DeleteTampl"
			, map2 -> TAMPL.getDataSetAdapter().removeCurrentRow()
		);

	}


	private class DeleteAction implements EventHandler<ActionEvent>
	{
		@Override
		public void handle(ActionEvent event)
		{
			PTamplBase cr = TAMPL.getDataSetAdapter().getCurRow();
			if(cr == null) return;

			if(Alerts.yesNo(getViewContext(), null, ViewTamplLoadController.this.getBundleString("MESSAGE.DELETE_TAMPL", cr.getCTAMPLOWNER()), cr.getCTAMPLDESCRIP()))
			{
				// Deletion goes ahead when the template has no owner or its owner equals the
				// session user name; otherwise an error is shown and nothing is sent.
				if(cr.getCTAMPLOWNER() != null && !(getTaskContext().getUserName().equals(cr.getCTAMPLOWNER())))
					Alerts.error(getViewContext(), getBundleString("MESSAGE.DELETE_TAMPL_ONLY_OWN"));
				else
					delete(cr);
			}
		}
	}

}
