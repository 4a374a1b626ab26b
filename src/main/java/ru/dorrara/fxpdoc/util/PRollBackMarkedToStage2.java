/*
 * Holds the inputs and outputs of the PDOC_PROCESSING.RollBackMarkedToStage2 call as a
 * serializable bean, with one getter/setter pair per named column. exec puts the bean into a
 * ParamMap and runs the call as a long operation under the given form controller. On completion it
 * runs getPojo on this same instance with the returned map, then passes the instance to the
 * optional callback.
 */
package ru.dorrara.fxpdoc.util;

import java.io.Serializable;
import java.util.function.Consumer;

import javax.persistence.Column;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.JInvFXFormController;

public class PRollBackMarkedToStage2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Description, PrintSuccess, BomProcess, Stage, DnvProc, CorAcc, TrnOrderBy;
    private Long MarkerID, PrintMarkerID, ProcessedDocs;

    /**
     * Description (2000) and PrintSuccess (1) are the only columns that declare a length; the
     * others give just a name.
     */
    @Column(name = "Description", length = 2000)
    public String getDescription() {
        return Description;
    }

    public void setDescription(String val) {
        Description = val;
    }

    @Column(name = "BomProcess")
    public String getBomProcess() {
        return BomProcess;
    }

    public void setBomProcess(String val) {
        BomProcess = val;
    }

    @Column(name = "Stage")
    public String getStage() {
        return Stage;
    }

    public void setStage(String val) {
        Stage = val;
    }

    @Column(name = "DnvProc")
    public String getDnvProc() {
        return DnvProc;
    }

    public void setDnvProc(String val) {
        DnvProc = val;
    }

    @Column(name = "CorAcc")
    public String getCorAcc() {
        return CorAcc;
    }

    public void setCorAcc(String val) {
        CorAcc = val;
    }

    @Column(name = "TrnOrderBy")
    public String getTrnOrderBy() {
        return TrnOrderBy;
    }

    public void setTrnOrderBy(String val) {
        TrnOrderBy = val;
    }

    @Column(name = "PrintSuccess", length = 1)
    public String getPrintSuccess() {
        return PrintSuccess;
    }

    public void setPrintSuccess(String val) {
        PrintSuccess = val;
    }

    @Column(name = "MarkerID")
    public Long getMarkerID() {
        return MarkerID;
    }

    public void setMarkerID(Long val) {
        MarkerID = val;
    }

    @Column(name = "PrintMarkerID")
    public Long getPrintMarkerID() {
        return PrintMarkerID;
    }

    public void setPrintMarkerID(Long val) {
        PrintMarkerID = val;
    }

    @Column(name = "ProcessedDocs")
    public Long getProcessedDocs() {
        return ProcessedDocs;
    }

    public void setProcessedDocs(Long val) {
        ProcessedDocs = val;
    }

    /**
     * The URL comes from this class and the procedure name is fixed, so every call runs the same
     * procedure. Completion goes through onLongOpsComplete rather than straight to the callback.
     */
    public void exec(JInvFXFormController<?> ctrl, Consumer<PRollBackMarkedToStage2> callback) {
        ParamMap pm = new ParamMap();
        pm.putPojo(this);
        pm.execLongOps(ctrl, ParamMap.getPlsqlUrl(PRollBackMarkedToStage2.class), "PDOC_PROCESSING.RollBackMarkedToStage2",
                (map) -> onLongOpsComplete(map, callback));
    }

    /**
     * The callback receives this instance, not a new object, after getPojo has run on it; a null
     * callback simply skips notification.
     */
    private void onLongOpsComplete(ParamMap pm, Consumer<PRollBackMarkedToStage2> callback) {
        pm.getPojo(this);
        if (callback != null) {
            callback.accept(this);
        }
    }
}
