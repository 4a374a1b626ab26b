package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.column.IClosedDate;
import ru.dorrara.bicomp.pref.column.ICurrentDate;
import ru.dorrara.bicomp.pref.column.PPreference;

/** Провайдер настроек формирования ответных SWIFT сообщений на входящие документы
 *
 <pre>
 SETTLECA (XBNK сверочные ведомости SMS):
 BO1=Y
 VAL_CUR=EUR VAL_DATE=ODS
 VAL_CUR=USD VAL_DATE=ED
 VAL_CUR=CHF VAL_DATE=DD
 CLIENT_ACC=N
 CLIENT_NAME=N
 CLIENT_CORACC=Y
 CLIENT_INN=N
 CORR_ACC=N
 CORR_CODE=N
 CORR_CORACC=Y
 CORR_RBIC=Y
 CORR_NAME=Y
 CORR_INN=N
 DOC_NUM=Y
 DOC_DATE=N
 VAL_DATE=N
 UNIQUE_ID=Y
 PRINT_SUCCESS=Y
 </pre>
 */
@Entity(name = "ru.dorrara.fxpdoc.settleca.PConfirmOptions")
public class PConfirmOptions extends PPreference implements  IClosedDate, ICurrentDate, Serializable {
    /**
     * The class is both a preference holder and a persistence entity, and the explicit entity name
     * must stay unique across the program.
     */
    private static final long serialVersionUID = 2092021153418L;

    /**
     * Сформировать для всех BO "Y" или "N"
     */
    private String BO1;

    /**
     * Номер счета клиента "Y" или "N"
     */
    private String CLIENT_ACC;

    /**
     * Корреспондентский счет клиента "Y" или "N"
     */
    private String CLIENT_CORACC;

    /**
     * ИНН клиенета "Y" или "N"
     */
    private String CLIENT_INN;

    /**
     * Название клиента "Y" или "N"
     */
    private String CLIENT_NAME;

    /**
     * Номер счета корреспондета "Y" или "N"
     */
    private String CORR_ACC;

    /**
     * Код корреспондента
     */
    private String CORR_CODE;

    /**
     * Корреспондентский счет корреспондента
     */
    private String CORR_CORACC;

    /**
     * ИНН корреспонденета "Y" или "N"
     */
    private String CORR_INN;

    /**
     * Название корреспондета "Y" или "N"
     */
    private String CORR_NAME;

    /**
     * Код RBIC корреспонденета "Y" или "N"
     */
    private String CORR_RBIC;

    /**
     * Дата документа "Y" или "N"
     */
    private String DOC_DATE;

    /**
     * Номер документа "Y" или "N"
     */
    private String DOC_NUM;

    /**
     * Выводить результат печати форм в операционной среде "Y" или "N"
     */
    private String PRINT_SUCCESS;

    /**
     * Высылать ответное сообщение Urgent
     */
    private String PRIORITY;

    /**
     * Вид выборки для обработки каких документов требуется формировать подтверждения:
     * "ALL" - все, "MARKED" - только имеющие маркеры, "MARKED_XXX" - с указанным маркером
     */
    private String PROCESS_METHOD;

    /**
     * Дополнительная информация по платежу "Y" или "N"
     */
    private String PURPOSE;

    /**
     * Уникальный номер документа "Y" или "N"
     */
    private String UNIQUE_ID;

    /**
     * Валютазависимое поле "Валутированный справочник вида:<br/>{валюта}={дата}<br/> <strong>EUR=ODS USD=ED</strong>"
     */
    private String VAL_DATE;

    /**
     * Способ заполнения информации о ДПВ
     */

    private ConfirmDateTypeEnum DATE_TYPE;

    /**
     * Дата ДПВ явно
     */
    private LocalDate DATE_EXPLICITLY;

    /** Сформировать для всех BO "Y" или "N" */
    @Id
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.BO1", defaultValue = "N")
    @Column(name = "BO1")
    public String getBO1() {
        // BO1 is the key, so all option sets that share one BO1 value are a single entity.
        return BO1;
    }
    public void setBO1(String val){
        this.BO1 = val;
    }


    /** Номер счета клиента "Y" или "N" */
    @Preference (dbName = "SETTLECA.CONFIRM_OPTIONS.CLIENT_ACC", defaultValue = "N")
    @Column (name = "CLIENT_ACC")
    public String getCLIENT_ACC() {
        return CLIENT_ACC;
    }
    public void setCLIENT_ACC(String val){
        this.CLIENT_ACC = val;
    }





    /** Корреспондентский счет клиента "Y" или "N" */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.CLIENT_CORACC", defaultValue = "N")
    @Column(name = "CLIENT_CORACC")
    public String getCLIENT_CORACC() {
        return CLIENT_CORACC;
    }
    public void setCLIENT_CORACC(String val){
        this.CLIENT_CORACC = val;
    }



    /** ИНН клиенета "Y" или "N" */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.CLIENT_INN", defaultValue = "N")
    @Column(name = "CLIENT_INN")
    public String getCLIENT_INN() {
        return CLIENT_INN;
    }
    public void setCLIENT_INN(String val){
        this.CLIENT_INN = val;
    }


    /** Название клиента "Y" или "N" */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.CLIENT_NAME", defaultValue = "N")
    @Column(name = "CLIENT_NAME")
    public String getCLIENT_NAME() {
        return CLIENT_NAME;
    }
    public void setCLIENT_NAME(String val){
        this.CLIENT_NAME = val;
    }

