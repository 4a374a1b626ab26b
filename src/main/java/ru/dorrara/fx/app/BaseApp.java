package ru.dorrara.fx.app;

import java.sql.SQLException;
import java.util.EnumMap;
import java.util.Map;

import javafx.application.Application;
import javafx.stage.Stage;

import ru.dorrara.fx.app.property.AppProperties;
import ru.dorrara.fx.app.property.PropertiesTypeEnum;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

/**
 * A program of the suite: opens the common database session from the settings, then shows its
 * main window in the primary stage.
 */
public abstract class BaseApp extends Application {

    /**
     * Set in start(), so null until then.
     */
    private static BaseApp app;

    private ViewContext primaryViewContext;
    private TaskContext commonTaskContext;
    private final Map<PropertiesTypeEnum, AppProperties> properties = new EnumMap<>(PropertiesTypeEnum.class);

    /** The running program. */
    public static BaseApp APP() {
        return app;
    }

    @Override public void start(Stage primaryStage) throws Exception {
        // Set first so code run by showMainWindow() can reach APP().
        app = this;
        primaryViewContext = new ViewContext(primaryStage);
        // Connected before the main window, which works in this session. If connecting fails,
        // start() fails and no window opens.
        commonTaskContext = TaskContext.connect();
        showMainWindow();
    }

    @Override public void stop() throws Exception {
        // Closed only when connecting succeeded.
        if (commonTaskContext != null)
            commonTaskContext.getConnection().close();
    }

    protected abstract void showMainWindow();

    public abstract String getAppID();

    public ViewContext getPrimaryViewContext() {
        return primaryViewContext;
    }

    /** The session that forms opened without a task context of their own work in. */
    public TaskContext getCommonTaskContext() {
        return commonTaskContext;
    }

    /** The properties of the kind, read from the common session when first asked for. */
    public AppProperties getProperties(PropertiesTypeEnum type) {
        AppProperties p = properties.get(type);
        if (p == null) {
            try {
                // A failed load is not cached, so the next ask tries again.
                p = type.load(commonTaskContext.getConnection());
            } catch (SQLException ex) {
                throw new AppException(ex.getMessage(), ex);
            }
            properties.put(type, p);
        }
        return p;
    }
}
