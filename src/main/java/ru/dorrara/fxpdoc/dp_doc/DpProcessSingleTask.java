/*
 * Processes a single document by id: it sets the title from the options, then calls doSingle once.
 */
package ru.dorrara.fxpdoc.dp_doc;

public class DpProcessSingleTask extends DpProcessTask {

	private final long id;

	public DpProcessSingleTask(long id) {
		super();
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@Override
	protected Void call() throws Exception {
		updateTitle(getOptions().getTitle());
		doSingle(id);
		return null;
	}

}
