package ru.dorrara.fx.form;

/**
 * How a form was closed and its controller, handed to the caller once it closes.
 */
public class ResultForm<T> {

    private AbstractBaseController.FormReturnEnum formReturn;
    private AbstractBaseController<T> controller;

    /**
     * Leaves both empty. With no setter for the controller, it stays null.
     */
    public ResultForm() {
    }

    /**
     * The form's return may be null, as from the no-argument constructor.
     */
    public ResultForm(AbstractBaseController.FormReturnEnum formReturn, AbstractBaseController<T> controller) {
        this.formReturn = formReturn;
        this.controller = controller;
    }

    public AbstractBaseController.FormReturnEnum getFormReturn() {
        return formReturn;
    }

    public void setFormReturn(AbstractBaseController.FormReturnEnum formReturn) {
        this.formReturn = formReturn;
    }

    /** The closed form's controller: its data object holds what the form returns. */
    public AbstractBaseController<T> getController() {
        return controller;
    }
}
