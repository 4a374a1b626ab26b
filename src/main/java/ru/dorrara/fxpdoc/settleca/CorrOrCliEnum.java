/*
 * Two-value choice whose display text comes from one shared EnumStringConverter, so toString and
 * any control using getStringConverter show the same text.
 */
package ru.dorrara.fxpdoc.settleca;

import javafx.util.StringConverter;

import ru.dorrara.bicomp.stringconverter.EnumStringConverter;

public enum CorrOrCliEnum {
    CORR, CLIENT;
    @Override
    public String toString() {
        return getStringConverter().toString(this);
    }


    public static StringConverter<CorrOrCliEnum> getStringConverter () {
        return StringConverterHolder.INSTANCE;
    }

    /**
     * The holder class delays building the converter until getStringConverter first reads
     * INSTANCE.
     */
    private static class StringConverterHolder {
        private static final StringConverter<CorrOrCliEnum>  INSTANCE =
                new EnumStringConverter<CorrOrCliEnum>(CorrOrCliEnum.class);
    }


}
