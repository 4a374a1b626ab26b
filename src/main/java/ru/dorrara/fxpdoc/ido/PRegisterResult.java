/*
 * Holds the outcome of registering, editing or deleting a registration object: its transaction id,
 * the place where the document is kept, and a message text. The two-argument constructor passes
 * place TRN to the full constructor.
 */
package ru.dorrara.fxpdoc.ido;

import ru.dorrara.bicomp.pojo.ts.ITrnId;

/**
 * Результат, возвращаемый при регистрации,
 * редактировании и удалении объектов регистрации.
 */
public abstract class PRegisterResult {
    protected final ITrnId         id;
    protected final RegisterPlaceEnum place;
    /**
     * Unlike id and place, this field is not final, because subclasses may replace it through
     * setMessage after construction.
     */
    protected String               message;

    public PRegisterResult(ITrnId id, RegisterPlaceEnum place, String message) {
        this.id = id;
        this.place = place;
        this.message = message;
    }

    /**
     * Результат с местом расположения TRN
     */
    public PRegisterResult(ITrnId id, String message) {
        this(id, RegisterPlaceEnum.TRN, message);
    }

    public ITrnId getId() {
        return id;
    }

    public RegisterPlaceEnum getPlace() {
        return place;
    }

    public String getMessage() {
        return message;
    }

    protected void setMessage(String message) {
        this.message = message;
    }

}
