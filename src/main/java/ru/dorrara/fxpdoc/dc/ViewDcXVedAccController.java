/*
 * Browser form for the account rows of one statement. init first loads the statement options using
 * the ID_VED start parameter and builds the window title from them. It then binds the dataset to
 * the table, filter, text fields, mark summary bar and BOM pane, and runs the first query. Toolbar
 * actions use the marked rows when there are any, otherwise the current row, and pass the marker
 * id or row id on to server procedures or to operation and payment document lists. Afterwards the
 * table is requeried or the current row is reloaded, and closing the window clears the marks.
 */
package ru.dorrara.fxpdoc.dc;

import java.util.List;

import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.layout.StackPane;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.control.BomController;
import ru.dorrara.bicomp.tablecolumn.JInvTableColumnAccountNum;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.JInvTableActionHelper;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.ISQLExpression;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.mark.IMarkable;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.action.ActionShowDpDoc;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.utils.converter.TypeConverter;

public class ViewDcXVedAccController extends JInvFXBrowserController
{

    /**
     * Keys of the start parameters. ID_VED is read in initOptions and forwarded to the
     * "InitDcVAcc" call.
     */
    public static enum Parameters
    {
        ID_VED
    };

    /** Оптимистическое связывание dsDC_XVEDACC с таблицей  DC_XVEDACC */
    @FXML
    private JInvTable<PDcXVedAcc> DC_XVEDACC;

    /** СЧЕТ */
    @FXML
    private JInvTableColumnAccountNum<PDcXVedAcc, String> CACC;

    /** Панель кнопок с действиями */
    @FXML
    private JInvToolBar toolBar;

    /** ИНН */
    @FXML
    private JInvTextField CINN;

    /** Наименование контрагента */
    @FXML
    private JInvTextField CNAME;

    /** Панель суммирования */
    @FXML
    private DSInfoBar DC_XVEDACC$MARK;

    /**
     * Container that init fills with a loaded BomController working on the same dataset as the
     * table.
     */
    @FXML
    private StackPane bomPane;

    /** ДатСет основной BL */
    private final XXIDataSet<PDcXVedAcc> dsDC_XVEDACC = new XXIDataSet<>();
    /** Параметры ведомости */
    private final PDcXVedAccOptions opt = new PDcXVedAccOptions();

    /**
     * Creates a new ViewDcXVedAccController.
     */
    public ViewDcXVedAccController()
    {
        super();
    }

    /**
     * Must run after initOptions, because the filter uses the loaded statement id. For example,
     * opt.getId() = 42 gives the predicate "IDVed=42". Rows come sorted by account and then
     * currency.
     */
    private void initDataSet() throws Exception
    {
        dsDC_XVEDACC.setTaskContext( getTaskContext() );
        dsDC_XVEDACC.setRowClass( PDcXVedAcc.class );
        dsDC_XVEDACC.setWherePredicat( String.format( "IDVed=%d", opt.getId() ) );
        dsDC_XVEDACC.setOrderBy( "CACC, CCUR" );
    }

    /**
     * Загрузка параметров ведомости; пустой результат означает отсутствие доступа.
     */
    private void initOptions() throws Exception
    {
        // The start parameter defaults to null when absent, and it is passed as is to
        // "InitDcVAcc".
        ParamMap pm = new ParamMap();
        pm.put( Parameters.ID_VED, getInitParameter( Parameters.ID_VED, null ) );
        pm.exec( this, "InitDcVAcc" );
        // The call returns the options rows under the key "DcXVedAccOptions".
        List<PDcXVedAccOptions> list = pm.getList( "DcXVedAccOptions", PDcXVedAccOptions.class );

        //XTODO Надо наконец доработать авторизацию
        if( list.isEmpty() )
        {
            // An empty result aborts init here, so nothing is bound and no query runs.
            throw new RuntimeException( getBundleString( "ERROR.NO_ACCESS" ) );
        }
        // The first row is copied into the final opt field, because opt cannot be reassigned. Any
        // further rows are ignored.
        PojoUtil.copyTo( list.get( 0 ), opt );
    }

    private void initTitle()
    {
        // Needs non-null DBegin and DTran, because DBegin is compared with equals.
        String s1 = TypeConverter.convertToString( opt.getDTran(), "dd.MM.yyyy" );
        // For example, with DBegin = DTran = 01.03.2024 the title uses VIEW.TITLE1 with the single
        // date. Otherwise VIEW.TITLE2 gets the begin date first and then the transfer date.
        if( opt.getDBegin().equals( opt.getDTran() ) )
        {
            // у всех одна дата ведомости
            setTitle( getBundleString( "VIEW.TITLE1", s1, opt.getUserName() ) );
        } else
        {
            String s2 = TypeConverter.convertToString( opt.getDBegin(), "dd.MM.yyyy" );
            setTitle( getBundleString( "VIEW.TITLE2", s2, s1, opt.getUserName() ) );
        }
    }

