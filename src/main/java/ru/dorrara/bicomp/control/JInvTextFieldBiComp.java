package ru.dorrara.bicomp.control;

import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.lov.ILov;

/**
 * A text field whose choice list is named by its class in the view ({@code lovClassName}): the
 * field makes the list itself (a class with a constructor without arguments).
 */
public class JInvTextFieldBiComp extends JInvTextField {

    @Override
    public void setLovClassName(String lovClassName) {
        super.setLovClassName(lovClassName);
        // A list already set, for example in code, is kept.
        if (lovClassName != null && !lovClassName.isEmpty() && lovProperty().get() == null)
            setLOV(createLov(lovClassName));
    }

    /** A new choice list of the class named (a nested class also by its canonical name). */
    static ILov<?> createLov(String lovClassName) {
        String name = lovClassName;
        while (true) {
            try {
                return (ILov<?>) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException ex) {
                int dot = name.lastIndexOf('.');
                if (dot < 0)
                    throw new IllegalArgumentException("choice list " + lovClassName + " not found", ex);
                // The last dot becomes "$" on each try: a.b.Outer.Inner, then a.b.Outer$Inner,
                // then a.b$Outer$Inner, until no dot is left.
                name = name.substring(0, dot) + "$" + name.substring(dot + 1);
            } catch (ReflectiveOperationException ex) {
                // Any other reflective failure, such as no constructor without arguments, fails at
                // once without trying further names.
                throw new IllegalArgumentException("choice list " + lovClassName + " can't be made", ex);
            }
        }
    }
}
