package ru.dorrara.fxpdoc.nborder;

import ru.dorrara.bicomp.pojo.ts.ITrnId;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPrintOptionEnum;

/**
 * Класс описания результата стадии процесса регистрации в рамках документа ВБО.
 * <p>Признак ok - успешность выполнения процесса.</p>
 *
 */
public class PVboRegisterResult extends PRegisterResult
{

	final boolean ok;
	String RegPrintOption;

	/**
	 * Признак использования альтернативной печатной формы
	 */
	String UseAltPrint;

	public PVboRegisterResult(boolean ok, ITrnId id, String message)
	{
		super(id, message);
		this.ok = ok;
	}

	public RegisterPrintOptionEnum getPrintOption()
	{
		// Converts the database string into the print option enum; the result for null depends on
		// the converter.
		return RegisterPrintOptionEnum.getDatabaseStringConverter().fromString(RegPrintOption);
	}

	public boolean isUseAltPrint()
	{
		// Only the exact "Y" selects the alternative print form.
		return "Y".equals(UseAltPrint);
	}

	public boolean isSuccess()
	{
		return ok;
	}
}
