/*
 * Runs the write-off for one row identified by its TrnId. After the "initWriteOffSingle" call with
 * the chosen cause, it calls doSingle once with the id's number pair. getId lets
 * WriteOffActionHandler find the row again after the refresh.
 */
package ru.dorrara.fxpdoc.document;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.TrnId;

public class WriteOffSingleTask extends WriteOffTask
{
    private final TrnId id;

    public WriteOffSingleTask(TrnId id)
    {
        this.id = id;
    }

    @Override
    protected Void call() throws Exception
    {
        new ParamMap()
                .add("ProcCause", getOptionsWriteOff().getPROC_CAUSE())
                .exec(getTaskContext(), getClass(), "initWriteOffSingle");
        updateTitle(getOptionsWriteOff().getTitle());

        doSingle(id.getNum(), id.getANum());

        return null;
    }

    public TrnId getId()
    {
        return id;
    }
}
