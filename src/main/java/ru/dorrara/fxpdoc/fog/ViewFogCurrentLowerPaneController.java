/*
 * Builds the detail tables shown under the PFog list and adds their filter groups to the list's
 * filter. init binds the SWBIC, restriction and account datasets to the master dataset, and the
 * account-restriction table to the account dataset, so it follows the current account rather than
 * the current PFog row. A further PFogEd807AccRstr2 dataset is linked to the master but bound to
 * no table; its link backs the last filter group on the master. Each private modifier class puts
 * one F7FilterGroup with a fixed key, bundle title and number, holding items for columns of one
 * detail table. Code columns get list LOVs built from ufCodeList, which init must set before any
 * filter dialog is built.
 */
package ru.dorrara.fxpdoc.fog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.control.AbstractDetailTableFilterModifier;
import ru.dorrara.bicomp.lov.SimpleListLov;
import ru.dorrara.bicomp.stringconverter.MapStringConverter;
import ru.dorrara.bicomp.util.DataLinkUtil;
import ru.dorrara.bicomp.util.JInvSimpleCellRenderer;
import ru.dorrara.bicomp.util.JInvTableMultiFilterModifier;
import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.fx.F7FilterGroup;
import ru.dorrara.dataset.fx.F7FilterItem;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.lov.AbstractLovBase;
import ru.dorrara.fxufebs.ed807.PFogEd807AccRstr;
import ru.dorrara.fxufebs.ed807.PFogEd807AccRstr2;
import ru.dorrara.fxufebs.ed807.PFogEd807Rstr;
import ru.dorrara.fxufebs.ed807.PFogEd807Swbic;
import ru.dorrara.fxufebs.pojo.PUfCode;

public class ViewFogCurrentLowerPaneController{

    @FXML protected JInvTable<PFogEd807Swbic>            FOG_ED807_SWBIC;
    @FXML private JInvTable<PFogEd807Rstr>               FOG_ED807_RSTR;
    @FXML private JInvTableColumn<PFogEd807Rstr, String> CRSTR;

    @FXML protected JInvTable<PFogCurrentAcc>            FOG_CURRENT_ACC;
    @FXML private JInvTableColumn<PFogCurrentAcc, String> CREGULATIONACCOUNTTYPE;
    
    @FXML private JInvTable<PFogEd807AccRstr>            FOG_ED807_ACCRSTR;
    @FXML private JInvTableColumn<PFogEd807AccRstr, String>   CACCRSTR;
    
    /**
     * Code list supplied by the owning controller; read by the cell renderers and by
     * createSimpleUfCodeLov whenever a filter dialog builds its items.
     */
    private List<PUfCode>                               ufCodeList;

