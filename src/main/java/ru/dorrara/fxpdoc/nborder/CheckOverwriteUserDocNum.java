package ru.dorrara.fxpdoc.nborder;

import java.util.Objects;

import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fxpdoc.util.PDocUtl;

/**
 * Проверка необходимости замены номера документа, заданного пользователем, автоматическим номером.
 * Если номер документа отличается от сохранённого в контроллере и тип документа нумеруется автоматически,
 * то номер заменяется следующим автоматическим номером. Если автоматический номер получить не удалось,
 * поле номера документа остаётся как есть.
 */
public class CheckOverwriteUserDocNum extends RelayRunner<EditVboController>
{
	@Override
	public void run()
	{
		PVboEntity eo = getController().getEntityObject();
		// When the field still holds the number stored in the controller, nothing is replaced and
		// the chain simply continues.
		if (Objects.equals(eo.getIVBODOCNUM(), getController().docno)) runNext();
		else try
		{
			overwriteDocNo(eo);
		}
		catch (Exception ex)
		{
			// On failure runNext is not called, so the relay chain stops here.
			getController().handleException(ex);
		}
	}

	/**
	 * Проверка автоматической нумерации для типа документа и при необходимости замена ручного номера
	 *
	 * @param eo текущий документ
	 * @throws Exception исключение
	 */
	private void overwriteDocNo(PVboEntity eo) throws Exception
	{
		if (PDocUtl.isAutoNumDoc(getController().getTaskContext(), eo.getIVBOTYPE(), eo.getSUBTYPE()))
		{
			getController().docno = PDocUtl.getNextAutoNum(getController().getTaskContext(), eo.getIVBOTYPE(), eo.getSUBTYPE(), eo.getDVBODATE());
			// A null or zero result leaves the user's number in the field, yet the controller's
			// docno has already been overwritten with that result.
			if (getController().docno != null && getController().docno != 0)
			{
				Controls.setValue(getController().IVBODOCNUM, getController().docno);
				// Commit pushes the new value from the control into the entity.
				getController().getFXEntity().commit();
			}
		}
		runNext();
	}
}
