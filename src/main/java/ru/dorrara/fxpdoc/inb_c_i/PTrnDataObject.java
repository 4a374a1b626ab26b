/*
 * Carries an optional factory that builds a PTrnEntity from a TaskContext; it starts null and is
 * filled only through the setter, as StornoMoHelper does.
 */
package ru.dorrara.fxpdoc.inb_c_i;

import ru.dorrara.tc.TaskContext;

public class PTrnDataObject {

    private ICreateEntityObject onCreateEntityObject;

    public ICreateEntityObject getOnCreateEntityObject() {
        return onCreateEntityObject;
    }

    public void setOnCreateEntityObject(ICreateEntityObject val) {
        this.onCreateEntityObject = val;
    }

    @FunctionalInterface
    public interface ICreateEntityObject  {
        PTrnEntity create(TaskContext tc) throws Exception;
    }
}
