/*
 * Action that opens the configurable account list through PXaccMain.showViewXacc, passing its
 * ActionAccViewParam properties as a parameter map. When that view calls back, the same parameter
 * object is forwarded to the post-callback.
 */
package ru.dorrara.fxpdoc.action;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fxacc.acc_view.PXaccMain;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Действие: "Открыть настраиваемый список счетов"
 * 
 *
 */
public class ActionAccView extends ActionBiComp<ActionAccViewParam, ActionAccViewParam > {

	public ActionAccView() {
		super(IconDescriptorBuilder.of(FontAwesome.fa_list_alt)
			,ActionBundle.getString("ActionAccView")
			,new ActionAccViewParam());

		super.setDefaultHandler( ev -> defaultHandler(ev) );
	}

	public ActionAccView(Consumer<ActionAccViewParam> pre) {
		this();

		setActionPreCallback(pre);
	}
	
	/**
	 * Процедура - действие по умолчанию
	 * 
	 * @param event
	 */
	private void defaultHandler(Event event) {

		// The map is filled from actObj's properties and then keys with null values are dropped.
		// The loop iterates over a copy of the key set, so removing keys does not disturb the
		// iteration.
		ParamMap pm = new ParamMap();
		pm.putPojo(actObj);
		
		//Убираем все нулевые поля, если такие есть.
		for(String key : new ArrayList<>(pm.keySet()))
			if(pm.get(key)==null)
				pm.remove(key);
		
		PXaccMain.showViewXacc(vc, tc, pm, rf -> {
			if(clbPost!=null)
				clbPost.accept(actObj);
		});
		
	}

	
}
