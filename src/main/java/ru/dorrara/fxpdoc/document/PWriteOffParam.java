/*
 * Collects the inputs of one write-off: the constructor copies the account, the registration date
 * and three values from a loaded PTrcWriteOff, and Rate and AppendBom are set afterwards through
 * setters. Getters carry @Column names, and the place where the document is formed is held as an
 * enum but exposed as a column only in its string form under PlaceDoc. getPrefix joins account and
 * currency when AppendBom is on.
 */
package ru.dorrara.fxpdoc.document;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Transient;

import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.fxpdoc.control.PExchangeRate;

public final class PWriteOffParam {

    public enum PlaceDocEnum {
        TO_TRN,
        TO_FILE2;

        /**
         * It is private, but the enclosing class can still reach it, and getPlaceDocString calls
         * it.
         */
        private String getPlsqlValue() {
            switch(this) {
                case TO_TRN:
                    return "2TRN";
                case TO_FILE2:
                    return "2FILE2";
                default:
                    // Unreachable for the two current constants; a constant added without a case
                    // here fails at getPlaceDocString.
                    throw new UnsupportedOperationException(String.format("PlaceDocEnum[%s]", this));
            }
        }   
    } 
    
    /**спец. сумма долг. операции*/
    private BigDecimal RealSum;
        
    /**курс пересчета*/
    private PExchangeRate Rate;
    
    /**счет*/
    private AccountId Acc;
    
    /**содержание платежа*/
    private String Content;

    /**дата проводки*/
    private LocalDate DateReg;
    
    /**порядковый номер списания*/
    private Long WriteOffNum;
    
    /**где сформировать документ*/
    private PlaceDocEnum PlaceDoc;
    
    /**добавить к содержанию обороты (код_алюта, входящий_остаток, итого_поступлений, итого_списаний)*/
    private Boolean AppendBom;
    
    public PWriteOffParam(AccountId acc, PTrcWriteOff trc, LocalDate reg) {
        setAcc(acc);
        setDateReg(reg);
        setRealSum(trc.getMTRCLEFT());        
        // The next number is the previous one plus one: ITRCWRITEOFF 4 gives 5, and null gives 1.
        setWriteOffNum(trc.getITRCWRITEOFF() == null ? 1 : trc.getITRCWRITEOFF() + 1);
        setContent(trc.getCTRCCONTENT());
        // Default target; without it getPlaceDocString would throw NullPointerException on a fresh
        // instance.
        setPlaceDoc(PlaceDocEnum.TO_TRN);
    }

    @Column(name = "RealSum")
    public BigDecimal getRealSum(){
        return this.RealSum;
    }

    public void setRealSum(BigDecimal RealSum){
        this.RealSum = RealSum;
    }    
    
    @Column(name = "Rate")
    public PExchangeRate getRate() {
        return Rate;
    }

    public void setRate(PExchangeRate Rate) {
        this.Rate = Rate;
    }    

    @Column(name = "Acc")
    public AccountId getAcc(){
        return this.Acc;
    }

    public void setAcc(AccountId Acc){
        this.Acc = Acc;
    }
    
    @Column(name = "Content")
    public String getContent(){
        return this.Content;
    }

    public void setContent(String Content){
        this.Content = Content;
    }    

    @Column(name = "DateReg")
    public LocalDate getDateReg(){
        return this.DateReg;
    }

    public void setDateReg(LocalDate DateReg){
        this.DateReg = DateReg;
    }
    
    @Column(name = "WriteOffNum")
    public Long getWriteOffNum() {
        return WriteOffNum;
    }

    public void setWriteOffNum(Long WriteOffNum) {
        this.WriteOffNum = WriteOffNum;
    }    
    
    @Transient
    public PlaceDocEnum getPlaceDoc() {
        return PlaceDoc;
    }
    public void setPlaceDoc(PlaceDocEnum PlaceDoc) {
        this.PlaceDoc = PlaceDoc;
    }
    @Column(name = "PlaceDoc")
    public String getPlaceDocString() {
        return PlaceDoc.getPlsqlValue();
    }
    public void setPlaceDocString(String val) {
        // The string form is read-only; callers must use setPlaceDoc instead.
        throw new UnsupportedOperationException("PWriteOffParam::setPlaceDocString");
    }

    @Column(name = "AppendBom")
    public Boolean isAppendBom() {
        // An unset AppendBom reads as FALSE, so by default no prefix is added.
        return AppendBom != null ? AppendBom : Boolean.FALSE;
    }

    public void setAppendBom(Boolean AppendBom) {
        this.AppendBom = AppendBom;
    }
    
    @Transient
    public String getPrefix() {
        // Requires a non-null account when AppendBom is true; for account A in currency C it
        // returns "A/C", otherwise null.
        return (isAppendBom()) ? String.format("%s/%s", getAcc().getAcc(), getAcc().getCur()) : null;
    }
}
