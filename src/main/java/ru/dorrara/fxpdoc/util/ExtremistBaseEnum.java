/*
 * Enumeration whose toString delegates to one shared EnumStringConverter, created lazily by a
 * holder class on first use.
 */
package ru.dorrara.fxpdoc.util;

import javafx.util.StringConverter;

import ru.dorrara.bicomp.stringconverter.EnumStringConverter;

public enum ExtremistBaseEnum {
    EXTREMIST,
    UN,
    PEP,
    OFAC_EU;

    @Override
    public String toString(){
        return getStringConverter().toString(this);
    }

    public static StringConverter<ExtremistBaseEnum> getStringConverter(){
        return StringConverterHolder.INSTANCE;
    }

    private static class StringConverterHolder{
        /**
         * Holder idiom: the converter is built when getStringConverter is first called, not when
         * the enum is loaded.
         */
        private static final StringConverter<ExtremistBaseEnum> INSTANCE = (StringConverter) new EnumStringConverter(ExtremistBaseEnum.class);
    }
}
