/*
 * Extends the base registration options with card-related values: currency and amount of the
 * current entry, accounts, VAT percent, write-off sum, revenue category and processing sequence.
 * The constructor copies every field declared on PRegOptions from a given object by reflection, so
 * a new instance starts with the caller's base settings. The card fields stay null until set.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;

import ru.dorrara.fxpdoc.ido.PRegOptions;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.utils.U;

public class PRegOptionsCard extends PRegOptions  implements Serializable{
    private static final long serialVersionUID = 1L;

     private String           SumCur;          //Код валюты текущей проводки
     private BigDecimal       Sum;             //Сумма текущей проводки
     private String	          Acc47423;        //Счет 47423
     private BigDecimal       VatPerc;         //% НДС
     private String           VatAcc;          //Счет учета НДС
     private Number           WriteOffSum;     //Сумма списания с лимита
     private Number           PayCategory;     //Категория выручки
     private RegisterPlaceEnum RegSequence;     //Последовательность обработки, по умолчанию FILE2

    /**
     * A null argument is allowed and leaves the base fields at their own initial values.
     */
    public PRegOptionsCard(PRegOptions obj) {
        initFrom(obj);
    }


    public String getSumCur() {
        return SumCur;
    }

    public void setSumCur(String SumCur) {
        this.SumCur = SumCur;
    }

    public BigDecimal getSum() {
        return Sum;
    }

    public void setSum(BigDecimal Sum) {
        this.Sum = Sum;
    }

    public String getAcc47423() {
        return Acc47423;
    }

    public void setAcc47423(String Acc47423) {
        this.Acc47423 = Acc47423;
    }

    public BigDecimal getVatPerc() {
        return VatPerc;
    }

    public void setVatPerc(BigDecimal VatPerc) {
        this.VatPerc = VatPerc;
    }

    public String getVatAcc() {
        return VatAcc;
    }

    public void setVatAcc(String VatAcc) {
        this.VatAcc = VatAcc;
    }

    public Number getWriteOffSum() {
        return WriteOffSum;
    }

    public void setWriteOffSum(Number WriteOffSum) {
        this.WriteOffSum = WriteOffSum;
    }

    public Number getPayCategory() {
        return PayCategory;
    }

    public void setPayCategory(Number PayCategory) {
        this.PayCategory = PayCategory;
    }

    /**
     * The stored field and FILE2 are both handed to U.nvl, and the setter accepts null.
     */
    public RegisterPlaceEnum getRegSequence() {
        return (RegisterPlaceEnum)U.nvl(RegSequence, RegisterPlaceEnum.FILE2);
    }

    public void setRegSequence(RegisterPlaceEnum RegSequence) {
        this.RegSequence = RegSequence;
    }

    // Copies the base option fields from the given object
    private void initFrom(PRegOptions obj) {
        // Only fields declared directly on PRegOptions are copied, not those of its superclasses
        // or of this class. Values are copied by reference, so mutable objects are shared with the
        // source.
        if(obj != null){

            for(Field fld: PRegOptions.class.getDeclaredFields()){
                try{
                    // setAccessible is needed because the copied fields may be private to
                    // PRegOptions.
                    fld.setAccessible(true);
                    fld.set(this, fld.get(obj));
                }catch(IllegalArgumentException | IllegalAccessException | SecurityException ex){
                    // A reflection failure is wrapped unchecked, so the constructor fails instead
                    // of returning a half-copied object.
                    throw new RuntimeException(ex);
                }
            }
        }
    }


}
