/*
 * A selection form that lists PFog rows, with linked detail tables in a lower pane, and hands the
 * chosen row back with fields filled in from those details. init loads preferences first, because
 * both the column renderer and the lower pane read the code list from them. It then builds the
 * dataset from the PFogLov passed as "LOV_OBJECT", binds it to the FOG table with filtering, and
 * wires the search pane, extra buttons, actions and columns. onOK reads the current rows of the
 * lower pane's SWBIC and account tables and writes their values into the selected PFog before
 * storing it as the data object.
 */
package ru.dorrara.fxpdoc.fog;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;

import ru.dorrara.bicomp.util.JInvSimpleCellRenderer;
import ru.dorrara.bicomp.util.JInvTableMultiFilterModifier;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvLovSearchPane;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fxufebs.ed807.PFogEd807Swbic;
import ru.dorrara.fxufebs.ed807.ViewFogEd807InfoController;
import ru.dorrara.fxufebs.lov.UfCode;
import ru.dorrara.fxufebs.pojo.PUfCode;
import ru.dorrara.fxufebs.util.UfebsTableColumn;
import ru.dorrara.icons.enums.FontAwesome;

public class ViewFogCurrentController extends JInvFXFormController<PFog> {

    @FXML private JInvLovSearchPane             LOV_SEARCH;
    @FXML private JInvTable<PFog>               FOG;
    @FXML private JInvTableColumn<PFog, String> CUID;
    @FXML private JInvTableColumn<PFog, String> CPTTYPE;
    @FXML private ViewFogCurrentLowerPaneController lowerPaneController;

    private PFogLov                             lov;
    private SQLDataSet<PFog>                    dsFOG;

    /**
     * Filled by initPreferences through the "initFogCurrent" call and read again by every
     * getPreferencesUfCodeList call.
     */
    private final ParamMap preferences = new ParamMap();

    /**
     * Reads the "UfCodeList" entry as PUfCode objects; on SQLExpressionException the error goes to
     * handleException and an empty list is returned, so renderers and filters get no codes instead
     * of aborting init.
     */
    private List<PUfCode> getPreferencesUfCodeList() {
        try{ return preferences.getList("UfCodeList", PUfCode.class); }
        catch(SQLExpressionException ex){
            handleException(ex); return new ArrayList();
        }
    }

    private void initPreferences() throws Exception {
        preferences.exec(this, "initFogCurrent");
    }
    
    private void initDataSet() throws Exception {
        this.dsFOG = this.lov.createDataSet();
        // If the LOV gives no choice ordering, the value column is used, so the dataset always has
        // an ORDER BY.
        this.dsFOG.setOrderBy((this.lov.getChoiceOrderBy() != null)? this.lov.getChoiceOrderBy() : this.lov.getValueColumnName());
    }    

    @Override
    protected void init() throws Exception {

        this.setName              ("FOG_ED807");
        this.setTitle             (getBundleString("VIEW.TITLE"));

        this.lov                = (PFogLov)getInitParameter("LOV_OBJECT");

        // Must run before initColumns and lowerPaneController.init, since both read the code list
        // from preferences.
        initPreferences();
        initDataSet();

        DSFXAdapter<PFog> dsfx = DSFXAdapter.bind(dsFOG, FOG, null, false);
        dsfx.setEnableFilter      (true, getName(), "FOG");
        // The lower pane casts this modifier to JInvTableMultiFilterModifier and appends its
        // detail filter groups, so it has to be set before lowerPaneController.init.
        dsfx.setFilterModifier    (new JInvTableMultiFilterModifier());

        initToolBar();

        FOG.getFilterToolbar().getItems().add(ActionFactory.createButton(FontAwesome.fa_question_circle_o,"", (ActionEvent ev) -> testKey(ev), getBundleString("FOG_TEST_KEY")));
        FOG.getFilterToolbar().getItems().add(ActionFactory.createButton(FontAwesome.fa_info_circle,"", (ActionEvent ev) -> showInfo(ev), getBundleString("FOG_ED807_INFO")));
        
        FOG.setAction(ActionFactory.ActionTypeEnum.VIEW,       (ActionEvent ev) -> viewFog(ev));
        FOG.setAction(ActionFactory.ActionTypeEnum.REFRESH,    (ActionEvent ev) -> doRefresh());
        
        initColumns();

        lowerPaneController.init(dsfx, null, getPreferencesUfCodeList());
        
        setChoiceControl(FOG);
    }
    
