/*
 * Lets the user choose customer attributes, a name plus identity-document details, from up to
 * three lookup lists shown in a fixed order; the next list opens only when the current one is
 * cancelled. showChoiceList stores the filter, resets currlov and starts the chain. Each show
 * method opens a list with the controller's task and view contexts, and its callback either builds
 * a PCustomerAttr and passes it to setValue or calls showNextLov. onSetLov must run before
 * showChoiceList, because every list reaches the controller through the stored control.
 */
package ru.dorrara.fxpdoc.lov;

import java.sql.Date;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.fx.form.lov.AbstractLovBase;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fxpdoc.control.CustomerAttr;
import ru.dorrara.fxpdoc.control.PCustomerAttr;
import ru.dorrara.utils.S;

public class PCustomerAttrLov extends AbstractLovBase<PCustomerAttr> {
    private String filterString;
    /**
     * The order of this array is the order in which the lists appear: FUC rows, then INCASS_LIST
     * rows, then customers.
     */
    private final Runnable[] lovs = {this::showPFucLov, this::showPIncassListLov, this::showSimpleCusLov};
    /**
     * showNextLov reads this index and then increments it, so after the third cancel it equals 3
     * and no further list opens.
     */
    private int currlov;
    private IJInvControl ctrl;

    public PCustomerAttrLov() {
    }

    /**
     * The listener hands each non-null value that a callback sets to the consumer, so the consumer
     * receives the chosen attributes as soon as setValue runs.
     */
    public PCustomerAttrLov(Consumer<PCustomerAttr> onChoiceList) {
        valueProperty().addListener(new ValueChangeListener(onChoiceList));
    }

