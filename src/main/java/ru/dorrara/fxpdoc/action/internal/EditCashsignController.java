/*
 * Drives an edit form over a PCashsignEntity that is loaded, recalculated and saved only through
 * calls to one PL/SQL URL resolved from this class. createFXEntity sends the PCashsign data object
 * to "init" and gets back the entity and a list of option strings, which enable or show controls.
 * init binds the TEXT labels and gives each of five post/name field pairs its own CashsignLov,
 * which reads entity properties. Toggling AFFIRM sends the entity to "En_Affirm" through
 * AffirmCalculator, which copies the result back and applies the options again. OK sends the
 * entity to "onOK" and closes the form when that call returns.
 */
package ru.dorrara.fxpdoc.action.internal;

import java.net.URL;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Control;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXEntity;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fx.form.lov.JInvLOVButton;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.utils.S;

public class EditCashsignController extends JInvFXFormController<PCashsign> {
    /**
     * The fx:id matches the entity property AFFIRM, and afterInit makes changes here start
     * AffirmCalculator.
     */
    @FXML
    private JInvCheckBoxString AFFIRM;
    @FXML
    private JInvTextField AFFIRM_POST;
    @FXML
    private JInvTextField AFFIRM_FIO;

    /**
     * The _29_20 and _29_18 pairs are filled by their own CashsignLov instances, both built from
     * the LOV.CASHIER bundle value.
     */
    @FXML
    private JInvTextField CASHIER_POST_29_20;
    @FXML
    private JInvTextField CASHIER_FIO_29_20;
    @FXML
    private JInvTextField CASHIER_POST_29_18;
    @FXML
    private JInvTextField CASHIER_FIO_29_18;

    @FXML
    private JInvTextField OPER_POST;
    @FXML
    private JInvTextField OPER_FIO;
    @FXML
    private JInvTextField CASHIER_POST, CASHIER_FIO;

    /**
     * Picker buttons; initOperLov gives each one its own CashsignLov and pairs it with the
     * POST/FIO fields of the same suffix.
     */
    @FXML
    private JInvLOVButton F9_OPER_POST;
    @FXML
    private JInvLOVButton F9_AFFIRM_POST;
    @FXML
    private JInvLOVButton F9_CASHIER_POST;
    @FXML
    private JInvLOVButton F9_CASHIER_POST_29_20;
    @FXML
    private JInvLOVButton F9_CASHIER_POST_29_18;

    @Override
    protected IFXEntity<?> createFXEntity() throws Exception {

        ParamMap pm = new ParamMap();
        // The data object goes in as a POJO, so "init" receives its P_BO1, P_NUM, P_ANUM and
        // P_USER values.
        pm.putPojo(getDataObject());

        pm.exec(this, getPlsqlUrl(), "init");

        // The entity comes back as the "local" parameter; any other type there makes this cast
        // throw ClassCastException.
        PCashsignEntity ent = (PCashsignEntity) pm.getParam("local");

        // A non-empty error only shows an alert; loading goes on and the entity is still returned.
        String error = pm.getString("error");
        if (!S.isNullOrEmpty(error)) {
            Alerts.error(this, error);
        }

        // The options come from the same "init" call, so controls are enabled and shown to match
        // the server state before the user edits anything.
        parseItemsOpt(pm.getList("opt"));

        return new FXEntity(ent);
    }

    private void initLabelTextN() {
        // Every JInvLabel whose id starts with TEXT, for example TEXT3, shows the entity property
        // of the same name through a binding, so such ids must match property names of the entity.
        getContentPane().
                lookupAll("JInvLabel").
                forEach(lab -> {
                    if ((lab.getId() != null) && (lab.getId().startsWith("TEXT"))) {
                        ((JInvLabel) lab).textProperty().bind(getFXEntity().getProperty(lab.getId()));
                    }
                });
    }

    /**
     * Each option: 1st char 'N' disables the item, 2nd char 'Y' shows it,
     * the control id starts at position 8.
     */
    private void parseItemsOpt(List<String> opt) {
        // Example: for "NY", then six more characters, then "OPER_POST", node #OPER_POST becomes
        // disabled and visible; characters 2 to 7 are never read, and a string shorter than 8
        // characters makes substring(8) throw.
        for (String s : opt) {
            // Options that end with LOCAL.STORE_SET are skipped, so they never toggle a control.
            if (!s.endsWith("LOCAL.STORE_SET")) {
                Node n = lookupNode("#" + s.substring(8));
                n.setDisable("N".equals(s.substring(0, 1)));
                n.setVisible("Y".equals(s.substring(1, 2)));
            }
        }
    }

    /**
     * Builds a fresh CashsignLov whose default user is the bundle text for cDefUser, then links it
     * to the button and to both fields; post is bound to the row's getCUSRPOSITION and fio to its
     * getCUSRNAME.
     */
    private void initOperLov(String cDefUser, JInvLOVButton btn, JInvTextField post, JInvTextField fio) {
        CashsignLov operLov = new CashsignLov(getBundleString(cDefUser));
        btn.setLOV(operLov);
        operLov.bindControl(post, PCashsignLov::getCUSRPOSITION);
        operLov.bindControl(fio, PCashsignLov::getCUSRNAME);
        post.lovProperty().set(operLov);
        fio.lovProperty().set(operLov);
    }

