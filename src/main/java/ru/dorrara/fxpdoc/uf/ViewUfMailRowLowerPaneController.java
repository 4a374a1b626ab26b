/*
 * Fills a tab pane below a mail list with four sub-views: mail content, linked documents, linked
 * mails and pre-check results. Each one is loaded into its own pane and driven by the same master
 * adapter and toolbar. initialize translates the tab titles. init loads the sub-controllers and
 * gives each one a factory that turns the master row into the key it queries by. The tab selection
 * handlers switch a sub-view's auto-requery on only while its tab is selected, so hidden tabs do
 * not query again on every change of master row.
 */
package ru.dorrara.fxpdoc.uf;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.Pane;
import javafx.util.Callback;

import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fxufebs.control.ViewContentMailController;
import ru.dorrara.fxufebs.control.ViewLinkedDocController;
import ru.dorrara.fxufebs.control.ViewLinkedMailController;
import ru.dorrara.fxufebs.pojo.PUfMail;

@SuppressWarnings("unused")
public class ViewUfMailRowLowerPaneController implements Initializable {

    @FXML
    private TabPane root;
    @FXML
    private Pane paneLinkedMail;
    @FXML
    private Pane paneLinkedDoc;
    @FXML
    private Pane paneContentMail;
    @FXML
    private Pane paneUfMailPreCheck;

    private DSFXAdapter<? extends PUfMailRow> dsfx;

    private ViewLinkedMailController viewLinkedMailController;
    private ViewLinkedDocController viewLinkedDocController;
    private ViewContentMailController viewContentMailController;
    private ViewUfMailPreCheckController viewUfMailPreCheckController;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        ResourceBundle resource = AbstractBaseController.getResourceBundle(this.getClass());
        // Each tab's text from FXML is used as a bundle key and replaced by its translation, so
        // every tab text must exist in the bundle or getString throws MissingResourceException.
        root.getTabs().forEach(tab -> tab.setText(resource.getString(tab.getText())));
    }

    /**
     * Must run after FXML loading; the selection handlers check for null controllers because
     * selection events can arrive before this method has loaded them.
     */
    public void init(DSFXAdapter<? extends PUfMailRow> dsfx, JInvToolBar toolBar) throws Exception {
        this.dsfx = dsfx;

        viewContentMailController = ControllerUtil.load(ViewContentMailController.class, paneContentMail);
        // Only the content view starts with auto-requery on; the other three stay off until their
        // tab's selection handler turns it on.
        viewContentMailController.init(dsfx, toolBar, true);
        // The content and linked-mail views query by the master row's ID alone, through
        // IDMailDataFactory.
        viewContentMailController.setDataFactory(viewContentMailController.createIDMailDataFactory(new IDMailDataFactory()));

        viewLinkedDocController = ControllerUtil.load(ViewLinkedDocController.class, paneLinkedDoc);
        viewLinkedDocController.init(dsfx, toolBar, false);
        // The linked-document view needs both the row's ID and its CEDTYPE, so it gets a PUfMail
        // built by DataLinkedDocFactory.
        viewLinkedDocController.setDataFactory(viewLinkedDocController.createUfMailDataFactory(new DataLinkedDocFactory()));

        viewLinkedMailController = ControllerUtil.load(ViewLinkedMailController.class, paneLinkedMail);
        viewLinkedMailController.init(dsfx, toolBar, false);
        viewLinkedMailController.setDataFactory(viewLinkedMailController.createIDMailDataFactory(new IDMailDataFactory()));

        viewUfMailPreCheckController = ControllerUtil.load(ViewUfMailPreCheckController.class, paneUfMailPreCheck);
        // The pre-check view gets no data factory; it follows the master through the adapter given
        // to its init.
        viewUfMailPreCheckController.init(dsfx, toolBar, false);
    }

    @SuppressWarnings("all")
    @FXML
    private void onPageContentMailSelectionChanged(Event e) {
        if (viewContentMailController == null) {
            return;
        }

        Tab tab = (Tab) e.getSource();
        // Auto-requery follows selection: for example, leaving this tab sets it to false, so the
        // content view stops reloading as the master row moves.
        viewContentMailController.setAutoRequery(tab.isSelected());

        if (tab.isSelected()) {
            // Focus is requested later on the FX thread, so it runs after the tab switch has been
            // processed, not inside the selection event.
            Platform.runLater(viewContentMailController.getTableView()::requestFocus);
        }
    }

    @FXML
    private void onPageUfLinkedSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        viewLinkedMailController.setAutoRequery(tab.isSelected());

        if (tab.isSelected()) {
            Platform.runLater(viewLinkedMailController.getTableView()::requestFocus);
        }
    }

    @SuppressWarnings("all")
    @FXML
    private void onPageDocSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();

        if (viewLinkedDocController != null) {
            viewLinkedDocController.setAutoRequery(tab.isSelected());
        }
    }

    @SuppressWarnings("all")
    @FXML
    private void onPagePreCheckSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();

        if (viewUfMailPreCheckController != null) {
            viewUfMailPreCheckController.setAutoRequery(tab.isSelected());
        }
        if (tab.isSelected()) {
            Platform.runLater(viewUfMailPreCheckController.getTableView()::requestFocus);
        }
    }

    /**
     * Turns the master row into a PUfMail holding its ID and CEDTYPE; any other argument, null
     * included, gives null.
     */
    private static class DataLinkedDocFactory implements Callback<Object, PUfMail> {

        @Override
        public PUfMail call(Object param) {
            if (param instanceof PUfMailRow) {
                PUfMailRow p = (PUfMailRow) param;
                PUfMail pm = new PUfMail(p.getID());
                pm.setCEDTYPE(p.getCEDTYPE());
                return pm;
            }
            return null;
        }
    }

    /**
     * Turns the master row into its ID; any argument that is not a PUfMailRow, null included,
     * gives null.
     */
    private static class IDMailDataFactory implements Callback<Object, Number> {
        @Override
        public Number call(Object param) {
            if (param instanceof PUfMailRow) {
                return ((PUfMailRow) param).getID();
            }
            return null;
        }
    }
}
