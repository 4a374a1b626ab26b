/*
 * Maps V_UF_XMAIL onto the inherited mail-row columns without adding any of its own.
 */
package ru.dorrara.fxpdoc.uf;

import javax.persistence.Table;

/**
 * Маппер V_UF_XMAIL
 */
@Table(name = "V_UF_XMAIL")
public class PVUfXMail extends PUfMailRow{

    private static final long serialVersionUID = 1L;



}
