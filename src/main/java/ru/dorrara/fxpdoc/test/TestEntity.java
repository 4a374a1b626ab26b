/*
 * Sets CTRNIDOPEN on a PTrn and then changes it through an FXEntity wrapper. It prints commit's
 * result and the record's field, which shows whether commit wrote the value back.
 */
package ru.dorrara.fxpdoc.test;

import ru.dorrara.fx.form.FXEntity;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fxpdoc.operlist.PTable;
import ru.dorrara.fxpdoc.operlist.PTrn;

public class TestEntity {

    public static void main(String[] args) {

        PTable p = new PTrn();
        p.setCTRNIDOPEN("XXI");

        IFXEntity<PTable> e = new FXEntity(p);
        e.setValue("ITRNTYPE", 1);
        e.setValue("CTRNIDOPEN", "PSH");

        System.out.println(String.format("\u001B[31mdiff=%s", e.commit()));
        System.out.println(String.format("\u001B[31mid=%s", p.getCTRNIDOPEN()));
    }

}