    /**
     * The master adapter's filter modifier must be a JInvTableMultiFilterModifier, otherwise the
     * cast below throws ClassCastException.
     */
    public void init(DSFXAdapter<PFog> dsfx, JInvToolBar toolBar, List<PUfCode> list) throws Exception {
        ufCodeList = list;

        SQLDataSet<PFogEd807Swbic>   dsSwbic = new SQLDataSet(dsfx.getTaskContext(), PFogEd807Swbic.class);
        IDataSetLink<PFog>  linkSwbic = DataLinkUtil.linkDataSet(dsfx.getDataSet(), dsSwbic, true);
        DSFXAdapter.bind(dsSwbic, FOG_ED807_SWBIC);

        SQLDataSet<PFogEd807Rstr>   dsRstr = new SQLDataSet(dsfx.getTaskContext(), PFogEd807Rstr.class);
        IDataSetLink<PFog>  linkRstr = DataLinkUtil.linkDataSet(dsfx.getDataSet(), dsRstr, true);
        DSFXAdapter.bind(dsRstr, FOG_ED807_RSTR);
        CRSTR.setCellRenderer(new JInvSimpleCellRenderer(null, PUfCode.createStringConverter(ufCodeList, "Rstr")));

        SQLDataSet<PFogCurrentAcc> dsAcc = new SQLDataSet(dsfx.getTaskContext(), PFogCurrentAcc.class);
        IDataSetLink<PFog>  linkAcc = DataLinkUtil.linkDataSet(dsfx.getDataSet(), dsAcc, true);
        DSFXAdapter<PFogCurrentAcc> dsfxAcc = DSFXAdapter.bind(dsAcc, FOG_CURRENT_ACC);
        CREGULATIONACCOUNTTYPE.setCellRenderer(new JInvSimpleCellRenderer(null, PUfCode.createStringConverter(ufCodeList, "RegulationAccountType")));

        SQLDataSet<PFogEd807AccRstr>  dsAccRstr = new SQLDataSet(dsfx.getTaskContext(), PFogEd807AccRstr.class);
        // Linked to dsAcc, not the master, so restrictions change with the selected account row.
        IDataSetLink<PFogCurrentAcc> linkAccRstr= DataLinkUtil.linkDataSet(dsAcc, dsAccRstr, true);
        DSFXAdapter.bind(dsAccRstr, FOG_ED807_ACCRSTR).setFilterModifier(new FogEd807AccRstrFilterModifier());
        CACCRSTR.setCellRenderer(new JInvSimpleCellRenderer(null, PUfCode.createStringConverter(ufCodeList, "AccRstr")));

        // The accounts table's own filter gets the account-restriction group, reaching the
        // restrictions through linkAccRstr.
        dsfxAcc.setFilterModifier(new AccRstrFilterModifier(linkAccRstr));

        // Groups are appended to the master filter in the order SWBIC, restriction, account, then
        // account restriction.
        JInvTableMultiFilterModifier mfm = (JInvTableMultiFilterModifier)dsfx.getFilterModifier();
        mfm.getItems().add(new SwbicFilterModifier(linkSwbic));
        mfm.getItems().add(new RstrFilterModifier(linkRstr));
        mfm.getItems().add(new AccFilterModifier(linkAcc));

        // Built for PFogEd807AccRstr2 and bound to no table; it exists only to give the last
        // master filter group a link from the PFog dataset.
        SQLDataSet<PFogEd807AccRstr>  dsAccRstr2 = new SQLDataSet(dsfx.getTaskContext(), PFogEd807AccRstr2.class);
        IDataSetLink<PFog> linkAccRstr2 = DataLinkUtil.linkDataSet(dsfx.getDataSet(), dsAccRstr2, false);
        mfm.getItems().add(new AccRstrFilterModifier(linkAccRstr2));        
    }

    /**
     * The LOV's values are the keys of the converter for the given code key, and the converter
     * turns each key into its display text; an empty code list gives an empty LOV.
     */
    protected AbstractLovBase<?> createSimpleUfCodeLov(String key) {
        MapStringConverter<String> sc = PUfCode.createStringConverterKV(ufCodeList, key);
        SimpleListLov<String> lov = new SimpleListLov(new ArrayList(sc.keySet()));
        lov.setConverter(sc);
        return lov;
    }
    
    /**
     * Borrows the resource bundle of the controller that owns FOG_ED807_SWBIC, so it only works
     * after FXML injection has set that table.
     */
    private String getBundleString(String key){
        return FOG_ED807_SWBIC.getController().getBundleString(key);
    }
    
    /**
     * Filter group for the account table, numbered 103; only the regulation account type item gets
     * a code LOV, the account and BIC items take plain input.
     */
    private class AccFilterModifier extends AbstractDetailTableFilterModifier {

        @SuppressWarnings(value = "unchecked")
        public AccFilterModifier(IDataSetLink<?> linkMasterDetail) {
            super((IDataSetLink) linkMasterDetail);
        }

        @Override public void modifyBefore(Map<F7FilterGroup, Set<F7FilterItem>> filterMap) {
            // A new set on each call, stored in the inherited items field, so items from an
            // earlier call are not carried over.
            items = new LinkedHashSet<>();
            filterMap.put(new F7FilterGroup("FOG_ED807_ACC", getBundleString("FOG_ED807_ACC_TITLE"), 103), items);
            items.add(createF7FilterItem(FOG_CURRENT_ACC, "CACCOUNT"));
            items.add(createF7FilterItem(FOG_CURRENT_ACC, "CREGULATIONACCOUNTTYPE")
                    .lov(createSimpleUfCodeLov("RegulationAccountType")));
            items.add(createF7FilterItem(FOG_CURRENT_ACC, "CACCOUNTCBRBIC"));
        }
    }

