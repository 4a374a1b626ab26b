/*
 * Edits part of a transaction. It reloads the entity through its DAO, embeds an EditDeptInfo panel
 * tied to the transaction type, and on OK sends the whole object to the server call
 * TrnPartlyUpdate. That call carries a flag saying whether department info or CNALFLAG changed.
 * The form closes only after the server reports success.
 */
package ru.dorrara.fxpdoc.vctrl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.JInvButtonLockHelper;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fxpdoc.control.EditDeptInfo;
import ru.dorrara.fxpdoc.control.IDeptInfo;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.meta.IEntityDao;
import ru.dorrara.utils.Pair;

@SuppressWarnings("unchecked")
public class EditTrnPartlyController extends JInvFXFormController<PTrnPartly> {
	@FXML
	private VBox rootDocAttr;

	@FXML
	private JInvButton LOCK;

	@FXML
	private JInvCheckBoxString CNALFLAG;

	/**
	 * Holds the transaction type for the department panel. It is filled in afterInit, so the panel
	 * receives the value after its own init has run.
	 */
	private final ObjectProperty<Long> top = (ObjectProperty<Long>) new SimpleObjectProperty<Long>();

	/**
	 * Collects changed fields from every commit, keyed by field name. It is never cleared, so a
	 * change from an earlier failed OK still counts on a later attempt.
	 */
	private final Map<String, Pair<Object, Object>> commit = new HashMap<> ();

	@Override
	protected PTrnPartly configureDataObject() throws Exception {
		IEntityDao<PTrnPartly, Serializable> entityDao = EntityMetadataFactory.<PTrnPartly> getEntityMetaData(PTrnPartly.class).getEntityDao(getTaskContext());
		// The incoming data object serves as the key for the reload, so the form edits the entity
		// as the DAO returns it.
		return entityDao.get(getDataObject(), false);
	}

	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE", getDataObject().getSimpleDocInfo()));
		EditDeptInfo di = ControllerUtil.load(EditDeptInfo.class);
		rootDocAttr.getChildren().add(di.getRoot());
		di.init(this, true);
		di.setTop(top);

		// The department panel opens expanded only when the transaction already has department
		// info.
		if (getDataObject().isDeptInfoPresent()) di.setExpanded(true);

		JInvButtonLockHelper.create(LOCK);
	}

	@Override
	protected void afterInit() {
		top.setValue(getDataObject().getITRNTYPE());
		// The CNALFLAG box is hidden for transaction types for which isKppPresent is false.
		if (! PDocUtl.isKppPresent(getDataObject().getITRNTYPE())) CNALFLAG.setVisible(false);
	}

	@Override
	protected boolean onOK() {
		commit.putAll(getFXEntity().commit());
		boolean udi = false;
		// udi becomes true if any department info field was changed. For example, when only
		// CNALFLAG changed, this loop finds nothing and the check on CNALFLAG sets it instead.
		for (String fn: IDeptInfo.DEPTINFO_FIELDS) {
			if (commit.containsKey(fn)) {
				udi = true;
				break;
			}
		}
		if (! udi) udi = commit.containsKey("CNALFLAG"); 

		ParamMap pm = new ParamMap();
		pm.putPojo(getDataObject());
		pm.put("UpdateDeptInfo", udi ? "Y" : "N");
		pm.execParallel(this, "TrnPartlyUpdate", this::postUpdate);
		// The form stays open until postUpdate decides from the server reply.
		return false;
	}

	private void postUpdate(ParamMap pm) {
		// Here an ok of 0 means failure: the error is shown and the form stays open. Any other
		// value closes it with RET_OK.
		if (pm.getIntValue("ok") == 0) {
			Alerts.error(this, null, getBundleString("MESSAGE.UPDATE_ERROR"), pm.getString("ErrorMessage"));
			return;
		}
		closeNow(FormReturnEnum.RET_OK);
	}

}
