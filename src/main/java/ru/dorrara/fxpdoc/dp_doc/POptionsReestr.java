/*
 * Holds one option, the file folder, read through the DP_DOC.LOAD_REESTR.FILE_FOLDER preference
 * key. Unlike the other options here, this key declares no default value and no case sensitivity.
 */
package ru.dorrara.fxpdoc.dp_doc;

import javax.persistence.Column;

import ru.dorrara.bicomp.pref.Preference;

/**
 * ActionParamPanel дополнитльные параметры процедуры
 */
public class POptionsReestr {

    private String FileFolder;

    @Preference(dbName = "DP_DOC.LOAD_REESTR.FILE_FOLDER")
    @Column(name = "FILE_FOLDER")
    public String getFileFolder() {
        return FileFolder;
    }

    public void setFileFolder(String FileFolder) {
        this.FileFolder = FileFolder;
    }

}
