/*
 * Provides list-of-values pickers over PAbb entities, one per transaction state column. Each
 * nested subclass passes its column name ("state1" to "state5") to the shared constructor, which
 * sets the resource bundle and passes the name on as the single query parameter. getLovClass maps
 * a state number to the matching subclass.
 */
package ru.dorrara.fxpdoc.operlist;

import ru.dorrara.bicomp.pojo.PAbb;
import ru.dorrara.bicomp.util.ParamList;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.lov.JInvEntityLov;

public class SimpleTrnStateLov extends JInvEntityLov<PAbb, String> {
    
    /**
     * Protected, so instances come only through the nested subclasses; the bundle is looked up for
     * this base class, so all five share one set of strings.
     */
    protected SimpleTrnStateLov(String col) {
        super(PAbb.class);
        setResourceBundle(AbstractBaseController.getResourceBundle(SimpleTrnStateLov.class));
        super.setParameters(new ParamList(col));

    }
    
    public static class SimpleTrnState1Lov extends SimpleTrnStateLov {
        public SimpleTrnState1Lov() {
            super("state1");
        }
    }

    public static class SimpleTrnState2Lov extends SimpleTrnStateLov {
        public SimpleTrnState2Lov() {
            super("state2");
        }
    }

    public static class SimpleTrnState3Lov extends SimpleTrnStateLov {
        public SimpleTrnState3Lov() {
            super("state3");
        }
    }

    public static class SimpleTrnState4Lov extends SimpleTrnStateLov {
        public SimpleTrnState4Lov() {
            super("state4");
        }
    }

    public static class SimpleTrnState5Lov extends SimpleTrnStateLov {
        public SimpleTrnState5Lov() {
            super("state5");
        }
    }
    
    /**
     * Only 1 to 5 are mapped; any other value, such as 0 or 6, falls out of the switch and throws
     * IllegalArgumentException naming the state.
     */
    public static Class<? extends SimpleTrnStateLov> getLovClass(int state) {
    	switch (state) {
    	case 1: return SimpleTrnState1Lov.class;
    	case 2: return SimpleTrnState2Lov.class;
    	case 3: return SimpleTrnState3Lov.class;
    	case 4: return SimpleTrnState4Lov.class;
    	case 5: return SimpleTrnState5Lov.class;
    	}
    	
    	throw new IllegalArgumentException(String.format("state=%d", state));
    }

}
