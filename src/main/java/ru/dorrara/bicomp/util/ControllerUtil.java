package ru.dorrara.bicomp.util;

import java.io.IOException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Control;
import javafx.scene.control.Labeled;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Pane;

import ru.dorrara.fx.form.AbstractBaseController;

/**
 * Views of parts of a form (a group of controls, a header, a detail table) with their own
 * controllers: loading them by the controller's class and putting their texts in the user's
 * language.
 */
public final class ControllerUtil {

    private ControllerUtil() {
    }

    /**
     * Loads the view of the controller class ({@code <package>/fxml/<Name>.fxml}, Name the class name
     * less {@code Controller}; else its outer class's or superclass's) with the class's bundle, and
     * gives its controller.
     */
    public static <C> C load(Class<C> cls) throws IOException {
        FXMLLoader loader = loader(cls);
        // The controller exists only after load, so load comes first.
        loader.load();
        return loader.getController();
    }

    /** {@link #load(Class)}, the view put into the pane. */
    public static <C> C load(Class<C> cls, Pane pane) throws IOException {
        FXMLLoader loader = loader(cls);
        Parent root = loader.load();
        // The view goes last among the pane's children.
        pane.getChildren().add(root);
        return loader.getController();
    }

    /** {@link #load(Class)}; then the placer puts the loaded view (the loader's root) where it belongs. */
    public static <C> C load(Class<C> cls, Consumer<FXMLLoader> placer) throws IOException {
        FXMLLoader loader = loader(cls);
        loader.load();
        // The placer runs after load, so the loader's root is already set.
        placer.accept(loader);
        return loader.getController();
    }

    private static FXMLLoader loader(Class<?> cls) {
        URL view = null;
        // The search tries the class, then its enclosing classes, then the same for each
        // superclass, and the first view found wins. For example, a nested DetailController in
        // Outer tries fxml/Detail.fxml, then fxml/Outer.fxml, each beside its class.
        for (Class<?> c = cls; view == null && c != null && c != Object.class; c = c.getSuperclass())
            for (Class<?> o = c; view == null && o != null; o = o.getEnclosingClass())
                view = o.getResource("fxml/" + o.getSimpleName().replaceFirst("Controller$", "") + ".fxml");
        if (view == null)
            throw new IllegalStateException("no view for " + cls.getName());
        // The bundle is null when the class has none.
        FXMLLoader loader = new FXMLLoader(view, bundle(cls));
        loader.setControllerFactory(c -> {
            try {
                // The controller class needs a no-argument constructor reachable by reflection. A
                // failure is rethrown unchecked.
                return c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        });
        return loader;
    }

    private static ResourceBundle bundle(Class<?> cls) {
        try {
            return AbstractBaseController.getResourceBundle(cls);
        } catch (MissingResourceException ex) {
            // A missing bundle is no error: null means texts are left as they are.
            return null;
        }
    }

    /**
     * Puts the texts of the node and the nodes in it that are bundle keys ({@code %KEY}) in the
     * user's language from the class's bundle; texts the bundle lacks stay as they are.
     */
    public static void localize(Class<?> cls, Node root) {
        ResourceBundle b = bundle(cls);
        if (b != null && root != null)
            localize(b, root);
    }

    private static void localize(ResourceBundle b, Node n) {
        if (n instanceof Labeled)
            ((Labeled) n).setText(text(b, ((Labeled) n).getText()));
        if (n instanceof TextInputControl)
            ((TextInputControl) n).setPromptText(text(b, ((TextInputControl) n).getPromptText()));
        if (n instanceof Control && ((Control) n).getTooltip() != null) {
            Tooltip t = ((Control) n).getTooltip();
            t.setText(text(b, t.getText()));
        }
        // Table columns and tabs are not child nodes, so they are walked here. A node reached
        // twice is harmless, as a translated text no longer starts with %, unless the bundle's own
        // text does.
        if (n instanceof TableView)
            ((TableView<?>) n).getColumns().forEach(c -> localize(b, c));
        if (n instanceof TabPane)
            ((TabPane) n).getTabs().forEach(t -> {
                t.setText(text(b, t.getText()));
                if (t.getContent() != null)
                    localize(b, t.getContent());
            });
        // getChildrenUnmodifiable covers every Parent, including ones whose children list is not
        // public.
        if (n instanceof Parent)
            ((Parent) n).getChildrenUnmodifiable().forEach(c -> localize(b, c));
    }

    private static void localize(ResourceBundle b, TableColumnBase<?, ?> c) {
        c.setText(text(b, c.getText()));
        c.getColumns().forEach(cc -> localize(b, cc));
    }

    private static String text(ResourceBundle b, String s) {
        // For example, "%title" with key title in the bundle gives the bundle's text, while
        // "title" or "%missing" stay as they are.
        return s != null && s.startsWith("%") && b.containsKey(s.substring(1)) ? b.getString(s.substring(1)) : s;
    }
}
