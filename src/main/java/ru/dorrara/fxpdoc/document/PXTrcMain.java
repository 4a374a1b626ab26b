/*
 * Starts the card-file documents application, whose main window opens the view for card file 2,
 * and provides static start methods that each open the same document list in a different state.
 * Each method creates an ActionShowFile, binds it to the given view and task contexts, allows
 * IDSmr to be changed, sets a state and then calls handle. All settings must be made before
 * handle, which opens the view. The by-account variant takes the account and the state from the
 * params map instead of using a fixed state.
 */
package ru.dorrara.fxpdoc.document;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.IgnoreStartMethod;
import ru.dorrara.annotation.StartClass;
import ru.dorrara.annotation.StartMethod;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.action.ActionShowFile;
import ru.dorrara.fxpdoc.document.PShowFileBase.StateEnum;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.converter.TypeConverter;

@StartClass(description = "Документы картотек")
public class PXTrcMain extends BaseApp {
   
   @Override
	protected void showMainWindow() {
	   // The main window passes a null task context and an empty map; showViewXTrc2 does not read
	   // params, so the empty map is enough.
	   showViewXTrc2(getPrimaryViewContext(), null, Collections.emptyMap());		
	}

	@Override
	public String getAppID() {
    	return "XXI.PXTRC";
	}

	public static void main(String[] args) {
        launch(args);
    }
	
	@StartMethod(description = "Документы картотеки №1")
    public static void showViewXTrc1(ViewContext vc, TaskContext tc,  Map<String, Object> params) {
        ActionShowFile act = new ActionShowFile();
        act.setActionContext(vc, tc);
        act.getActionObject().setAllowChangeIdSmr(true);
        act.getActionObject().setState(StateEnum.CARD1);
        act.handle();
    }
   
   @StartMethod(description = "Документы картотеки №2")
   public static void showViewXTrc2(ViewContext vc, TaskContext tc, Map<String, Object> params) {
       ActionShowFile act = new ActionShowFile();
       act.setActionContext(vc, tc);
       act.getActionObject().setAllowChangeIdSmr(true);
       act.getActionObject().setState(StateEnum.CARD2);
       act.handle();
   }
   
   /**
    * Number 4 opens the archive of card file 2, and number 3 below opens the archive of card file
    * 1.
    */
   @StartMethod(description = "Архив документов картотеки №2")
   public static void showViewXTrc4(ViewContext vc, TaskContext tc,  Map<String, Object> params) {
       ActionShowFile act = new ActionShowFile();
       act.setActionContext(vc, tc);
       act.getActionObject().setAllowChangeIdSmr(true);
       act.getActionObject().setState(StateEnum.ARCHIVE2);
       act.handle();
   }

   @StartMethod(description = "Архив документов картотеки №1")
   public static void showViewXTrc3(ViewContext vc, TaskContext tc, Map<String, Object> params) {
       ActionShowFile act = new ActionShowFile();
       act.setActionContext(vc, tc);
       act.getActionObject().setAllowChangeIdSmr(true);
       act.getActionObject().setState(StateEnum.ARCHIVE1);
       act.handle();
   }
   
   @StartMethod(description = "Визуальный последконтроль док. на картотеках")
   public static void showViewXTrc5(ViewContext vc, TaskContext tc, Map<String, Object> params) {
       ActionShowFile act = new ActionShowFile();
       act.setActionContext(vc, tc);
       act.getActionObject().setAllowChangeIdSmr(true);
       act.getActionObject().setState(StateEnum.VCTRL);
       // Visual post-control limits the list to rows where cTrcCtrl_Type is 'V' and sets
       // execute-query to false, while the by-account variant sets it to true.
       act.getActionObject().setWhere("cTrcCtrl_Type = 'V'");
       act.getActionObject().setExecuteQuery(false);
       act.handle();
   }
   
   
   @IgnoreStartMethod
   public static void showViewXTrcByAcc(ViewContext vc, TaskContext tc,  Map<String, Object> params) {
       ActionShowFile act = new ActionShowFile();
       act.setActionContext(vc, tc);
       act.getActionObject().setAllowChangeIdSmr(true);
       // params must not be null, and "Account", "Cur" and "IDSmr" must hold strings or be absent;
       // any other value type fails the cast with ClassCastException.
       act.getActionObject().setAccountId(new AccountId((String)params.get("Account"), (String)params.get("Cur"), (String)params.get("IDSmr")));
       // "State" may arrive as any type TypeConverter can turn into an Integer; StateEnum.fromCode
       // maps that code to the view state.
       act.getActionObject().setState(StateEnum.fromCode(TypeConverter.convert(params.get("State"), Integer.class)));
       act.getActionObject().setExecuteQuery(true);
       act.handle();
   }

}
