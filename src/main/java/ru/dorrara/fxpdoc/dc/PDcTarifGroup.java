package ru.dorrara.fxpdoc.dc;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import ru.dorrara.bicomp.stringconverter.ListStringConverter;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.fx.form.AbstractBaseController;

/**
 * A tariff group of the deposit statements ({@code IDTARGROUP} of the statement rows): its id and
 * name. Also the list of values of the {@code IDTARGROUP} columns.
 */
@Entity(name = "ru.dorrara.fxpdoc.dc.PDcTarifGroup")
@Table(name = "DC_TARIF_GROUP")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.dc.PDcTarifGroup", query = "SELECT ID, CNAME FROM DC_TARIF_GROUP ORDER BY ID")
public class PDcTarifGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is the key and the value the converter maps; CNAME is the text shown for it.
     */
    @Getter(onMethod = @__({@Id, @Column(name = "ID", nullable = false, length = 38)}))
    @Setter private Long ID;

    @Getter(onMethod = @__(@Column(name = "CNAME", length = 250)))
    @Setter private String CNAME;

    /** The groups read in the form's session, id to name, in the order of their ids. */
    public static ListStringConverter<PDcTarifGroup, Long> createListStringConverter(AbstractBaseController<?> ctrl) throws DataSetException {
        // Reads every group again on each call, ordered by ID; each row gives its ID as the value
        // and its CNAME as the text.
        return new ListStringConverter<>(ctrl.populateDataSet(PDcTarifGroup.class, null, null, "ID", 2).getRows(), PDcTarifGroup::getID, PDcTarifGroup::getCNAME);
    }
}
