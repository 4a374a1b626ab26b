/*
 * A relay step that sends an account, currency and date to IDOC_UTIL.Check_ExpirationDateDoc and
 * passes control on only when the check succeeds or the user agrees to go on. A null supplier or a
 * null Param skips the check.
 */
package ru.dorrara.fxpdoc.ido;

import java.time.LocalDate;
import java.util.function.Supplier;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;

/**
 * RelayRunner для проверки документа по сроку ИРС
 * @param <T> -- контроллер
 */
public class CheckExpirationDateDocRelayRunner<T extends JInvFXFormController<?>> extends RelayRunner<T> {
	
	public static class Param {
		private String Acc;
		private String Cur;
		private LocalDate DateCheck;
		public String getAcc() {
			return Acc;
		}
		public void setAcc(String acc) {
			Acc = acc;
		}
		public String getCur() {
			return Cur;
		}
		public void setCur(String cur) {
			Cur = cur;
		}
		public LocalDate getDateCheck() {
			return DateCheck;
		}
		public void setDateCheck(LocalDate date) {
			DateCheck = date;
		}		
	}

    private final Supplier<Param> param;

    public CheckExpirationDateDocRelayRunner(Supplier<Param> param) {
        this.param = param;
    }

    @Override
    public void run() {
    	if (param == null)
    		runNext();
    	else {
    		// Read when the chain reaches this step, not at construction, so the values reflect
    		// the form at that moment.
    		Param data = param.get();
            
    		if (data != null) {
                ParamMap pm = new ParamMap();

                pm.add("Acc"     , data.getAcc());
                pm.add("Cur"     , data.getCur());
                pm.add("DateCheck", data.getDateCheck());
 
                // On this path the chain resumes only from onCheckResult; run itself does not call
                // runNext.
                pm.execParallel (getController(), getPlsqlUrl(), "IDOC_UTIL.Check_ExpirationDateDoc", this::onCheckResult);
            }
            else
            	runNext();
    	}
    }

    /**
     * Обработка результата проверки срока
     * @param pm
     */
    private void onCheckResult(ParamMap pm) {
        // Any ok other than 1 shows the returned em text in a yes/no question; answering no ends
        // the chain here.
        if (pm.getIntValue("ok") == 1) {
        	runNext();
        }
        else if (Alerts.yesNo(getController(), getBundleString("TITLE"), getBundleString("CHECK"), pm.getString("em"))) {
        	runNext();
        }
    }

}
