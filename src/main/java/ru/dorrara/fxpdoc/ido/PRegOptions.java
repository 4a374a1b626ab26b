/*
 * Holds an ITrnId and a Long CallBack value; create sets both in one call without checking either
 * for null, and the protected fields let subclasses set them directly.
 */
package ru.dorrara.fxpdoc.ido;

import ru.dorrara.bicomp.pojo.ts.ITrnId;

/**
 * Параметры для валидации и установки ИРС
 */
public class PRegOptions {

    protected ITrnId id;

    protected Long CallBack;

    public ITrnId getId() {
        return id;
    }

    public void setId(ITrnId id) {
        this.id = id;
    }

    public Long getCallBack() {
        return CallBack;
    }

    public void setCallBack(Long CallBack) {
        this.CallBack = CallBack;
    }

    public static PRegOptions create(ITrnId id, Long CallBack) {
        PRegOptions opt = new PRegOptions();
        opt.setId(id);
        opt.setCallBack(CallBack);
        return opt;
    }

}
