/*
 * Runs the write-off for every row under the dataset marker. The "initWriteOffMarked" call returns
 * a count and a cursor of number pairs, and doSingle handles each pair in turn while progress is
 * reported against that count. The loop ends when the cursor is exhausted, or after the current
 * row once the task is cancelled.
 */
package ru.dorrara.fxpdoc.document;

import java.sql.ResultSet;

import ru.dorrara.bicomp.util.ParamMap;

public class WriteOffMarkedTask extends WriteOffTask
{
    @Override
    protected Void call() throws Exception
    {
        ParamMap pm = new ParamMap()
                .add("MarkerId", getMarkerId())
                .add("ProcCause", getOptionsWriteOff().getPROC_CAUSE())
                .exec(getTaskContext(), getClass(), "initWriteOffMarked");

        updateTitle(getOptionsWriteOff().getTitle());

        Long cnt = pm.getLong("cnt");
        long done = 0;
        // try-with-resources closes the cursor on cancellation and on failure as well as on normal
        // end.
        try (ResultSet curTrcNumANum = (ResultSet) pm.getParam("curTrcNumANum"))
        {
            do
            {
                if (!curTrcNumANum.next())
                    break;
                else
                {
                    doSingle(curTrcNumANum.getLong(1), curTrcNumANum.getLong(2));
                    done++;
                }
                updateProgress(done, cnt);
            }
            while (!isCancelled());
        }
        return null;
    }
}
