package ru.dorrara.fxpdoc.util;

import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.mark.IMarkable;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.action.JInvEvent;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.control.EditDeleteArgumentController;
import ru.dorrara.fxpdoc.control.PDeleteArgument;
import ru.dorrara.utils.U;

/**
 * ActionHandler (<b>javafx.event.EventHandler&lt;ActionEvent&gt;</b>) для удаления
 * одиночной строки  (для {@link IPojoSimpleDocInfo}) или списка отмеченных (для {@link ru.dorrara.dataset.mark.IMarkable})
 * строк таблицы с диалогом подтверждения.
 * <p>
 * Если передан только обработчик {@link #deleteSingle } (конструктор {@link #JInvTableMarkedDeleteActionHelper(Consumer)}),
 * всегда удаляется текущая строка.
 * После удаления строк нужно вызвать {@link #deleteSingleResult(boolean, String)} или {@link #deleteMarkedResult(long)}.
 * <p>
 * <h3>IPojoSimpleDocInfo - описание строки </h3>
 * Если бизнес-объект строки таблицы {@link JInvTable#getDataSetAdapter()}, реализует интерфейс {@link IPojoSimpleDocInfo},
 * то у него запрашивается строка - описание и добавляется к тексту сообщений о результате удаления.
 * <p>
 * <h2>API для код-обработчика удаления. Методы </h2>
 * <ul>
 *    <li>{@link #deleteMarkedResult(long)} - регистрация результата удаления отмеченных строк</li>
 *    <li>{@link #deleteSingleResult(boolean, String)} - регистрация результата удаления одной строки</li>
 * </ul>
 *
 * <p>
 * <h2>Реализация. Вызываемый обработчик</h2>
 * <ul>
 *     <li>{@link EditDeleteArgumentController} - контроллер диалога</li>
 *     <li>{@link PDeleteArgument} - бизнес-объект аргумента процедуры удаления</li>
 *     <li>{@link AbstractBaseController.FormReturnEnum} - результат закрытия окна</li>
 * </ul>
 */
@SuppressWarnings ({"rawtypes", "unchecked"})
public class JInvTableMarkedDeleteActionHelper implements EventHandler<ActionEvent> {

    /**
     * Сервис для удаления списка отмеченных строк
     */
    private final Consumer<String> deleteMarked;

    /**
     * Сервис для удаления одной строки
     */
    private final Consumer<String> deleteSingle;

    /**
     * Обработчик, который можно добавить до запуска окна подтверждения удаления (конфигурирование)
     */
    private Consumer<EditDeleteArgumentController> customizeCtrl;

    /**
     * Текущий ds-адаптер, сохраняется при выполнении {@link #handle(ActionEvent)}
     */
    private DSFXAdapter<?> dsfx;

    /**
     * Constructor for two branches - 1) delete current row 2) delete marked rows. C builtin dialog confirmation
     *
     * @param deleteSingle обработчик удаления текущей строки, получает аргумент удаления (см. {@link PDeleteArgument})
     * @param deleteMarked обработчик удаления списка отмеченных строк, получает аргумент удаления (см. {@link PDeleteArgument})
     */
    public JInvTableMarkedDeleteActionHelper(Consumer<String> deleteSingle, Consumer<String> deleteMarked) {
        // deleteSingle is mandatory because the single-row path is always reachable. deleteMarked
        // may be null, and null means single-row deletion only.
        this.deleteSingle = Objects.requireNonNull(deleteSingle, "deleteSingle is null");
        this.deleteMarked = deleteMarked;
    }


    /**
     * Constructor for only one branch - 1) delete current row
     *
     * @param deleteSingle обработчик удаления текущей строки, получает аргумент удаления (см. {@link PDeleteArgument})
     */
    public JInvTableMarkedDeleteActionHelper(Consumer<String> deleteSingle) {
        // Passing null for deleteMarked makes isSingle always return true, so only the current row
        // is ever deleted.
        this(deleteSingle, null);
    }

    // The customizer is stored in PDeleteArgument on the next confirmation dialog. Setting it
    // after a dialog has opened does not affect that dialog.
    public void setOnInitController(Consumer<EditDeleteArgumentController> customizeCtrl) {
        this.customizeCtrl = customizeCtrl;
    }


    /**
     * Выбрать таблицу с которой вызвали действие
     *
     * @param event передаётся в {@link #handle(ActionEvent event)}
     * @return таблица
     * @throws IllegalArgumentException if event not {@link JInvEvent} or DSFXAdapter of control from event is null
     *
     * @see JInvTable#getDataSetAdapter()
     */
    private JInvTable<?> getTable(ActionEvent event) {
        // Only a JInvEvent carries the source control, and the data-set adapter and table are
        // resolved from that control.
        if (!(event instanceof JInvEvent))
            throw new IllegalArgumentException(String.format("Action event %s is not JInvEvent", event));

        DSFXAdapter<?> ds = Controls.getDsAdapterFromControl(((JInvEvent)event).getControl());
        if (ds == null)
            throw new IllegalArgumentException(String.format("DSFXAdapter is null, control=%s", ((JInvEvent)event).getControl()));
        return (JInvTable<?>)ds.getTable();
    }


