package ru.dorrara.fxufebs.lov;

/**
 * The list of the codes of the purpose of a request for a payment's details (ED243). Its callers
 * name it by this name, as the binary name of a member of {@link UfCode} would read.
 */
public class UfCode$EDDefineRequestCodeLov extends AbstractUfCodeLov {
    /**
     * Takes no arguments, like PtTypeLov. The kind is fixed here.
     */
    public UfCode$EDDefineRequestCodeLov() {
        super(UfCode.ED_DEFINE_REQUEST_CODE);
    }
}
