/*
 * Gives PTrnDataObject a factory that fills a PTrnEntity from PStornoMo parameters.
 */
package ru.dorrara.fxpdoc.inb_c_i;

import java.util.Objects;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.tc.TaskContext;

public class StornoMoHelper implements PTrnDataObject.ICreateEntityObject {
    private final PStornoMo param;

    public StornoMoHelper(PStornoMo param) {
        this.param = param;
    }

    @Override
    public PTrnEntity create(TaskContext tc) throws Exception {
        // Checked first because name() is called on it below; a null mode fails here with a
        // readable message instead of a bare NullPointerException.
        Objects.requireNonNull(param.getWorkMode(), "WorkMode is null");

        ParamMap pm = new ParamMap();
        pm.putPojo(param);
        // The operation name is "init" followed by the enum constant's name, so a constant ABC
        // gives "initABC". The parameters go in through putPojo, and the entity is read back from
        // the same map.
        pm.exec(tc, ParamMap.getPlsqlUrl(StornoMoHelper.class), String.format("init%s", param.getWorkMode().name()));

        return (PTrnEntity) pm.getPojo(PTrnEntity.class);
    }

    public PTrnDataObject createDataObject() {
        PTrnDataObject dat = new PTrnDataObject();
        // The helper registers itself, so nothing runs at this point; the work happens only when
        // create is called later with a TaskContext.
        dat.setOnCreateEntityObject(this);
        return dat;
    }
}