    /**
     * Удаляет текущую строку. <br>
     * Вызывает диалоговое окно подтверждения удаления и при подтверждении вызывает колбек {@link #deleteSingle }.
     * Параметр, передаваемый в колбек, это аргумент удаления из бизнес-объекта {@link PDeleteArgument},
     * с установленным типом удаления {@link PDeleteArgument.DeleteModeEnum#SINGLE}.
     *
     * @param event передаётся в {@link #handle(ActionEvent event)}
     */
    public void handleSingle(ActionEvent event) {
        // An empty table or no current row ends the action silently, with no dialog and no
        // callback.
        JInvTable<?> table = getTable(event);
        if (table.getDataSetAdapter().getCurRow() == null)
            return; // ошибка пользователя - текущей строки нет в таблице

        PDeleteArgument p = new PDeleteArgument();
        p.setDelMode(PDeleteArgument.DeleteModeEnum.SINGLE);
        showConfirmDialog(table, p);
    }

    /**
     * Обработчик удаления списка меток - готовит и запускает диалоговое окно для подтверждения удаления,
     * при подтверждении вызывает колбек {@link #deleteMarked }.
     *
     * @param event передаётся в {@link #handle(ActionEvent event)}
     */
    public void handleMarked(ActionEvent event) {
        JInvTable<?> table = getTable(event);
        // When no rows are marked, nothing happens. handle never sends such a case here, because
        // it routes it to handleSingle instead.
        if (!table.getDataSetAdapter().hasMarkedRows())
            return; // ошибка пользователя - нет отмеченных строк
        //Аргумент для диалогового окна удаления
        PDeleteArgument p = new PDeleteArgument();
        p.setDelMode(PDeleteArgument.DeleteModeEnum.MARKED);
        // кол-во удаляемых пользователем записей показываем сразу
        p.setDelCnt(getTable(event).getDataSetAdapter().computeNumberMarkedRows());
        showConfirmDialog(table, p);
    }


    /**
     * Вызов модального диалогового окна подтверждения удаления - общий для
     * {@link #handleSingle(ActionEvent)} и {@link #handleMarked(ActionEvent)}
     *
     * В {@link #postConfirmDialog} вызовется колбек удаления
     *
     * @param table таблица в которой запущено удаление
     * @param param данные для управления удалением
     * @see #postConfirmDialog
     */
    private void showConfirmDialog(JInvTable<?> table, PDeleteArgument param) {
        // The dialog runs in the table controller's task and view context, and its form name comes
        // from that controller.
        JInvFXFormController<?> ctrl = table.getController();

        // имя формы и настройка контроллера диалога
        param.setFORM_NAME(ctrl.getName());
        param.setCustomizedProcedure(customizeCtrl);

        // Модальный диалог подтверждения удаления
        new FXFormLauncher(ctrl.getTaskContext(), ctrl.getViewContext(), EditDeleteArgumentController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT).dataObject(param)
                .callback(this::postConfirmDialog).doModal();
    }

    /**
     * Callback для обработки признака OK в {@link #showConfirmDialog(JInvTable, PDeleteArgument)}
     *
     * @param ok   результат OK=выполнить удаление записей.
     * @param ctrl контроллер диалога с аргументом удаления
     */
    @SuppressWarnings ({"unchecked"})
    private void postConfirmDialog(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PDeleteArgument> ctrl) {
        // The callback is chosen by the mode stored in the returned argument, not by the path that
        // opened the dialog. Any result other than RET_OK deletes nothing.
        if (ok == AbstractBaseController.FormReturnEnum.RET_OK)
            if (ctrl.getDataObject().getDelMode() == PDeleteArgument.DeleteModeEnum.SINGLE)
                this.deleteSingle.accept(ctrl.getDataObject().getDelArg());
            else
                this.deleteMarked.accept(ctrl.getDataObject().getDelArg());
    }

    /**
     * Признак, отличающий удаление одной строку от удаления списка отмеченных
     *
     * @param event произошедшее действие
     * @return признак выполнения удаления одной строки
     */
    private boolean isSingle(ActionEvent event) {
        // With only one callback there is no marked branch, so the event type is irrelevant.
        if (deleteMarked == null) // один колбек - всегда текущую строку
            return true;

        // при двух колбеках одиночное удаление - по нажатию клавиши
        return event instanceof JInvEvent && ((JInvEvent)event).getEvent() instanceof KeyEvent;
    }

