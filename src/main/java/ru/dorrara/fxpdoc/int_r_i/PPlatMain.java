/*
 * Starts the payment order application and offers two entry points that open the same order
 * editing action in different stages. showMainWindow opens the registration entry with the primary
 * view context, a null task context and an empty parameter map. Each entry point builds a new
 * ActionEditPlatOrder and binds it to the given contexts. It then sets the stage and handlers on
 * the action's object, attaches a callback that logs the result's message, place and id, and only
 * then calls handle().
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.util.Collections;
import java.util.Map;

import org.slf4j.LoggerFactory;

import ru.dorrara.annotation.StartClass;
import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.action.ActionEditPlatOrder;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.tc.TaskContext;

/**
 * Приложение платежных поручений
 *
 */
@StartClass(description = "Платежные поручения")
public class PPlatMain extends BaseApp {

    @Override
    protected void showMainWindow() {
        showEditPlatRegister(getPrimaryViewContext(), null, Collections.emptyMap());
    }

    @Override
    public String getAppID() {
        return "XXI.INT_R_I";
    }

    /**
     * @param args the command line arguments
     */
    public static void main(final String[] args) {
        launch(args);
    }

    @StartMethod(description = "Регистрация платежных поручений")
    public static void showEditPlatRegister(ViewContext vc, TaskContext tc, Map<String, Object> pp) {
        // A new action is built on every call, so settings made here never carry over between
        // openings of the form.
        ActionEditPlatOrder act = new ActionEditPlatOrder();
        act.setActionContext(vc, tc);
        // Registration stage: a document goes through two handlers, one writing to place FILE2 and
        // one passed to setOnRegisterEntityObjectToDpDoc, and the form is told not to close after
        // a registration.
        act.getActionObject().setStage(RegisterStageEnum.INSERT);
        act.getActionObject().setAllowChangeIdSmr(true);
        act.getActionObject().setOnRegisterEntityObjectToFile(new RegisterPaymentDocumentToFile(RegisterPlaceEnum.FILE2));
        act.getActionObject().setOnRegisterEntityObjectToDpDoc(new RegisterPaymentDocumentToDpDoc());
        act.getActionObject().setExitFormAfterRegister(false);
        act.setActionPostCallback((PRegisterResult rc) -> {
            org.slf4j.LoggerFactory.getLogger(PPlatMain.class).info("{} {} {}", rc.getMessage(), rc.getPlace(), rc.getId());
        });
        // handle() comes last, after every setting and the callback are in place on the action.
        act.handle();
    }

    /**
     * Control stage: one handler, ControlPaymentDocument, is set through setOnRegisterEntityObject
     * in place of the file and DpDoc handlers used for registration. The other settings and the
     * logging callback match the registration entry.
     */
    @StartMethod(description = "Последконтроль платежных поручений")
    public static void showEditPlatControl(ViewContext vc, TaskContext tc, Map<String, Object> p) {
        ActionEditPlatOrder act = new ActionEditPlatOrder();
        act.setActionContext(vc, tc);
        act.getActionObject().setStage(RegisterStageEnum.CONTROL);
        act.getActionObject().setAllowChangeIdSmr(true);
        act.getActionObject().setOnRegisterEntityObject(new ControlPaymentDocument());
        act.getActionObject().setExitFormAfterRegister(false);
        act.setActionPostCallback((PRegisterResult rc) -> {
            org.slf4j.LoggerFactory.getLogger(PPlatMain.class).info("{} {} {}", rc.getMessage(), rc.getPlace(), rc.getId());
        });
        act.handle();
    }

}
