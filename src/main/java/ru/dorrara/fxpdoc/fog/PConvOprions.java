package ru.dorrara.fxpdoc.fog;

import javax.persistence.Column;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

/**
 *
 * Класс для хранения переменных конвертации документов
 */
public class PConvOprions {

	/**
	 * Holds the BNKSEEK path as a preference read by database name; the getter's annotations carry
	 * the mapping, so renaming the getter changes what the framework binds.
	 */
	private String						BNKSEEK_DBF_PATH;							// Путь к БД БИК ЕПС (BNKSEEK)


    /**
     * Путь к БД БИК ЕПС (BNKSEEK)
     * @return Путь к БД БИК ЕПС (BNKSEEK)
     */
    @Preference(dbName = "BNKSEEK_DBF_PATH", type = PreferenceType.STANDARD)
    @Column(name = "BNKSEEK_DBF_PATH")
    public String getBNKSEEK_DBF_PATH() {
        return this.BNKSEEK_DBF_PATH;
    }

    /**
     * Путь к БД БИК ЕПС (BNKSEEK)
     * @param BNKSEEK_DBF_PATH Путь к БД БИК ЕПС (BNKSEEK)
     */
    public void setBNKSEEK_DBF_PATH(String BNKSEEK_DBF_PATH) {
        this.BNKSEEK_DBF_PATH = BNKSEEK_DBF_PATH;
    }

}
