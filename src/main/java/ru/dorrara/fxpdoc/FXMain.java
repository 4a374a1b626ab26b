/*
 * Starts a JavaFX launcher that lists the start methods of the document modules in a tree and runs
 * the one the user double-clicks. showMainWindow passes the primary view context and an empty
 * parameter map to test. test collects first-level nodes from BaseAppUtil (a settings pane, a
 * two-class branch and one item per listed application class), hangs them under a hidden root and
 * shows the tree in a new window. Each node carries a label and a Method, and the click handler
 * calls that method statically with the view context and a copy of the map.
 */
package ru.dorrara.fxpdoc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javafx.scene.Scene;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.TextFieldTreeCell;
import javafx.stage.Stage;
import javafx.util.Pair;
import javafx.util.StringConverter;

import ru.dorrara.bicomp.stringconverter.PairKeyStringConverter;
import ru.dorrara.bicomp.util.BaseAppUtil;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.acc_info.PAccInfoMain;
import ru.dorrara.fxpdoc.auview.PAuActionMain;
import ru.dorrara.fxpdoc.bases.PBseMain;
import ru.dorrara.fxpdoc.card.PLoaMain;
import ru.dorrara.fxpdoc.conv_b_i.PConvMain;
import ru.dorrara.fxpdoc.dc.PDcXVedMain;
import ru.dorrara.fxpdoc.document.PXTrcMain;
import ru.dorrara.fxpdoc.dp_doc.PDpXdocMain;
import ru.dorrara.fxpdoc.fog.PFogMain;
import ru.dorrara.fxpdoc.fog.PFogRoskaznaMain;
import ru.dorrara.fxpdoc.fsb.PFsbMain;
import ru.dorrara.fxpdoc.inb_c_i.PTrnMain;
import ru.dorrara.fxpdoc.int_r_i.PPlatMain;
import ru.dorrara.fxpdoc.man_aff.PDssMain;
import ru.dorrara.fxpdoc.man_rout.PDrrMain;
import ru.dorrara.fxpdoc.nborder.PVboMain;
import ru.dorrara.fxpdoc.npl.PNplMain;
import ru.dorrara.fxpdoc.precheck.PDpcMain;
import ru.dorrara.fxpdoc.sendrest.PSendRestMain;
import ru.dorrara.fxpdoc.settlbnk.PVBnkVMain;
import ru.dorrara.fxpdoc.settleca.PBnkMain;
import ru.dorrara.fxpdoc.settlmfr.PMfrMain;
import ru.dorrara.fxpdoc.trmlist.PTrmMain;
import ru.dorrara.fxpdoc.trrlist.PVXtrrMain;
import ru.dorrara.fxpdoc.uf.PVUfMpcMain;
import ru.dorrara.fxpdoc.vctrl.PDvcMain;
import ru.dorrara.fxpdoc.visdoc.PVisDocMain;
import ru.dorrara.tc.TaskContext;

public class FXMain extends BaseApp {

	@Override
	public String getAppID() {
		// Identifier this launcher reports to BaseApp, separate from the one PAccInfoMain returns
		// for itself.
		return "XXI.PDOC";
	}

	@Override
	protected void showMainWindow() {
		// test is static and gets everything it uses from these arguments; the empty map here is
		// the template that is copied on every double-click.
		test(getPrimaryViewContext(), getCommonTaskContext(), new HashMap<>());
	}

	public static void main(String[] args) {
		launch(args);
	}

	private static void test(ViewContext vc, TaskContext tc, Map<String, Object> param) {        
		// The root's children are added from this set in its iteration order, so that order, not
		// the order of the class list below, decides where items appear.
		Set<TreeItem<Pair<String, Method>>> level1 = BaseAppUtil.createSortedSet();

		level1.add(BaseAppUtil.createTreeItemSettingsPane());
		// Groups two application classes under one labelled branch instead of placing them at the
		// first level.
		level1.add(BaseAppUtil.createTreeBranch("Картотеки", new Class[] {PLoaMain.class, PXTrcMain.class}));

		//Списки документов
		Stream<Class<? extends BaseApp>> list = Stream.of(
				                            PVXtrrMain.class,   
					                        PFogMain.class,
					                        PFogRoskaznaMain.class,
											PNplMain.class,
					                        PFsbMain.class,
					                        PBnkMain.class,
					                        PMfrMain.class,
				                            PTrmMain.class,
                                            PTrnMain.class,
                                            PConvMain.class,
					                        PPlatMain.class,
					                        PVboMain.class,
					                        PAccInfoMain.class,
					                        PBseMain.class,
											PVisDocMain.class,
											PDvcMain.class,
					                        PDpcMain.class,
					                        PDrrMain.class,
					                        PDssMain.class,
                                            ru.dorrara.fxpdoc.operlist.PTrnMain.class,      
                                            PDpXdocMain.class,
											PAuActionMain.class,
                                            PDcXVedMain.class,                                            
					                        PVBnkVMain.class, 
					                        PVUfMpcMain.class,     
											PSendRestMain.class
					);
		// Each class becomes one first-level item through BaseAppUtil.createTreeItem. The operlist
		// PTrnMain above is written fully qualified because the inb_c_i class with the same simple
		// name is already imported. A Stream can be consumed only once, so list cannot be reused
		// after this line.
		list.forEach(cl -> level1.add(BaseAppUtil.createTreeItem(cl)));

		// Корень        
		TreeItem<Pair<String,Method>> root = new TreeItem<>(new Pair<>("Тестирование FXPdoc",null));
		// The root is hidden, so it has to stay expanded or none of its children would be visible.
		root.setExpanded(true);
		root.getChildren().addAll(level1);

		TreeView<Pair<String, Method>>  tv = new TreeView<>(root);
		tv.setShowRoot(false);
		tv.setStyle("-fx-font-size: 14;");		
		// The raw StringConverter cast lets the converter, declared with its own type parameters,
		// fit the cell factory's Pair<String, Method> type.
		tv.setCellFactory(TextFieldTreeCell.forTreeView((StringConverter) new PairKeyStringConverter()));
		// The callback receives a Pair whose value is the Method to run.
		tv.setOnMouseClicked(BaseAppUtil.createDoubleClickHandler(
				p -> {
					// A pair with no method, such as the root's, is skipped instead of invoked.
					if( p.getValue() != null )    try{
						// The method is invoked as static with null as the instance, and the task
						// context argument is always null here; each run gets its own copy of the map, so what one
						// start method puts in it (a card number) does not reach the next.
						p.getValue().invoke(null, vc, null, new HashMap<>(param));
					} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex){
						// Reflection failures, and exceptions thrown inside the start method
						// (wrapped as InvocationTargetException), go to JInvErrorService with the
						// launcher's view context instead of escaping the event handler.
						JInvErrorService.handleException(vc, ex);
					}
				}));        
		Stage stage = new Stage();
		// The hidden root's label still serves as the window title.
		stage.setTitle(root.getValue().getKey());
		// The tree fills the whole scene, with an initial size of 400 by 800.
		Scene scene = new Scene(tv, 400, 800);
		stage.setScene(scene);
		stage.show(); 
	}
}
