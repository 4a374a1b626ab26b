/*
 * Carries the FILE_FOLDER string setting under key SETTLECA.LOAD_REESTR.FILE_FOLDER; unlike the
 * other setting classes it declares no default and extends nothing.
 */
package ru.dorrara.fxpdoc.settleca;

import javax.persistence.Column;

import ru.dorrara.bicomp.pref.Preference;

public class POptionsReestr {

	private String FileFolder;


	@Preference(dbName = "SETTLECA.LOAD_REESTR.FILE_FOLDER")
	@Column(name = "FILE_FOLDER")
	public String getFileFolder() {
		return FileFolder;
	}

	public void setFileFolder(String iFileFolder) {
		FileFolder = iFileFolder;
	}
}