    /** Номер счета корреспондета "Y" или "N" */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.CORR_ACC", defaultValue = "N")
    @Column(name = "CORR_ACC")
    public String getCORR_ACC() {
        return CORR_ACC;
    }
    public void setCORR_ACC(String val){
        this.CORR_ACC = val;
    }




    /** Код корреспондента */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.CORR_CODE", defaultValue = "N")
    @Column(name = "CORR_CODE")
    public String getCORR_CODE() {
        return CORR_CODE;
    }
    public void setCORR_CODE(String val){
        this.CORR_CODE = val;
    }


    /** Корреспондентский счет корреспондента */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.CORR_CORACC", defaultValue = "Y")
    @Column(name = "CORR_CORACC")
    public String getCORR_CORACC() {
        return CORR_CORACC;
    }
    public void setCORR_CORACC(String val){
        this.CORR_CORACC = val;
    }


    /** ИНН корреспонденета "Y" или "N" */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.CORR_INN", defaultValue = "N")
    @Column(name = "CORR_INN")
    public String getCORR_INN() {
        return CORR_INN;
    }
    public void setCORR_INN(String val){
        this.CORR_INN = val;
    }



    /** Название корреспондета "Y" или "N" */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.CORR_NAME", defaultValue = "N")
    @Column(name = "CORR_NAME")
    public String getCORR_NAME() {
        return CORR_NAME;
    }
    public void setCORR_NAME(String val){
        this.CORR_NAME = val;
    }


    /** Код RBIC корреспонденета "Y" или "N" */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.CORR_RBIC", defaultValue = "Y")
    @Column(name = "CORR_RBIC")
    public String getCORR_RBIC() {
        return CORR_RBIC;
    }
    public void setCORR_RBIC(String val){
        this.CORR_RBIC = val;
    }


    /** Дата документа "Y" или "N" */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.DOC_DATE", defaultValue = "Y")
    @Column(name = "DOC_DATE")
    public String getDOC_DATE() {
        return DOC_DATE;
    }
    public void setDOC_DATE(String val){
        this.DOC_DATE = val;
    }

    /** Номер документа "Y" или "N" */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.DOC_NUM", defaultValue = "Y")
    @Column(name = "DOC_NUM")
    public String getDOC_NUM() {
        return DOC_NUM;
    }
    public void setDOC_NUM(String val){
        this.DOC_NUM = val;
    }



    /** Выводить результат печати форм в операционной среде "Y" или "N" */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.PRINT_SUCCESS", defaultValue = "Y")
    @Column(name = "PRINT_SUCCESS")
    public String getPRINT_SUCCESS() {
        return PRINT_SUCCESS;
    }
    public void setPRINT_SUCCESS(String val){
        this.PRINT_SUCCESS = val;
    }


    /** Высылать ответное сообщение Urgent */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.PRIORITY", defaultValue = "N")
    @Column(name = "PRIORITY")
    public String getPRIORITY() {
        return PRIORITY;
    }
    public void setPRIORITY(String val){
        this.PRIORITY = val;
    }


    /** Вид выборки для обработки каких документов требуется формировать подтверждения:
     * "ALL" - все, "MARKED" - только имеющие маркеры, "MARKED_XXX" - с указанным маркером */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.PROCESS_METHOD", defaultValue = "ALL")
    @Column(name = "PROCESS_METHOD")
    public String getPROCESS_METHOD() {
        return PROCESS_METHOD;
    }
    public void setPROCESS_METHOD(String val){
        this.PROCESS_METHOD = val;
    }
    /** Имеет значение true, если настройка PROCESS_METHOD имеет значение "MARKED" */
    @Transient
    public boolean is_PROCESS_METHOD_MARKED(){
        return "MARKED".equals(getPROCESS_METHOD());
    }


    /** Дополнительная информация по платежу "Y" или "N" */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.PURPOSE", defaultValue = "N")
    @Column(name = "PURPOSE")
    public String getPURPOSE() {
        return PURPOSE;
    }
    public void setPURPOSE(String val){
        this.PURPOSE = val;
    }


    /**  Уникальный номер документа "Y" или "N" */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.UNIQUE_ID", defaultValue = "Y")
    @Column(name = "UNIQUE_ID")
    public String getUNIQUE_ID() {
        return UNIQUE_ID;
    }
    public void setUNIQUE_ID(String val){
        this.UNIQUE_ID = val;
    }


    /** Валютазависимое поле "Валутированный справочник вида:<br/>{валюта}={дата}<br/> <strong>EUR=ODS USD=ED</strong>" */
    @Preference(dbName = "SETTLECA.CONFIRM_OPTIONS.VAL_DATE", defaultValue = "N")
    @Column(name = "VAL_DATE")
    public String getVAL_DATE() {
        return VAL_DATE;
    }
    public void setVAL_DATE(String val){
        this.VAL_DATE = val;
    }


    /**   Способ заполнения информации о ДПВ */
    @Column(name = "DATE_TYPE")
    public  ConfirmDateTypeEnum getDATE_TYPE() {
        return DATE_TYPE;
    }
    public   void setDATE_TYPE(ConfirmDateTypeEnum val){
        this.DATE_TYPE = val;
    }


    /**   Дата ДПВ явно */
    @Column(name = "DATE_EXPLICITLY")
    public LocalDate getDATE_EXPLICITLY() {
        return DATE_EXPLICITLY;
    }
    public void  setDATE_EXPLICITLY(LocalDate val){
        this.DATE_EXPLICITLY = val;
    }

}