    @Override
    protected void init() throws Exception
    {
        // The name is set first because the filter setup below passes getName() as its key.
        setName( "DC_VACC" );

        initOptions();
        initTitle();
        initDataSet();

        // From here on the table's data set adapter exists. The mark bar, marker ids and
        // onCloseWindow all depend on it.
        DSFXAdapter<PDcXVedAcc> dsfx = DSFXAdapter.bind( dsDC_XVEDACC, DC_XVEDACC, null, true );

        dsfx.setEnableFilter( true, getName(), "DC_XVEDACC" );

        dsfx.bindControl( CINN );
        dsfx.bindControl( CNAME );

        DC_XVEDACC$MARK.init( DC_XVEDACC.getDataSetAdapter() );
        // Expression "1" with COUNT counts the rows, and the two SUM aggregators total MSUMM and
        // MOPL. All three use the MARK aggregator type.
        DC_XVEDACC$MARK.addAggregator( "1", AggrFuncEnum.COUNT, AggregatorType.MARK, "DC_VEDACC", null );
        DC_XVEDACC$MARK.addAggregator( "MSUMM", AggrFuncEnum.SUM, AggregatorType.MARK, "DC_VEDACC", getBundleString( "MSUMM" ) );
        DC_XVEDACC$MARK.addAggregator( "MOPL", AggrFuncEnum.SUM, AggregatorType.MARK, "DC_VEDACC", getBundleString( "MOPL" ) );

        initToolBar();
        DC_XVEDACC.setToolBar( toolBar );
        DC_XVEDACC.setAction( ActionFactory.ActionTypeEnum.REFRESH, ev -> doRefresh() );
        // Links the table's edit actions to EditDcXVedAccController. The supplier gives new rows
        // the current statement id, so a created row belongs to this statement.
        JInvTableActionHelper.create( DC_XVEDACC, EditDcXVedAccController.class, () ->
        {
            PDcXVedAcc p = new PDcXVedAcc();
            p.setIDVED( opt.getId() );
            return p;
        } );

        ControllerUtil.<BomController>load( BomController.class, bomPane ).init( dsDC_XVEDACC, "DC_VEDACC", true );

        // Initial load, run only after every binding above is in place.
        doRefresh();
    }

    /**
     * Re-runs the table query in full. Rollback, payment and the marked-row linked view use it,
     * and the single-row linked view reloads only the current row instead.
     */
    private void doRefresh()
    {
        DC_XVEDACC.executeQuery();
    }

    private void initToolBar()
    {
        // фабрика кнопок с действиями для поля счета формы
        AbstractAccountActionHelper aah = AbstractAccountActionHelper.forSingleAccount( CACC );
        toolBar.getItems().addAll( aah.createToolbarButtons() );
        // The raw-type double cast lets the dataset be passed where XXIDataSet<? extends
        // IMarkable> is expected. It is unchecked at runtime.
        toolBar.getItems().add( KostRep.newPrintMarkedListButton( 210001L, (XXIDataSet<? extends IMarkable>) (XXIDataSet) dsDC_XVEDACC ) );

        // создание штатных кнопок действий (новый, просмотреть,изменить, удалить)
        toolBar.setStandartActions(
                ActionFactory.ActionTypeEnum.CREATE,
                ActionFactory.ActionTypeEnum.VIEW,
                ActionFactory.ActionTypeEnum.UPDATE,
                ActionFactory.ActionTypeEnum.DELETE
        );

        toolBar.getItems().add(
                ActionFactory.createButton( FontAwesome.fa_arrow_left, "left_2", ( ev ) -> onRollBack( ev ), getBundleString( "ROLLBACK_TOOLTIP" ) ) );
        toolBar.getItems().add(
                ActionFactory.createButton( FontAwesome.fa_arrow_right, "right_2", ( ev ) -> onPay( ev ), getBundleString( "PAY_TOOLTIP" ) ) );
        
        toolBar.getItems().add(
                ActionFactory.createButton( FontAwesome.fa_briefcase, "info1", ( ev ) -> onShowInclude( ev ), getBundleString( "INCLUDE_TOOLTIP" ) ) );
        
        
        toolBar.getItems().add(
                ActionFactory.createButton( FontAwesome.fa_money, "Rabb", ( ev ) -> onShowPay( ev ), getBundleString( "VIEWLINKED_TOOLTIP" ) ) );

    }

