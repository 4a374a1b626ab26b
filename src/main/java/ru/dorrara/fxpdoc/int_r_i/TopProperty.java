/*
 * Publishes the form's current document type as a read-only observable Long, and sorts type codes
 * into payment kinds. The static tests check a code against fixed sets, and the instance forms
 * apply them to the current value. As a Calculator, calculate switches the property on and
 * notifies listeners. Its arguments are ignored, and get re-reads main.TYPE on each call. Until
 * the first calculate, get returns null and every instance test works on null.
 */
package ru.dorrara.fxpdoc.int_r_i;

import javafx.beans.property.ReadOnlyObjectPropertyBase;
import javafx.scene.control.Control;

import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.utils.U;

public class TopProperty extends ReadOnlyObjectPropertyBase<Long> implements Calculator<Long> {

    /**
     * Supplies the TYPE control that get reads, and serves as the property's bean.
     */
    private final EditPlatController main;
    private boolean calculated; // TYPE reads empty until first calculated, so listeners attached in init see the bound kind arrive

    public TopProperty(EditPlatController main) {
        this.main=main;
    }

    @Override
    public Long get() {
        // The value is read live from the control, once the type has first been calculated.
        return calculated ? (Long) Controls.getValue(main.TYPE) : null;
    }

    @Override
    public Object getBean() {
        return main;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * Fires on each call, even when the type has not changed.
     */
    @Override
    public void calculate(Long value, Control control) {
        calculated = true;
        fireValueChangedEvent();
    }

    public boolean isInterBank() {
        return isInterBank(get());
    }

    /**
     * Package-private, unlike the other tests, so only callers in this package can use it.
     */
    boolean isDeptInfo() {
        return isDeptInfo(get());
    }

    public boolean isClaim() {
        return isClaim(get());
    }

    public boolean isAcptTerm() {
        return isAcptTerm(get());
    }

    public boolean isMo() {
        return isMo(get());
    }

    public boolean isCardReserv() {
        return isCardReserv(get());
    }

    public boolean isIncoming() {
        return isIncoming(get());
    }

    public boolean isOutGoingDeb() {
        return isOutGoingDeb(get());
    }

    public boolean isPaytOrd() {
        return isPaytOrd(get());
    }

    public boolean isKpp() {
        return isKpp(get());
    }

    public static boolean isInterBank(Long top) {
        return U.inIntValue(top, new int[] {-7, 1, 2, 3, 14, 24, 25, 26});
    }

    /**
     * Example: 24 gives false because it is card reserve, and 2 gives true because it is neither
     * in {-7, 1} nor 24.
     */
    public static boolean isDeptInfo(Long top) {
        return (!isMo(top) && !isCardReserv(top));
    }

    public static boolean isClaim(Long top) {
        return U.inIntValue(top, new int[] {3, 14, 15, 21, 22, 25, 41, 42, 44, 52, 55});
    }

    /**
     * The acceptance-term test is exactly the claim set.
     */
    public static boolean isAcptTerm(Long top) {
        return isClaim(top);
    }

    public static boolean isMo(Long top) {
        return U.inIntValue(top, new int[] {-7, 1});
    }

    public static boolean isCardReserv(Long top) {
        // Compares a boxed Long to an int literal; a null type is not card reserve.
        return top != null && top == 24;
    }

    public static boolean isIncoming(Long top) {
        return U.inIntValue(top, new int[] {5, 50, 53, 52, 55});
    }

    public static boolean isOutGoingDeb(Long top) {
        return U.inIntValue(top, new int[] {4, 11, 15, 21, 22, 23});
    }

    public static boolean isPaytOrd(Long top) {
        return U.inIntValue(top, new int[] {11, 50});
    }

    /**
     * The KPP rule is delegated to PDocUtl.isKppPresent for the given type code.
     */
    public static boolean isKpp(Long top) {
        return PDocUtl.isKppPresent(top);
    }
}