    private void initColumns() throws SQLExpressionException {
        UfebsTableColumn.configFor(CUID,    UfebsTableColumn.TypeColumn.EDAuthor);
        // PtType codes are shown as text through a converter built from the preference code list.
        CPTTYPE.setCellRenderer(new JInvSimpleCellRenderer(PUfCode.createStringConverter(getPreferencesUfCodeList(), "PtType")));
        CPTTYPE.setLovClassName(UfCode.PtTypeLov.class.getName());
    }

    private void doRefresh(){
        FOG.executeQuery();
    }

    private void initToolBar() {
        // The search pane filters FOG with the LOV's choice filter, an optional starting text from
        // "LOV_FILTER_STRING" and the LOV's value column.
        LOV_SEARCH.init           (FOG, true, lov.getChoiceFilter(), (String) getInitParameter("LOV_FILTER_STRING"), lov.getValueColumnName());
    }

    /**
     * Opens the key-check dialog modally in insert mode; the new PFokCheck gets the current row's
     * MFO8 only when a row is selected, otherwise it starts empty.
     */
    private void testKey(ActionEvent ev) {
        PFokCheck p = new PFokCheck();
        if(dsFOG.getCurrentRow() != null) {
            p.setCFOKMFO8(dsFOG.getCurrentRow().getCFOGMFO8());
        }
        new FXFormLauncher(this, EditFokCheckController.class).dataObject(p).dialogMode(AbstractBaseController.FormModeEnum.VM_INS).doModal();
    }

    private void showInfo(ActionEvent ev) {
        new FXFormLauncher(this, ViewFogEd807InfoController.class).doModal();
    }

    /**
     * Uses the current row's CFOGMFO8 as the id for a PFogBnkseek lookup; no record gives an error
     * alert with that code, a found record is shown as text in an info alert.
     */
    private void viewFog(ActionEvent ev){
        PFog cr = dsFOG.getCurrentRow();
        if(cr == null) return;
        PFogBnkseek p = PojoUtil.getEntityMetaData(PFogBnkseek.class).getEntityDao(getTaskContext()).getById(cr.getCFOGMFO8());
        if(p == null)
            Alerts.error(this, getBundleString("BIC_NOT_FOUND", cr.getCFOGMFO8()));
        else
            Alerts.info(this, null, getBundleString("BIC_FOG", cr.getCFOGMFO8()), PojoUtil.toString(p));
    }
    
    @Override
    protected boolean onOK() {
        // With no current row, returns false and sets no data object.
        PFog cr = dsFOG.getCurrentRow();
        if (cr == null) return false;

        DSFXAdapter<PFogEd807Swbic>     d1 = lowerPaneController.FOG_ED807_SWBIC.getDataSetAdapter();
        // Each lower table without a current row leaves its target fields of the PFog unchanged;
        // the account table sets both the new correspondent account and CFOGRKC.
        if(d1.getCurRow() != null) cr.setCFOGSWIFT(d1.getCurRow().getCSWBIC());

        DSFXAdapter<PFogCurrentAcc>     d2 = lowerPaneController.FOG_CURRENT_ACC.getDataSetAdapter();
        if(d2.getCurRow() != null){
            cr.setIFOGCORACC_NEW(d2.getCurRow().getCACCOUNT());
            cr.setCFOGRKC(d2.getCurRow().getCACCOUNTCBRBIC());
        }
        
        setDataObject(cr);
        return true;
    }
    
}