    /** MarkedRollBackVedAcc Откат платежей по помеченным строкам ведомости
     */
    private void onRollBack( Event ev )
    {
        // Both rollback and payment do nothing unless some rows are marked.
        if( !PDocUtl.isHaveMarked( DC_XVEDACC ) ){
            return;
        }
        // If the user answers no, nothing is sent.
        if( Alerts.yesNo( this, getBundleString( "ROLLBACK_QUEST" ) ) )
        {
            ParamMap pm = new ParamMap();
            // The server procedure finds the rows through the marker id, not through row ids.
            pm.add( "ID_Marker", DC_XVEDACC.getDataSetAdapter().getMarkerID() );
            pm.execLongOps( this, "DC.MarkedRollBackVedAcc", result -> 
            {
                // Runs only when the long operation calls back, and it requeries the whole table
                // because many rows may have changed.
                doRefresh(); // обновление всей грида
                Alerts.info( this, getBundleString( "ROLLBACK_INFO" ) );
            } );
        }
    }

    /**
     * Оплата помеченных строк ведомости через форму EditPayVedController.
     */
    private void onPay( Event ev )
    {
        if( !PDocUtl.isHaveMarked( DC_XVEDACC ) ){
            return;
        }
        PPayVed p = new PPayVed(); // POJO
        // The payment date defaults to the statement's DTran, and the form may change it.
        p.setPAYDATE( opt.getDTran() ); // дата распределения выбирается по умолчанию по дате валютирования ведомости
        p.setID_Marker( DC_XVEDACC.getDataSetAdapter().getMarkerID() ); // маркер помеченных строк

        // Opens a modal insert form for the PPayVed, and onPayResult decides whether to refresh
        // afterwards.
        new FXFormLauncher( this, EditPayVedController.class ).dataObject( p ).dialogMode( FormModeEnum.VM_INS ).
                callback( this::onPayResult ).doModal();
    }

    /**
     * Показать содержимое контрольной ведомости
     */
    private void onShowInclude( Event ev ){
        ISQLExpression where = null;
        // Marked rows take priority. Their operations are found by joining the account rows to the
        // marker table on the marker id.
        if( DC_XVEDACC.getDataSetAdapter().hasMarkedRows() ){
            where = new SQLExpression( "(iTrnNum, iTrnANum) IN (SELECT T.iNum, T.iANum FROM DC_VEDACCTARTRN T, DC_VEDACC A, MRK_ID M WHERE T.IDVedAcc = A.ID AND M.IDRow = A.ID AND M.IDMarker = :p1)" );
            where.set( "p1", DC_XVEDACC.getDataSetAdapter().getMarkerID() );
        }else{
            PDcXVedAcc cr = DC_XVEDACC.getDataSetAdapter().getCurRow();
            // With no marks and no current row there is nothing to show.
            if( cr == null ){
                return;
            }
            where = new SQLExpression( "(iTrnNum, iTrnANum) IN (SELECT T.iNum, T.iANum FROM DC_VEDACCTARTRN T WHERE T.IDVedAcc = :p1)" );
            where.set( "p1", cr.getID() );
        }

        // The operation list opens filtered by the (iTrnNum, iTrnANum) pairs chosen above.
        ActionShowOperlist operlist = new ActionShowOperlist();
        operlist.setActionContext( this );
        operlist.getActionObject().setWhere( where );
        operlist.getActionObject().setWhereTitle( getBundleString( "INCLUDE.TITLE" ) );

        operlist.handle();
    }

    /**
     * MarkedDpExsist,CurrentDpExsist Просмотр связанных документов: операций из DC_VEDACCTRN и DC_VEDACCTRC,
     * а при их наличии и платежных документов из DC_VEDACCDP.
     */
    private void onShowPay( Event ev )
    {
        PDcXVedAcc cr = DC_XVEDACC.getDataSetAdapter().getCurRow();
        // Needs either a current row or marks. When both exist, the marks win below.
        if( cr == null && !DC_XVEDACC.getDataSetAdapter().hasMarkedRows() ){
            return;
        }
        ParamMap pm = new ParamMap();
        if( DC_XVEDACC.getDataSetAdapter().hasMarkedRows() ){
            pm.add( "ID_Marker", DC_XVEDACC.getDataSetAdapter().getMarkerID() );
            // Both branches run a query in parallel and then continue in onShowPayPost with the
            // same ParamMap, which holds ID_Marker or ID depending on the branch.
            pm.execParallel( this, "MarkedDpExsist", this::onShowPayPost );
        }else if ( cr != null){
            pm.add( "ID", cr.getID() );
            pm.execParallel( this, "CurrentDpExsist", this::onShowPayPost );
        }
    }
    
