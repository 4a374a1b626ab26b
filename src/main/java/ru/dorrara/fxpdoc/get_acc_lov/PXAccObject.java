/*
 * Carries one choice-list session between a lov and ViewXAccController: the lov, the filter text,
 * the caller's callback, and the row the form picks. callFormResult in PXAccLov and PFilialAccLov
 * reads lovValue back, and it stays null until setLovValue is called.
 */
package ru.dorrara.fxpdoc.get_acc_lov;

import java.util.function.BiConsumer;

import ru.dorrara.fx.form.lov.AbstractEntityLovBase;
import ru.dorrara.fx.form.lov.ILov;

public class PXAccObject {
    
    private final AbstractEntityLovBase<? extends PAbstractXAcc, String> lov;
    private final BiConsumer<Boolean, ILov<String>> postShowCallBack;
    private final String filterString;
    private PAbstractXAcc lovValue;

    public PXAccObject(AbstractEntityLovBase<? extends PAbstractXAcc, String> lov, String filterString, BiConsumer<Boolean, ILov<String>> postShowCallBack) {
        this.lov = lov;
        this.filterString = filterString;
        this.postShowCallBack = postShowCallBack;
    }

    /**
     * The unchecked cast drops the wildcard so the form can call methods taking PAbstractXAcc.
     */
    public AbstractEntityLovBase<PAbstractXAcc, String> getLov() {return (AbstractEntityLovBase<PAbstractXAcc, String>) lov;}
    public String getFilterString() {return filterString;}
    public BiConsumer<Boolean, ILov<String>> getPostShowCallBack() {return postShowCallBack;}

    public PAbstractXAcc getLovValue() {return lovValue;}
    public void setLovValue(PAbstractXAcc lovValue) {this.lovValue = lovValue;}
}
