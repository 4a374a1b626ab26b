package ru.dorrara.fxufebs.lov;

/**
 * The kinds of codes of the UFEBS directories (UF_CODE.CTYPE) and the lists to choose them from.
 */
public final class UfCode {

    /** Participant types of the BIC directory ED807. */
    public static final String PT_TYPE = "PtType";
    /** Codes of the purpose of a request for a payment's details (ED243). */
    public static final String ED_DEFINE_REQUEST_CODE = "EDDefineRequestCode";

    /**
     * Holds only constants and nested lists, never an instance.
     */
    private UfCode() {
    }

    /** The list of participant types. */
    public static class PtTypeLov extends AbstractUfCodeLov {
        /**
         * The kind strings must match UF_CODE.CTYPE exactly, because the list's filter compares
         * them with =.
         */
        public PtTypeLov() {
            super(PT_TYPE);
        }
    }
}
