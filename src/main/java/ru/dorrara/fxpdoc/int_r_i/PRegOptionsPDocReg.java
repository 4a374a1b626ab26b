/*
 * Extends the base registration options with a single value, the state under an interbank credit
 * contract. The constructor copies the fields declared on PRegOptions from a given object by
 * reflection, as the other option classes do.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.io.Serializable;
import java.lang.reflect.Field;

import ru.dorrara.fxpdoc.ido.PRegOptions;

public class PRegOptionsPDocReg extends PRegOptions  implements Serializable{
    private static final long serialVersionUID = 1L;

    private String                    InterBankCreditState; //Состояние по кредитному договору

    /**
     * Passing null keeps the base fields at their initial values; the extra field starts as null.
     */
    public PRegOptionsPDocReg(PRegOptions obj) {
        initFrom(obj);
    }

    public String getInterBankCreditState() {
        return InterBankCreditState;
    }

    public void setInterBankCreditState(String InterBankCreditState) {
        this.InterBankCreditState = InterBankCreditState;
    }

    // Copies the base option fields from the given object
    private void initFrom(PRegOptions obj) {
        if(obj != null){

            // Fields are copied by reference and only from PRegOptions' own declarations; a
            // reflection error ends construction with a RuntimeException.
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
