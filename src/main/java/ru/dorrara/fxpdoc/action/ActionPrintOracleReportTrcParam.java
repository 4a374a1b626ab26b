/*
 * Parameters for printing one transaction: its two numbers, the report type and a copy count, plus
 * the inherited destination. ReportEnum maps each report type to the module name that the
 * transaction actions run.
 */
package ru.dorrara.fxpdoc.action;

import javax.persistence.Column;

import ru.dorrara.utils.U;

/** Параметры печати транзакции */
public class ActionPrintOracleReportTrcParam extends  ActionPrintOracleReportAbstractParam {

	private Long Trc_Num;
    private Long Trc_ANum;
    private ReportEnum TypePrint;	 //типы печати
	private Long CopyCount;          //сколько копий напечатать

	public ActionPrintOracleReportTrcParam() {
		super();
	}



	@Column(name = "Trc_Num")
	public Long getTrc_Num() {
		return Trc_Num;
	}

	public void setTrc_Num(Long trc_Num) { Trc_Num = trc_Num;  }

	@Column(name = "Trc_ANum")
	public Long getTrc_ANum() {
		return Trc_ANum;
	}

	public void setTrc_ANum(Long trc_ANum) {
		Trc_ANum = trc_ANum;
	}

	@Column(name = "TypePrint")
	public ReportEnum getTypePrint() {
		return TypePrint;
	}

	public void setTypePrint(ReportEnum typePrint) {
		TypePrint = typePrint;
	}


	@Column(name = "CopyCount", nullable = false)
	public Long getCopyCount() {
		// 2 is passed as the fallback to U.nvl when no copy count was set.
		return U.nvl(CopyCount, 2l);
	}

	public void setCopyCount(Long copyCount) {
		CopyCount = copyCount;
	}


	public static enum ReportEnum {
		ADVICE, RQACCEPT, ALONE;

		/**
		 * ADVICE maps to izv_1, RQACCEPT to rqaccept and ALONE to pdocc. The throw after the
		 * switch gives the method a return path that the compiler accepts.
		 */
		public String getModule() {
			switch(this) {
				case  ADVICE:
					return "izv_1";
				case  RQACCEPT:
					return "rqaccept";
				case  ALONE:
					return "pdocc";
			}
			throw new IllegalArgumentException(String.format("No report for %s", this));
		}
	};


}
