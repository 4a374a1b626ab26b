/*
 * Supplies one colouring rule for table columns whose rows implement IDynamicEodAction. Rows that
 * report a dynamic action get green italic text, and all other rows get null. setupFor adds the
 * single instance to a column; the holder class creates that instance the first time getInstance
 * is called.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.util.function.Function;

import javafx.scene.paint.Color;

import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.renderer.Colorizer;
import ru.dorrara.fx.form.controls.renderer.IColoredCell;

/**
 * Закраска КОЛОНОК ТАБЛИЦЫ интерфейсом
 */ 
public class DynamicEodActionColorizer implements Function<IColoredCell<IDynamicEodAction>, Colorizer> {
    
    /**
     * One Colorizer, with a null first argument, green colour and italic style, is shared by every
     * matching cell.
     */
    private final Colorizer dynamic = new Colorizer(null, Color.GREEN, new Colorizer.TextStyle[]{Colorizer.TextStyle.ITALIC});
    
    public static void setupFor(JInvTableColumn<? extends IDynamicEodAction, ?> tc) {
        tc.addColor(getInstance());
    }
    
    private DynamicEodActionColorizer() {
    }
    
    @Override
    public Colorizer apply(IColoredCell<IDynamicEodAction> cc) {
        // A null row object, such as an empty table row, gets no colouring from this rule.
        IDynamicEodAction p = (IDynamicEodAction) cc.getPojo();
        if (p != null && p.isDynamicEodAction()) {
            return dynamic;
        }
        return null;
    }
    
    public static DynamicEodActionColorizer getInstance() {
        return DynamicEodActionColorizerHolder.INSTANCE;
    }
    
    private static class DynamicEodActionColorizerHolder {
        
        /**
         * The holder class is initialised, and so the instance is created, only on first access
         * through getInstance.
         */
        private static final DynamicEodActionColorizer INSTANCE = new DynamicEodActionColorizer();
    }
}
