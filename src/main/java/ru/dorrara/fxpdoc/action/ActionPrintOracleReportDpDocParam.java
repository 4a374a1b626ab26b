package ru.dorrara.fxpdoc.action;

import javax.persistence.Column;

import ru.dorrara.utils.U;

/** Параметры печати одного документа с ДПУ: его ID и число копий. */
public class ActionPrintOracleReportDpDocParam extends ActionPrintOracleReportAbstractParam {
    private Long Id;
    private Long CopyCount;

    public ActionPrintOracleReportDpDocParam() {
        super();
    }

    /** ID документа ДПУ */
    @Column(name = "Id")
    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }

    /** Число копий; не заданное читается как 2, как у печати документа. */
    @Column(name = "CopyCount", nullable = false)
    public Long getCopyCount() {
        // Never returns null: an unset count reads as 2 copies, which fits the non-null column;
        // setting null brings the default back.
        return U.nvl(CopyCount, 2L);
    }

    public void setCopyCount(Long copyCount) {
        CopyCount = copyCount;
    }
}