    private void onShowPayPost(ParamMap pm){
        ActionShowDpDoc dpdoc = null;
        // Expects the called procedure to return DpExsist. A value of 1 means payment documents
        // exist, and then a document list is prepared as well.
        Number ex = pm.get( "DpExsist", Number.class );
        if( ex.intValue() == 1 )
        {
            dpdoc = new ActionShowDpDoc();
            dpdoc.setActionContext( this );
            ISQLExpression where;
            // Relies on the mark state still matching what onShowPay saw, because only the key
            // chosen there (ID_Marker or ID) is present in pm.
            if( DC_XVEDACC.getDataSetAdapter().hasMarkedRows() )
            {
                where = new SQLExpression( "ID IN (SELECT IDDoc FROM DC_VEDACCDP D, MRK_ID M WHERE D.IDVedAcc = M.IDRow AND M.IDMarker = :p1)" );
                where.set( "p1", pm.get( "ID_Marker" ) );
            } else
            {
                where = new SQLExpression( "ID IN (SELECT IDDoc FROM DC_VEDACCDP WHERE IDVedAcc = :p1)" );
                where.set( "p1", pm.get( "ID" ) );
            }
            dpdoc.getActionObject().setWhere( where );
            dpdoc.getActionObject().setWhereTitle( getBundleString( "VIEWLINKED.TITLE" ) );
            dpdoc.getActionObject().setTypeDoc( 10L );
        }
        ActionShowOperlist operlist = new ActionShowOperlist();
        operlist.setActionContext( this );
        ISQLExpression where;
        if( DC_XVEDACC.getDataSetAdapter().hasMarkedRows() )
        {
            where = new SQLExpression( "(iTrnNum, iTrnANum) IN (SELECT T.iNum, T.iANum FROM DC_VEDACCTRN T, MRK_ID M WHERE T.IDVedAcc = M.IDRow AND M.IDMarker = :p1 "
                                       + "UNION ALL SELECT T.iTRNNum, T.iTRNANum FROM TRN T, DC_VEDACCTRC K, MRK_ID M WHERE T.iTRNNumAnc = K.iNum AND T.iTRNANumAnc = K.iANum AND K.IDVedAcc = M.IDRow AND M.IDMarker = :p1)" );
            where.set( "p1", pm.get( "ID_Marker" ) );
        } else
        {
            where = new SQLExpression( "(iTrnNum, iTrnANum) IN (SELECT T.iNum, T.iANum FROM DC_VEDACCTRN T WHERE T.IDVedAcc = :p1 "
                                       + "UNION ALL SELECT T.iTRNNum, T.iTRNANum FROM TRN T, DC_VEDACCTRC K WHERE T.iTRNNumAnc = K.iNum AND T.iTRNANumAnc = K.iANum AND K.IDVedAcc = :p1)" );
            where.set( "p1", pm.get( "ID" ) );
        }
        operlist.getActionObject().setWhere( where );
        operlist.getActionObject().setWhereTitle( getBundleString( "VIEWLINKED.TITLE" ) );
        ActionBiComp<?, ?> lastact;
        // The operation list always opens first. When a document list exists, it is started from
        // the operation list's post callback, so the two open in sequence.
        if( dpdoc == null )
        {
            lastact = operlist;
        } else
        {
            lastact = dpdoc;
            operlist.setActionPostCallback( result -> lastact.handle() );
        }
        // The refresh goes on whichever action runs last. With marks the whole table is requeried,
        // otherwise only the current row is reloaded from the database.
        if( DC_XVEDACC.getDataSetAdapter().hasMarkedRows() )
        {
            lastact.setActionPostCallback( result -> doRefresh() );
        } else
        {
            lastact.setActionPostCallback( result -> DC_XVEDACC.getDataSetAdapter().refreshCurrentRowFromDB() );
        }
        operlist.handle();
    }

    private void onPayResult( AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PPayVed> ctrl )
    {
        // Cancelling the payment form leaves the table as it is. Only RET_OK refreshes and informs
        // the user.
        if( ok == FormReturnEnum.RET_OK )
        {
            doRefresh(); // обновление всей грид
            Alerts.info( this, getBundleString( "PAY_INFO" ) );
        }
    }

    @Override
    protected void onCloseWindow()
    {
        super.onCloseWindow();
        // Guarded because init can throw before the table is bound, for example when the options
        // list comes back empty.
        if( DC_XVEDACC.getDataSetAdapter() != null )
        {
            DC_XVEDACC.getDataSetAdapter().clearMark();
        }
    }

}
