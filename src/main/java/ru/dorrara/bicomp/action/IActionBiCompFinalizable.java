package ru.dorrara.bicomp.action;

/**
 * An action that runs a callback once it has finished, whether it succeeded, failed or was
 * stopped.
 */
public interface IActionBiCompFinalizable {

    /** The callback run when the action has finished. */
    @FunctionalInterface
    interface IFinallyCallback {
        /**
         * May throw; ActionPrint reports such an error rather than passing it on.
         */
        void call() throws Exception;
    }

    void setActionFinallyCallback(IFinallyCallback fcb);
}
