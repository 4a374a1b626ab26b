package ru.dorrara.bicomp.lov.ok_sm;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A country of the classifier as the country of a customer's registration (the list of the customer's
 * country code fields).
 */
@Entity(name = "ru.dorrara.bicomp.lov.ok_sm.POkSmCus")
@Table(name = "OK_SM")
public class POkSmCus extends POkSm {

    /**
     * This uses the same table and columns as POkSm; only the entity name differs.
     */
    private static final long serialVersionUID = 1L;
}
