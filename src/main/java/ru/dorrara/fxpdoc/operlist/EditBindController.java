/*
 * Edits a PBind record in a form. When the form opens without a data object, configureDataObject
 * creates one from the procedure initBind. init sets the title, clears the number lookup when the
 * category changes and loads the TRN_ATTR attribute pane, and afterInit wires the category and
 * number lookups to the entity's name properties. onOK commits the fields and drops attributes
 * left blank.
 */
package ru.dorrara.fxpdoc.operlist;

import java.util.List;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.control.fxattributes.FXAttributePane;
import ru.dorrara.bicomp.lov.PObgObcLov;
import ru.dorrara.bicomp.pojo.PObc;
import ru.dorrara.bicomp.pojo.PObg;
import ru.dorrara.bicomp.table.PTrnAttr;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.utils.S;

/**
 * <p>Форма ввода параметров</p>
 *
 */
public class EditBindController extends JInvFXFormController<PBind> {

    @FXML
    private JInvLongField IOBGCAT;
    @FXML
    private JInvLongField IOBGNUM;
    @FXML
    private FXAttributePane attrPane;

    /**
     * <p>Инициация возвращаемых данных если объект данных <code>null</code></p>
     *
     * <ol><li>Запускаем процедуру initBind</li></ol>
     */
    @Override
    protected PBind configureDataObject() throws Exception {

        // An existing object is edited as is; only a null one triggers initBind, whose result map
        // is read back as the new PBind.
        PBind p = getDataObject();

        if (p == null) { // Добавляем

            ParamMap pm = new ParamMap();

            pm.exec(this, "initBind");

            p = pm.getPojo(PBind.class);

        }

        return p;
    }

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));

        // При смене категории сбрасываем номер
        getValidMan().bindControls2Calculator((v, c) -> ((PObgObcLov) IOBGNUM.getLOV()).setValue(null)
                , IOBGCAT);
        attrPane.initProperty("TRN_ATTR");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void afterInit() {
        // Настройка "Имя" на объекте данных
        JInvEntityLov<?, ?> lovObc = (JInvEntityLov<?, ?>) IOBGCAT.getLOV();
        // Picking a category copies its COBCNAME into the entity's COBCNAME property.
        lovObc.bindProperty(getFXEntity().getProperty("COBCNAME"), obj -> ((PObc) obj).getCOBCNAME());

        // Настройка "Имя" на объекте данных
        PObgObcLov lovObg = (PObgObcLov) IOBGNUM.getLOV();
        // Numbers are limited to the chosen category: p1 is read from the current IOBGCAT value
        // each time the lookup queries.
        lovObg.setWherePredicat("IOBGCAT = :p1");
        lovObg.setParameters(p -> Controls.getValue(IOBGCAT));
        lovObg.bindProperty(getFXEntity().getProperty("COBGNAME"), obj -> ((PObg) obj).getCOBGNAME());
    }

    @Override
    protected boolean onOK() {
        // Commit first so the data object holds the edited values, then drop attributes whose
        // CVALUE is null or empty; a null list is left alone, and returning true closes the form.
        getFXEntity().commit();
        List<PTrnAttr> ta = getDataObject().getTrnAttr();
        if (ta != null) {
            ta.removeIf(p -> S.isNullOrEmpty(p.getCVALUE()));
        }
        return true;
    }
}
