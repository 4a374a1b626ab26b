package ru.dorrara.fxjarc.forms.sign_check_dlg;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;

import lombok.Getter;
import lombok.Setter;

/** A signature of a transaction and whether it is still valid. */
public class PSgVSignck implements Serializable {
    private static final long serialVersionUID = 1L;

    @Getter(onMethod = @__(@Column(name = "CUSER"))) @Setter private String CUSER;
    @Getter(onMethod = @__(@Column(name = "DSIGN"))) @Setter private Date DSIGN;
    /**
     * Computed by the query as the bundle's valid or invalid text; it is not stored.
     */
    @Getter(onMethod = @__(@Column(name = "CSTATUS"))) @Setter private String CSTATUS;
}
