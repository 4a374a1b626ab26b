/*
 * Serializable set of settings and callbacks that control how a conversion document form creates
 * and registers its entity. Each setter stores its value as given, including null. The getters for
 * Stage, AllowChangeIdSmr and ExitFormAfterRegister pass the stored field through U.nvl together
 * with the value noted beside them. Column names on the getters label each property, and Stage
 * carries @Id.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;

import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fxpdoc.ido.PRegOptions;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.U;

public class PConvDataObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private RegisterStageEnum Stage;

    private Boolean AllowChangeIdSmr;

    /**
     * Callback supplied by the caller to build the entity. It stays null unless
     * setOnCreateEntityObject is called.
     */
    private ICreateEntityObject onCreateEntityObject;

    private Boolean ExitFormAfterRegister;

    /**
     * Runner step for the register action. Its type parameter ties it to EditConvController.
     */
    private RelayRunner<EditConvController> onRegisterEntityObject;

    private PRegOptions options;

    @Id
    @Column(name = "Stage")
    public RegisterStageEnum getStage() { // RegisterStageEnum.INSERT;
        return (RegisterStageEnum) U.nvl(Stage, RegisterStageEnum.INSERT);
    }

    @Column(name = "AllowChangeIdSmr")
    public Boolean isAllowChangeIdSmr() { // false;
        return (Boolean) U.nvl(AllowChangeIdSmr, Boolean.FALSE);
    }

    @Column(name = "OnCreateEntityObject")
    public ICreateEntityObject getOnCreateEntityObject() {
        return onCreateEntityObject;
    }

    @Column(name = "ExitFormAfterRegister")
    public Boolean isExitFormAfterRegister() { //true;
        return (Boolean) U.nvl(ExitFormAfterRegister, Boolean.TRUE);
    }

    @Column(name = "OnRegisterEntityObject")
    public RelayRunner<EditConvController> getOnRegisterEntityObject() {
        return onRegisterEntityObject;
    }

    @Column(name = "RegOptions")
    public PRegOptions getRegOptions() {
        return options;
    }

    public void setRegOptions(PRegOptions options) {
        this.options = options;
    }

    public void setStage(RegisterStageEnum val) {
        Stage = val;
    }

    public void setAllowChangeIdSmr(Boolean AllowChangeIdSmr) {
        this.AllowChangeIdSmr = AllowChangeIdSmr;
    }

    public void setOnCreateEntityObject(ICreateEntityObject val) {
        this.onCreateEntityObject = val;
    }

    public void setExitFormAfterRegister(Boolean ExitFormAfterRegister) {
        this.ExitFormAfterRegister = ExitFormAfterRegister;
    }

    public void setOnRegisterEntityObject(RelayRunner<EditConvController> val) {
        this.onRegisterEntityObject = val;
    }

    /**
     * bo1 must be non-null. intValue truncates a fractional value before the lookup in
     * OWNED_DOC_TYPES, so 32.7 is tested as 32.
     */
    public static boolean isOwned(Number bo1) {
        return U.inInt(bo1.intValue(), OWNED_DOC_TYPES);
    }

    public static final int[] OWNED_DOC_TYPES = new int[]{20, 32, 33, 35, 36, 37};

    /**
     * Lets a caller pass a lambda that builds a PConvEntity from a TaskContext. The lambda may
     * throw any exception.
     */
    @FunctionalInterface
    public interface ICreateEntityObject {
        public PConvEntity create(TaskContext tc) throws Exception;
    }
}
