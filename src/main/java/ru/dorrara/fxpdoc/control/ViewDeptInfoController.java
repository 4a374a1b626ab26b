package ru.dorrara.fxpdoc.control;

import java.net.URL;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Labeled;
import javafx.scene.control.Tooltip;

import ru.dorrara.bicomp.control.AbstractDetailTableFilterModifier;
import ru.dorrara.bicomp.util.DataLinkUtil;
import ru.dorrara.bicomp.util.JInvBrowseAction;
import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.IFilterItem;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.BindControlInfo;
import ru.dorrara.dataset.fx.DSControlAdapter;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.fx.F7FilterGroup;
import ru.dorrara.dataset.fx.F7FilterItem;
import ru.dorrara.db.entity.RegisterEnum;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.S;

public class ViewDeptInfoController
        implements Initializable
{
    @FXML
    private JInvTextField  CCREATSTATUS;
    @FXML
    private JInvTextField  CBUDCODE;
    @FXML
    private JInvTextField  COKATOCODE;
    @FXML
    private JInvTextField  CNALPURP;
    @FXML
    private JInvTextField  CNALPERIOD;
    @FXML
    private JInvTextField  CNALDOCNUM;
    @FXML
    private JInvTextField  CNALDOCDATE;
    @FXML
    private JInvTextField  CNALTYPE;
    @FXML
    private JInvCheckBoxString CNALFLAG;
    @FXML
    private JInvTextField  CDOCINDEX;
    @FXML
    private Tooltip        TOOLTIP_101;
    @FXML
    private Tooltip        TOOLTIP_104;
    @FXML
    private Tooltip        TOOLTIP_105;
    @FXML
    private Tooltip        TOOLTIP_106;
    @FXML
    private Tooltip        TOOLTIP_107;
    @FXML
    private Tooltip        TOOLTIP_108;
    @FXML
    private Tooltip        TOOLTIP_109;
    @FXML
    private Tooltip        TOOLTIP_110;
    @FXML
    private Tooltip        TOOLTIP_22;

    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
        // Captions are looked up first in the form's bundle and then in this class's own bundle; a
        // key found in neither makes getString throw.
        for (Labeled ctl: new Labeled[] {CNALFLAG})
            if (ctl != null)
            {
                String s = ctl.getText();
                if (resources.containsKey(s))
                    ctl.setText(resources.getString(s));
                else
                    ctl.setText(RESOURCE.getString(s));
            }
        
        // Tooltip texts hold bundle keys and are replaced the same way; tooltips absent from the
        // FXML are skipped.
        for (Tooltip ctl: new Tooltip[] {TOOLTIP_101, TOOLTIP_104, TOOLTIP_105, TOOLTIP_106, TOOLTIP_107, TOOLTIP_108, TOOLTIP_109, TOOLTIP_110, TOOLTIP_22} )
            if (ctl != null)
            {
                String s = ctl.getText();
                if (resources.containsKey(s))
                    ctl.setText(resources.getString(s));
                else
                    ctl.setText(RESOURCE.getString(s));
            }
    }
    
    /**
     * Kept so the filter modifier can later list the controls bound here.
     */
    private DSControlAdapter<? extends IDeptInfo> dsControlAdapter;

    /**
     * Связанный набор данных.
     */
    private IDataSetLink<?> linkDataSet;

    /**
     * Привязка полей формы к адаптеру набора данных.
     *
     * @param dsca - адаптер, к которому привязываются поля формы.
     */
    public void init(DSControlAdapter<? extends IDeptInfo> dsca)
    {
        dsControlAdapter = dsca;

        // These fields are bound without a null check, so the FXML must define them; only
        // CDOCINDEX is optional.
        dsca.bindControl(CCREATSTATUS);
        dsca.bindControl(CBUDCODE);
        dsca.bindControl(COKATOCODE);
        dsca.bindControl(CNALPURP);
        dsca.bindControl(CNALPERIOD);
        dsca.bindControl(CNALDOCNUM);
        dsca.bindControl(CNALDOCDATE);
        dsca.bindControl(CNALTYPE);
        dsca.bindControl(CNALFLAG);
        if (CDOCINDEX!=null) dsca.bindControl(CDOCINDEX);
        if (CNALFLAG!=null)  JInvBrowseAction.setOnAction(CNALFLAG);
    }

    /**
     * Инициализация формы {@link DSFXAdapter}'ом и {@link JInvToolBar}'ом.
     *
     * @param dsfx - адаптер набора данных формы
     *
     * @param toolBar - toolbar формы
     *
     * @throws Exception выбрасывается при возникновении исключительной ситуации
     */
    public void init(DSFXAdapter<? extends IDeptInfo> dsfx, JInvToolBar toolBar)
            throws Exception
    {
        init(dsfx);

        // The group name "DeptInfo" and order 100 match the group built in modifyBefore.
        dsfx.setFilterGroups(new F7FilterGroup[] {new F7FilterGroup("DeptInfo", RESOURCE.getString("DEPT_INFO"), 100)} );
    }

    /**
     * Создает набор данных детейли по классу {@code detailClass}, привязывает к нему поля формы
     * и связывает его с набором данных мастера.
     *
     * @param dsfx - адаптер набора данных мастера.
     *
     * @param detailClass - класс сущности детейли
     *
     * @param autoRequery - выполнять ли автоматическое перечитывание детейли при смене записи мастера
     *
     * @param <T> - класс сущности мастер таблицы
     *
     * @return - связанный набор данных
     *
     * @throws Exception - выбрасывается при возникновении исключительной ситуации
     */
    @SuppressWarnings("unchecked")
    public <T> IDataSetLink<T> init(DSFXAdapter<T> dsfx, Class<? extends IDeptInfoTable> detailClass,
                                    boolean autoRequery)
            throws Exception
    {
        // The detail set uses the master's task context; the cast assumes that context is a
        // TaskContext.
        SQLDataSet<? extends IDeptInfoTable> ds = new SQLDataSet<>((TaskContext) dsfx.getTaskContext(), detailClass);

        init(new DSControlAdapter<>(ds));
        // Must run before createMasterFilterModifier, which otherwise gets a null link.
        linkDataSet = DataLinkUtil.linkDataSet(dsfx.getDataSet(), ds, autoRequery);

        return (IDataSetLink<T>)linkDataSet;
    }

    /**
     * Создает модификатор F7-фильтра мастер таблицы по полям детейли.
     *
     * @return модификатор фильтра, связанный с набором данных детейли
     */
    public DSFXAdapter.IFilterModifier createMasterFilterModifier()
    {
        return new DeptInfoTableFilterModifier(linkDataSet);
    }

    /**
     * Модификатор F7-фильтра: добавляет группу с полями детейли, привязанными к форме.
     */
    class DeptInfoTableFilterModifier
            extends AbstractDetailTableFilterModifier
    {
        /**
         * @param linkMasterDetail - ссылка на связанный набор данных
         */
        public DeptInfoTableFilterModifier(IDataSetLink<?> linkMasterDetail)
        {
            super(linkMasterDetail);
        }

        /**
         * Создает новую группу фильтра и заполняет её полями, привязанными к адаптеру.
         *
         * @param filterMap сопоставление групп фильтра и их полей
         */
        @Override
        public void modifyBefore(Map<F7FilterGroup, Set<F7FilterItem>> filterMap)
        {
            // A fresh set on each call keeps items from an earlier filter build out; LinkedHashSet
            // keeps binding order.
            items = new LinkedHashSet<>();

            filterMap.put(new F7FilterGroup("DeptInfo", RESOURCE.getString("DEPT_INFO"), 100), items);

            // Walks every control bound in init, so the filter shows the same fields as the form.
            dsControlAdapter.getBindedControls().forEach(this::addFilterItem);
        }

        /**
         * Добавляет в группу поле F7-фильтра для привязанного поля формы. Если у текстового поля
         * задан LOV, тот же LOV используется и в фильтре.
         *
         * @param ci информация о привязанном поле
         */
        private void addFilterItem(BindControlInfo<?> ci)
        {
            IJInvControl ctrl = (IJInvControl)ci.getComponent();

            // Флажок в фильтр не включается.
            if (ctrl == CNALFLAG) return;

            F7FilterItem fi
                = new F7FilterItem()
                    .column(ctrl.getFieldName())
                    .caseSensetiveMode(RegisterEnum.UNKNOWN_CASE)
                    .type(String.class)
                    .label(RESOURCE.getString(String.format("F7_%s_LABEL", ctrl.getFieldName())));

            if ((ctrl instanceof JInvTextField) && S.isNotNullOrEmpty(((JInvTextField)ctrl).getLovClassName()))
                try
                {
                    fi.setLov(JInvEntityLov.generateLov(((JInvTextField)ctrl).getLovClassName(), ctrl.getController().getTaskContext(), null));
                }
                catch (ClassNotFoundException ex)
                {
                    // A LOV class name that cannot be loaded is treated as a setup error and stops
                    // the filter build.
                    throw new RuntimeException(ex);
                }

            if (ctrl == CDOCINDEX) fi.setIndexSearchAllowed(true);

            items.add(fi);
        }

        @Override
        protected List<? extends IFilterItem> modifyAfterOwnedItems(List<F7FilterItem> ownedItems)
        {
            ownedItems.forEach(this::prepareDocIndex);

            return ownedItems;
        }

        /**
         * Для поля {@link #CDOCINDEX} со значением, отличным от "0", заменяет в сгенерированном
         * выражении имя колонки на [COLNAME]_NZ.
         *
         * @param fi - поле F7 фильтра
         */
        private void prepareDocIndex(F7FilterItem fi)
        {
            // Only the first match of the column name in the generated expression is rewritten,
            // e.g. CDOCINDEX becomes CDOCINDEX_NZ.
            if (CDOCINDEX != null && fi.isGeneratedExpression() && CDOCINDEX.getFieldName().equals(fi.getColumn())
                    && !"0".equals(fi.getControlValue()))

                fi.setValue(fi.getValue().toString().replaceFirst(CDOCINDEX.getFieldName(), CDOCINDEX.getFieldName() + "_NZ"));
        }
    }

    private static final ResourceBundle RESOURCE = AbstractBaseController.getResourceBundle(ViewDeptInfoController.class);

}