    private class RstrFilterModifier extends AbstractDetailTableFilterModifier {

        @SuppressWarnings(value = "unchecked")
        public RstrFilterModifier(IDataSetLink<?> linkMasterDetail) {
            super((IDataSetLink) linkMasterDetail);
        }

        /**
         * Filter group for the restriction table, numbered 102: the restriction code with its code
         * LOV and the restriction date.
         */
        @Override public void modifyBefore(Map<F7FilterGroup, Set<F7FilterItem>> filterMap) {
            items = new LinkedHashSet<>();
            filterMap.put(new F7FilterGroup("FOG_ED807_RSTR", getBundleString("FOG_ED807_RSTR_TITLE"), 102), items);
            items.add(createF7FilterItem(FOG_ED807_RSTR, "CRSTR")
                .lov(createSimpleUfCodeLov("Rstr")));
            items.add(createF7FilterItem(FOG_ED807_RSTR, "DRSTRDATE"));
        }
    }

    private class SwbicFilterModifier extends AbstractDetailTableFilterModifier {

        @SuppressWarnings(value = "unchecked")
        public SwbicFilterModifier(IDataSetLink<?> linkMasterDetail) {
            super((IDataSetLink) linkMasterDetail);
        }

        /**
         * Filter group for the SWBIC table, numbered 101, with one item for CSWBIC.
         */
        @Override public void modifyBefore(Map<F7FilterGroup, Set<F7FilterItem>> filterMap) {
            items = new LinkedHashSet<>();
            filterMap.put(new F7FilterGroup("FOG_ED807_SWBIC", getBundleString("FOG_ED807_SWBIC_TITLE"), 101), items);
            items.add(createF7FilterItem(FOG_ED807_SWBIC, "CSWBIC"));
        }
    }
    
    /**
     * Used twice: on the accounts table through the account-to-restriction link, and on the master
     * through the dsAccRstr2 link; both times its items come from FOG_ED807_ACCRSTR columns.
     */
    private class AccRstrFilterModifier extends AbstractDetailTableFilterModifier {

        @SuppressWarnings(value = "unchecked")
        public AccRstrFilterModifier(IDataSetLink<?> linkMasterDetail) {
            super((IDataSetLink) linkMasterDetail);
        }

        @Override public void modifyBefore(Map<F7FilterGroup, Set<F7FilterItem>> filterMap) {
            items = new LinkedHashSet<>();
            filterMap.put(new F7FilterGroup("FOG_ED807_ACCRSTR", getBundleString("TEXT_FOG_ED807_ACCRSTR"), 110), items);
            items.add(createF7FilterItem(FOG_ED807_ACCRSTR, "CACCRSTR")
                .lov(createSimpleUfCodeLov("AccRstr")));
            items.add(createF7FilterItem(FOG_ED807_ACCRSTR, "DACCRSTRDATE"));
        }
    }
    
    /**
     * Добавляет LOV в фильтр для поля CACCRSTR
     */
    class FogEd807AccRstrFilterModifier implements DSFXAdapter.IFilterModifier {

        /**
         * Applied to the account-restriction table's own filter in init.
         */
        @Override
        public void modifyBefore(Map<F7FilterGroup, Set<F7FilterItem>> filterMap) {

            // Takes the group that comes first in the map's iteration order; an empty map makes
            // next() throw NoSuchElementException.
            Set<F7FilterItem> items = filterMap.entrySet().iterator().next().getValue();

            // Only the first CACCRSTR item gets the LOV; if no such item exists the map is left
            // unchanged.
            for (F7FilterItem item : items) {
                if ("CACCRSTR".equals(item.getColumn())) { // назначение LOV для поля CACCRSTR
                    item.setLov(createSimpleUfCodeLov("AccRstr"));
                    break;
                }
            }
        }
    };    
    
}
