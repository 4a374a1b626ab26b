package ru.dorrara.fxpdoc.settleca;

import java.io.File;
import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;

/**
 * One ABS file picked for loading: a row of the {@code RG_FILES} table and of
 * {@link PConvertAbs#getFileList()}.
 */
public class PConvertAbsFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private File file;

    public PConvertAbsFile() {
    }

    public PConvertAbsFile(File file) {
        this.file = file;
    }

    /**
     * The file itself is the row key.
     */
    @Id
    @Column(name = "FILE")
    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public String toString() {
        // A row with no file yet prints as an empty string, never as null.
        return file == null ? "" : file.getAbsolutePath();
    }
}