    @Override
    public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<PCustomerAttr>> clb) {
        this.filterString = filterString;

        // Resetting to 0 restarts the chain at the first list each time the choice is opened, even
        // if an earlier run stopped partway.
        currlov = 0;
        showNextLov();
    }

    @Override
    public void onSetLov(IJInvControl ctrl) {
        this.ctrl = ctrl;
    }

    private JInvFXFormController<?> getController() {
        return ctrl.getController();
    }

    private void showNextLov() {
        // Once every list has been cancelled, the chain ends silently and the value stays as it
        // was.
        if (currlov < lovs.length) {
            lovs[currlov++].run();
        }
    }


    private void showPIncassListLov() {
        JInvEntityLov<PIncassList, Long> lov = new JInvEntityLov<>(PIncassList.class);
        lov.setTaskContext(getController().getTaskContext());
        // Only rows with CTYPE 'I' are offered, sorted by surname, then name, then second name.
        lov.setWherePredicat("CTYPE='I'");
        lov.setChoiceOrderBy("CINCFAMILY, CINCNAME, CINCSECNAME");
        lov.showChoiceList(getController().getViewContext(), filterString, ((ok, ilov) -> onPIncassListLov(ok, lov)));
    }

    private void onPIncassListLov(Boolean ok, JInvEntityLov<PIncassList, Long> lov) {
        if (ok) {
            PIncassList ev = lov.getEntityValue();
            PCustomerAttr p = new PCustomerAttr();
            // A null name part is left out, for example "Ivanov Petrovich".
            p.setName(joinNonNull(ev.getCINCFAMILY(), ev.getCINCNAME(), ev.getCINCSECNAME()));
            p.setDoc(ev.getCINCDOCNAME());
            p.setDocSerNum(joinNonNull(ev.getCINCDOCSER(), ev.getCINCDOCNUM()));
            if (ev.getDINCDOCDATE() != null) {
                // Date.valueOf turns the LocalDate into a java.sql.Date so the %t conversions can
                // print it as day.month.four-digit-year, followed by a space and the issuer text.
                p.setDocPolice(String.format("%1$td.%1$tm.%1$tY %2$s", Date.valueOf((ev.getDINCDOCDATE())), ev.getCINCWHO()));
            } else {
                p.setDocPolice(ev.getCINCWHO());
            }
            setValue(p);
        } else {
            showNextLov();
        }
    }

    /**
     * Joins the string forms of the non-null parts with single spaces; a null adds neither text
     * nor a separator. So (null, "A", "B") gives "A B" and all nulls give "". Empty strings still
     * count as parts, so ("", "B") gives " B".
     */
    private static String joinNonNull(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (part != null) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    private void showPFucLov() {
        JInvEntityLov<PFuc, String> lov = new JInvEntityLov<>(PFuc.class);
        lov.setTaskContext(getController().getTaskContext());
        lov.showChoiceList(getController().getViewContext(), filterString, ((ok, ilov) -> onPFucLov(ok, lov)));
    }

    private void onPFucLov(Boolean ok, JInvEntityLov<PFuc, String> lov) {
        if (ok) {
            PFuc ev = lov.getEntityValue();
            PCustomerAttr p = new PCustomerAttr();
            p.setName(ev.getCFUCNAME());
            p.setDoc(ev.getCFUCDOC());
            p.setDocSerNum(ev.getCFUCSERNUM());
            p.setDocPolice(ev.getCFUCPOLICE());
            setValue(p);
        } else {
            showNextLov();
        }
    }

    private void showSimpleCusLov() {
        PSimpleCusLov lov = new PSimpleCusLov();
        lov.setTaskContext(getController().getTaskContext());
        if (S.isNotNullOrEmpty(filterString)) {
            // quotes are doubled so the filter text stays inside the SQL literal
            lov.setChoiceFilter(String.format("UPPER (cCusName) LIKE '%S%%'", filterString.replace("'", "''")), true);
        }
        // A customer passes when the trimmed cCusFlag is '1', or when it is '4' and the attribute
        // function returns 'Y'; in SQL, AND binds tighter than OR.
        lov.setWherePredicat("(TRIM (cCusFlag) = '1' OR TRIM (cCusFlag) = '4' AND PCUSATTR.get_atr_s (358, iCusNum) = 'Y')");
        // The filter text has already gone into the choice filter, so an empty string is passed
        // here.
        lov.showChoiceList(getController().getViewContext(), "", ((ok, ilov) -> onSimpleCusLov(ok, lov)));
    }

    private void onSimpleCusLov(Boolean ok, PSimpleCusLov lov) {
        if (ok) {
            PSimpleCusLov.PSimpleCus ev = lov.getEntityValue();
            ParamMap pm = new ParamMap("ICUSNUM", ev.getICUSNUM());
            // Runs the PL/SQL routine GetCusDocum with the chosen customer number; getPojo then
            // builds the attributes from the parameter map after the call.
            try {
                pm.exec(getController().getTaskContext(), ParamMap.getPlsqlUrl(CustomerAttr.class), "GetCusDocum");
            } catch (SQLExpressionException ex) {
                // On failure, the controller handles the exception, no value is set and the chain
                // does not move on to another list.
                getController().handleException(ex);
                return;
            }
            PCustomerAttr p = (PCustomerAttr) pm.getPojo(PCustomerAttr.class);
            // The name comes from the chosen row and replaces whatever the parameter map supplied.
            p.setName(ev.getCCUSNAME());
            setValue(p);
        } else {
            showNextLov();
        }
    }

    private static class ValueChangeListener implements ChangeListener<PCustomerAttr> {
        private final Consumer<PCustomerAttr> onChoiceList;

        private ValueChangeListener(Consumer<PCustomerAttr> onChoiceList) {
            this.onChoiceList = onChoiceList;
        }

        @Override
        public void changed(ObservableValue<? extends PCustomerAttr> observable, PCustomerAttr oldValue, PCustomerAttr newValue) {
            // A null new value, as when the value is cleared, is not passed on.
            if (newValue != null) {
                onChoiceList.accept(newValue);
            }
        }
    }
}
