/*
 * Holds per-card options that are loaded and saved as preferences, with CARD_NUM as the key
 * substituted into each preference's database name. SHOW_OTHERS is the value the options dialog's
 * radio group edits. DANALYZE is produced by a database macro rather than read from stored text.
 */
package ru.dorrara.fxpdoc.card;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

@Entity(name = "ru.dorrara.fxpdoc.card.POptions")
public class POptions implements Serializable {

    private Long CARD_NUM;
    private String SHOW_OTHERS;
    private LocalDate DANALYZE;

    @Id
    @Column(name = "CARD_NUM", length = 1, nullable = false)
    public Long getCARD_NUM() {
        return CARD_NUM;
    }

    public void setCARD_NUM(Long CARD_NUM) {
        this.CARD_NUM = CARD_NUM;
    }

    @Preference(dbName = "CARD%CARD_NUM%.SHOW_OTHERS", defaultValue = "OFF")  // Дополнительный параметр CARD_NUM в СУБД служит только для того, чтобы отличить свойства для одной картотеки от свойств 
                                                                               // для остальных - записи получаются разными 
                                                                               // Для картотеки #1 - CARD1.SHOW_OTHERS (для #2 - CARD2.SHOW_OTHERS и т.д.)
    @Column(name = "SHOW_OTHERS", length = 3, nullable = false)
    public String getSHOW_OTHERS() {
        return SHOW_OTHERS;
    }

    /**
     * Any string is stored without validation, although the column allows only three characters.
     */
    public void setSHOW_OTHERS(String val) {
	
	SHOW_OTHERS = val;
    }

    /**
     * The macro evaluates to today's date formatted as DD.MM.YYYY text, which becomes the DANALYZE
     * value.
     */
    @Preference(type = PreferenceType.MACRO, macroGetter = "TO_CHAR (UTIL.Current_Date, 'DD.MM.YYYY')")
    @Column(name = "DANALYZE", nullable = false)
    public LocalDate getDANALYZE() {
        return DANALYZE;
    }

    public void setDANALYZE(LocalDate val) {
        DANALYZE = val;
    }

}
