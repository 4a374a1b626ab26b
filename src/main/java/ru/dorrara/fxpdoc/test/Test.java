/*
 * Console checks of BigDecimal rounding, Long division and enum conversion.
 */
package ru.dorrara.fxpdoc.test;

import java.math.BigDecimal;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.utils.converter.TypeConverter;

public class Test {

    public static void main(String[] args) {

        BigDecimal bd = new BigDecimal ("61936521.168215");
        System.out.println(String.format("\u001B[31m 100=%s", BigDecimal.valueOf (100)));
        System.out.println(String.format("\u001B[31m bd=%s", bd));
        // ROUND_FLOOR with scale 2 turns 61936521.168215 into 61936521.16.
        System.out.println(String.format("\u001B[31m round=%s", bd.setScale (2, BigDecimal.ROUND_FLOOR)));

        Long l = new Long("52689740000");
        // 52689740000 / 10000 is exactly 5268974, so this prints true.
        System.out.println(String.format("\u001B[31ml=%d %s",l, l / 10000 == 5268974));
        
        System.out.println("->" + TypeConverter.convert ("RET_OK", AbstractBaseController.FormReturnEnum.class));
    }

}
