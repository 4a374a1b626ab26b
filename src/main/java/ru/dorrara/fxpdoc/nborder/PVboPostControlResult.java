package ru.dorrara.fxpdoc.nborder;

import ru.dorrara.bicomp.pojo.ts.ITrnId;
import ru.dorrara.fxpdoc.ido.PRegisterResult;

/**
 * Класс описания результата стадии процесса последконтроль в рамках документа ВБО.
 */
public class PVboPostControlResult extends PRegisterResult
{

	final boolean ok;

	public PVboPostControlResult(boolean ok, ITrnId id, String message)
	{
		super(id, message);
		this.ok = ok;
	}

	/**
	 * Признак успешного выполнения последконтроля
	 */
	public boolean isSuccess()
	{
		// Success comes only from the constructor flag, not from the identifier or message.
		return ok;
	}
	
}
