package ru.dorrara.fxpdoc.lov;

import java.util.Objects;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Control;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.fx.form.lov.JInvEntityLov;

/**
 * Кастомный LOV для поля ISOPID,
 * так как помимо стандартного набора колонок для выбора, 
 * дополнительно сделана обработка изменения значений поля ISOPTOP
 * Сделан для обработки правила:
 * После изменения значения поля ISOPTOP, значение поля ISOPID
 * становится невалидным.
 */
public class PSopLov extends JInvEntityLov<PSop, Long> {

    private final ObservableValue<Long> top;
    
	public PSopLov(ObservableValue<Long> top) {
		super(PSop.class, "ISOPID");
		// top is required because it feeds both the query parameter and the change listener.
		this.top = Objects.requireNonNull(top, "ObservableValue top must be not null");
		setParameters(new ParamMap("top", this.top));
	}

	@Override
	public boolean checkValue(Long value, boolean doSetValue) {
		// The database check is skipped only when both the value and the current top match the
		// cached entity. After top changes, the same ISOPID is checked again.
		if(								//Если значение и тип операции совпадают с текущей сущностью
                Objects.equals(value, (getEntityValue() != null ? getEntityValue().getISOPID() : null)) &&
                Objects.equals(top.getValue(), (getEntityValue() != null ? getEntityValue().getISOPTOP() : null))
		){
			return true; // Проверка по БД не выполняется
		}
		return getCheck().test(value, doSetValue);
	}
	

	@Override
	public void onSetLov(IJInvControl ctrl) {
		super.onSetLov(ctrl);

		// A new listener is added on each call with a non-null control, so repeated calls add more
		// listeners.
		if (ctrl != null) {
			top.addListener(new TopChangeListener());
		}
	}

	private class TopChangeListener implements ChangeListener<Long> {
		@Override
		public void changed(ObservableValue<? extends Long> observable, Long oldValue, Long newValue) {
			IJInvControl sopControl = getControl();
			if(sopControl != null){
				// This only marks the ISOPID control as not validated. Its value stays until it is
				// checked again.
				sopControl.getController().getValidMan().setControlValidated((Control) sopControl, false);
			}
		}
	}
}
