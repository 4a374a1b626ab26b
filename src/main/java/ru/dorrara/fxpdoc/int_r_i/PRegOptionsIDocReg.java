/*
 * Extends the base registration options with a flag for ignoring the posting message, a processing
 * sequence, a write-off sum and a revenue category. The constructor copies the fields declared on
 * PRegOptions from a given object by reflection. The same copy loop appears in the other option
 * classes, so a change to the copy rule has to be made in each.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.io.Serializable;
import java.lang.reflect.Field;

import ru.dorrara.fxpdoc.ido.PRegOptions;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.utils.U;

public class PRegOptionsIDocReg extends PRegOptions  implements Serializable{
    private static final long serialVersionUID = 1L;

    private Boolean          IgnoreRB;        //Признак игнорирования сообщения при проведении документа
    private RegisterPlaceEnum RegSequence;     //Последовательность обработки, по умолчанию TRN
    private Number           WriteOffSum;     //Сумма списания с лимита
    private Number           PayCategory;     //Категория выручки

    /**
     * A null argument leaves the base fields untouched; a reflection failure surfaces as a
     * RuntimeException.
     */
    public PRegOptionsIDocReg(PRegOptions obj) {
        initFrom(obj);
    }


    /**
     * The getter passes Boolean.FALSE alongside the field to U.nvl; the setter accepts null.
     */
    public Boolean isIgnoreRB() {
        return (Boolean)U.nvl(IgnoreRB, Boolean.FALSE);
    }

    public void setIgnoreRB(Boolean IgnoreRB) {
        this.IgnoreRB = IgnoreRB;
    }

    /**
     * The default given here is TRN, not FILE2 as in the card options. The same setter value
     * therefore reads differently between the two classes when null.
     */
    public RegisterPlaceEnum getRegSequence() {
        return (RegisterPlaceEnum)U.nvl(RegSequence, RegisterPlaceEnum.TRN);
    }

    public void setRegSequence(RegisterPlaceEnum RegSequence) {
        this.RegSequence = RegSequence;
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

    // Copies the base option fields from the given object
    private void initFrom(PRegOptions obj) {
        if(obj != null){

            // Only PRegOptions' own declared fields are copied, and by reference, so objects held
            // in them are shared with the source.
            for(Field fld: PRegOptions.class.getDeclaredFields()){
                try{
                    fld.setAccessible(true);
                    fld.set(this, fld.get(obj));
                }catch(IllegalArgumentException | IllegalAccessException | SecurityException ex){
                    throw new RuntimeException(ex);
                }
            }
        }
    }


}
