/*
 * Sends an edited payment entity to the server procedure DP$UpdateDoc and wraps the outcome.
 * invokeDP$UpdateDoc fills a ParamMap with the entity's fields, its client and correspondent under
 * the names Client and Corr, the attribute and category tables, and the document id. It executes
 * the map in the given task context and builds a PUpdateResult from the returned ok and ErrorMsg.
 */
package ru.dorrara.fxpdoc.dp_doc;

import ru.dorrara.bicomp.pojo.ts.ICatNum;
import ru.dorrara.bicomp.pojo.ts.ITrnAttr;
import ru.dorrara.bicomp.pojo.ts.PTrnId;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.fxpdoc.int_r_i.PPlatEntity;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.tc.TaskContext;

public class DpDocUpdateHelper {

	public static PUpdateResult invokeDP$UpdateDoc(TaskContext tc, PPlatEntity entity, long id) throws Exception {
		ParamMap pm = new ParamMap();

		pm.putPojo(entity);
		pm.putPojo(entity.getClient(), "Client");
		pm.putPojo(entity.getCorrespondent(), "Corr");
		PInternCorrespondent cre = entity.getCredit();
		// Corr$Cur carries the credit side's currency only for inter-bank types that have a credit
		// correspondent; in every other case null is sent.
		pm.put("Corr$Cur", PDocUtl.isInterBank(entity.getTYPE()) && cre != null ? cre.getCur() : null);
		pm.put("DeptInfo", entity.getDeptInfo());
		pm.put("CardHistor", entity.getCardHistor());

		pm.put("TabTrnAttr", ITrnAttr.toTabTrnAttr(entity.getTrnAttr()));
		pm.put("TabCatNum", ICatNum.toTabCatNum(entity.getCatGrp()));
		pm.put("ID_Doc", id);

		pm.exec(tc, ParamMap.getPlsqlUrl(DpDocUpdateHelper.class), "DP$UpdateDoc");
		// The result always carries the id that was passed in and the place DP, which is what
		// makes the edit handler reload its row.
		PUpdateResult res = new PUpdateResult(pm.getIntValue("ok"), id, pm.getString("ErrorMsg"));

		return res;
	}

	public static class PUpdateResult extends PRegisterResult {

		int ok;

		public PUpdateResult(int ok, long id, String message) {
			super(new PTrnId(id, null), RegisterPlaceEnum.DP, message);
			this.ok = ok;
		}

		/**
		 * Success means ok is exactly 0; any other value is a failure, and its message is the
		 * returned ErrorMsg.
		 */
		public boolean isSuccess() {
			return ok == 0;
		}
	}

}