    private void initOperLov() {
        initOperLov("LOV.OPER", F9_OPER_POST, OPER_POST, OPER_FIO);
        initOperLov("LOV.AFFIRM", F9_AFFIRM_POST, AFFIRM_POST, AFFIRM_FIO);
        initOperLov("LOV.CASHIER", F9_CASHIER_POST, CASHIER_POST, CASHIER_FIO);
        // Three pairs share the LOV.CASHIER key, yet each gets its own LOV instance bound to its
        // own fields.
        initOperLov("LOV.CASHIER", F9_CASHIER_POST_29_20, CASHIER_POST_29_20, CASHIER_FIO_29_20);
        initOperLov("LOV.CASHIER", F9_CASHIER_POST_29_18, CASHIER_POST_29_18, CASHIER_FIO_29_18);
    }

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));

        // Every JInvCheckBoxString on the pane, AFFIRM included, is limited to checked or
        // unchecked.
        getContentPane().
                lookupAll("JInvCheckBoxString").
                forEach(cb -> ((JInvCheckBoxString) cb).setAllowIndeterminate(false));

        initLabelTextN();
        // CashsignLov reads USE_SHORT_POSITION, USE_SHORT_FIO and BO1 from getFXEntity(), so this
        // step needs the entity built in createFXEntity.
        initOperLov();
    }

    @Override
    protected void afterInit() {
        // Through the validation manager, a change to AFFIRM runs AffirmCalculator.calculate.
        getValidMan().bindControls2Calculator(new AffirmCalculator(), (Control) AFFIRM);
    }

    @Override
    protected boolean onOK() {

        // Pushes edited control values into the base entity before it is sent as "local".
        getFXEntity().commit();

        ParamMap pm = new ParamMap();
        pm.put("local", getFXEntity().getBaseEntity());
        // The call runs in parallel, and the form closes with RET_OK only in the callback after
        // "onOK" returns.
        pm.execParallel(this,
                getPlsqlUrl(),
                "onOK",
                map -> closeNow(AbstractBaseController.FormReturnEnum.RET_OK)
        );
        // Returns false rather than closing here, leaving the close to that callback.
        return false;
    }

    private static URL getPlsqlUrl() {
        // Single endpoint shared by "init", "onOK" and "En_Affirm".
        return ParamMap.getPlsqlUrl(EditCashsignController.class);
    }

    /**
     * Picker over PCashsignLov rows whose query parameters are read from the enclosing form's
     * entity, which is why it is an inner class.
     */
    class CashsignLov extends JInvEntityLov<PCashsignLov, String> {

        public CashsignLov(String cDefUser) {
            super(PCashsignLov.class);

            ParamMap pm = new ParamMap();
            pm.add("LOCAL.USE_SHORT_POSITION", EditCashsignController.this.getFXEntity().getProperty("USE_SHORT_POSITION"));
            pm.add("LOCAL.USE_SHORT_FIO", EditCashsignController.this.getFXEntity().getProperty("USE_SHORT_FIO"));
            pm.add("PARAMETER.P_BO1", EditCashsignController.this.getFXEntity().getProperty("BO1"));
            // LOV.FROM_TRN is the same bundle text for every instance, and only LOV.DEF_USER
            // differs, taken from the constructor argument.
            pm.add("LOV.FROM_TRN", EditCashsignController.this.getBundleString("LOV.FROM_TRN"));
            pm.add("LOV.DEF_USER", cDefUser);

            setParameters(pm);
            // Rows are ordered by iSortOpt, then by cUsrName.
            setChoiceOrderBy("iSortOpt, cUsrName");
            setSkipFilterString(true);
        }

    }

    class AffirmCalculator implements Calculator<Object> {

        @Override
        public void calculate(Object value, Control control) {

            // The value and control arguments are not read; the committed entity carries the
            // current AFFIRM state to the server as "local_in".
            EditCashsignController.this.getFXEntity().commit();
            ParamMap pm = new ParamMap();
            pm.put("local_in", EditCashsignController.this.getFXEntity().getBaseEntity());

            pm.execParallel(EditCashsignController.this,
                    getPlsqlUrl(),
                    "En_Affirm",
                    this::postCalulate);
        }

        private void postCalulate(ParamMap pm) {
            // Properties of "local_out" are copied onto the FX entity and the returned options are
            // applied again, so toggling AFFIRM can change which controls are enabled or visible.
            PojoUtil.copyTo(pm.getParam("local_out"), EditCashsignController.this.getFXEntity());
            parseItemsOpt(pm.getList("opt"));
        }

        public boolean runOnStartForm() {
            return false;
        }

    }

}
