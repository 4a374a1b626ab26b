/*
 * Processes every marked document. InitDpProcessMarked, given the marker id, returns a count and a
 * cursor of ids. Each id goes to doSingle, with progress updated after it, and the loop stops
 * after the current document once the task is cancelled.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.sql.ResultSet;

import ru.dorrara.bicomp.util.ParamMap;

public class DpProcessMarkedTask extends DpProcessTask {

	@Override
	protected Void call() throws Exception {
		ParamMap pm = new ParamMap()
				.add("MarkerId", getMarkerId())
				.exec(getTaskContext(), PLSQL_URL, "InitDpProcessMarked");

		updateTitle(getOptions().getTitle());
		Long cnt = pm.getLong("cnt");
		long done = 0;
		try (ResultSet curMarkedDoc = (ResultSet) pm.getParam("CurMarkedDoc")) {
			while (curMarkedDoc.next()) {
				doSingle(curMarkedDoc.getLong(1));
				done++;
				updateProgress(done, cnt);
				if (isCancelled())
					break;
			}
		}
		return null;
	}
}