    /**
     * Main Event Handler
     *
     * @param event произошедшее действие
     */
    @Override
    public void handle(ActionEvent event) {

        //<editor-fold desc="подсказка">
        /**
         *  В обработчике есть неоднозначный мн-во и кнопка delete
         *                                ---J---
         *                              /    |   \
         *                             /     Y    N
         *                            /      |     \
         *                  удалить текущую      маркированные
         *  (нажали delete)
         *                            |          ---------------
         *                         сингл         /      |     \
         *                                      /       |      \
         *                                  пусто    мн-во      сингл
         *                                     |        |          \
         *                                     |        |           \
         *                           удалить текущая   стандартная   \
         *                                              обработка      \
         *                                              маркированного  \
         *                                              набора          \
         *                                                               \
         *                                                               удалить текущую
         */
        //</editor-fold>

        dsfx = getTable(event).getDataSetAdapter();

        // Marked deletion needs three things: an event that is not a key press while two callbacks
        // exist, a row class that implements IMarkable, and at least one marked row. Otherwise the
        // current row is deleted, as the tree above shows. dsfx is stored first because the result
        // methods read it later.
        if (isSingle(event) || !IMarkable.class.isAssignableFrom(dsfx.getDataSet().getRowClass()) || !dsfx.hasMarkedRows())
            handleSingle(event);
        else
            handleMarked(event);
    }

    /**
     * @return Контроллер таблицы
     */
    private JInvFXFormController<?> getController() {
        // Uses the adapter saved by the last handle call. Calling a result method before any
        // handle call fails on a null dsfx.
        return ((JInvTable<?>)dsfx.getTable()).getController();
    }

    /**
     * Обработка результата удаления одной строки
     *
     * @param ok    признак успешного удаления
     * @param error текст сообщения (ошибки или результата)
     */
    public void deleteSingleResult(boolean ok, String error) {
        // The description is read before removeCurrentRow, while the deleted row is still current.
        // It stays null when the row class does not implement IPojoSimpleDocInfo.
        String docInfo = null;
        if (IPojoSimpleDocInfo.class.isAssignableFrom(dsfx.getDataSet().getRowClass()))
            docInfo = ((IPojoSimpleDocInfo)dsfx.getCurRow()).getSimpleDocInfo();

        if (ok) {
            if (dsfx.isEnableMark()) {
                XXIDataSet<?> ds = (XXIDataSet<?>)dsfx.getDataSet();
                // The mark is cleared before the row is removed, so the data set does not keep a
                // mark for a row that no longer exists. If unmarking fails, the error is reported
                // but the row is still removed.
                if (ds.isMarkCurrentRow()) {
                    try{
                        ds.unMarkCurrentRow(); // выкинуть пометку удаленной строки
                    } catch (DataSetException ex){
                        getController().handleException(ex);
                    }
                }
            }
            dsfx.getDataSet().removeCurrentRow();
            // A non-null error text replaces the default success message. In this branch it acts
            // as the result text.
            Alerts.info(getController(), null, U.nvl(error, BundleKeyEnum.MESSAGE$ONE_DOC_DELETE_SUCCESS.getString()), docInfo);
        } else {
            ((SQLDataSet)dsfx.getDataSet()).refreshCurrentDependentData();
            Alerts.error(getController(), BundleKeyEnum.MESSAGE$DELETE_ERROR.getString(), error, docInfo);
        }
    }


    /**
     * Обработка результата удаления списка отмеченных строк. Вызывается после удаления
     *
     * @param cnt кол-во удалённых строк
     */
    public void deleteMarkedResult(long cnt) {
        // A count of zero means nothing changed, so only the current row's dependent data is
        // refreshed. Any other count triggers a full table REFRESH, because several rows may have
        // disappeared.
        if (cnt == 0L) {
            ((SQLDataSet)dsfx.getDataSet()).refreshCurrentDependentData();
            // сообщение удалено 0 документов
            Alerts.info(getController(), BundleKeyEnum.MESSAGE$ZERO_DELETED_DOCS.getString());
        } else {
            ((JInvTable<?>)dsfx.getTable()).getAction(ActionFactory.ActionTypeEnum.REFRESH).handle();
            // сообщение удалено n документов
            Alerts.info(getController(), String.format(BundleKeyEnum.MESSAGE$DOCS_DELETE_SUCCESS.getString(), cnt));
        }
    }

    // ------------------------------------------------------------------------------------
    // СООБЩЕНИЯ (локализация)  BundleKeyEnum
    // ------------------------------------------------------------------------------------

    /**
     * Ключи для локального бандла
     */
    public enum BundleKeyEnum {
        /** Сообщение: Удалено 0 документов */
        MESSAGE$ZERO_DELETED_DOCS,
        /** Сообщение: документ удалён. Для SINGLE*/
        MESSAGE$ONE_DOC_DELETE_SUCCESS,
        /** Сообщение: Удалено n документов. Для MARKED  */
        MESSAGE$DOCS_DELETE_SUCCESS,
        /** Предупреждение при удалении одной строки */
        MESSAGE$SINGLE_WARN,
        /** Ошибка: Ошибка удаления */
        MESSAGE$DELETE_ERROR;

        public String getString() {
            // The enum constant names are the bundle keys, so renaming a constant requires
            // renaming its bundle key too.
            return BUNDLE.getString(name());
        }
    }

    /**
     * {@link ResourceBundle} с локализованными сообщениями этого класса
     */
    private static final ResourceBundle BUNDLE = AbstractBaseController.getResourceBundle(JInvTableMarkedDeleteActionHelper.class);

}
