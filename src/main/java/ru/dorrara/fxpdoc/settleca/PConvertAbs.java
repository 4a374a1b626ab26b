/*
 * Carries the parameters for taking in files from the Abs side: the recipient correspondent
 * account and currency, a pre-processing flag, a file path, two Y/N switches and the list of
 * files. Account and currency are marked as preferences whose values are bound to the named
 * macros, while the other fields are plain columns. The switches are stored as strings and read
 * through the is_ helpers.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

@Entity
public class PConvertAbs implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Корреспондентский получателя счет
     */
    private String CorAcc;

    /**
     * Валюта корреспондентского получателя счет
     */
    private String CorCur;

    /**
     * Признак предварительной обработки
     */
    private String PreInProcess;

    /**
     * Путь к файлу, полученному от Абс
     */
    private String FilePath;

    /**
     * Принимать из Абс все файлы "Y" или "N"
     */
    private String AllFiles;

    /**
     * Формировать в Абс подтверждения на все файлы
     */
    private String ConfirmFile;

    /**
     * Файлы
     */
    private List<PConvertAbsFile> FileList;

    /**
     * CorAcc is the identifier and is declared non-null. Its preference value is bound to the
     * ROUTING.Get_IntRKCCorAcc macro.
     */
    @Id
    @Column(name = "CorAcc", nullable = false)
    @Preference(macroGetter = "ROUTING.Get_IntRKCCorAcc", type = PreferenceType.MACRO)
    public String getCorAcc() {
        return CorAcc;
    }

    public void setCorAcc(String CorAcc) {
        this.CorAcc = CorAcc;
    }

    @Column(name = "CorCur")
    @Preference(macroGetter = "UTIL.Get_Base_Cur", type = PreferenceType.MACRO)
    public String getCorCur() {
        return CorCur;
    }

    public void setCorCur(String CorCur) {
        this.CorCur = CorCur;
    }

    @Column(name = "PreInProcess")
    public String getPreInProcess() {
        return PreInProcess;
    }

    public void setPreInProcess(String PreInProcess) {
        this.PreInProcess = PreInProcess;
    }

    @Column(name = "FilePath")
    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String FilePath) {
        this.FilePath = FilePath;
    }

    @Column(name = "AllFiles")
    public String getAllFiles() {
        return AllFiles;
    }

    public void setAllFiles(String AllFiles) {
        this.AllFiles = AllFiles;
    }

    /**
     * True only for exactly "Y"; null, "y" and "N" all give false.
     */
    @Transient
    public boolean is_AllFiles () {
        return "Y".equals(getAllFiles());
    }

    @Column(name = "ConfirmFile")
    public String getConfirmFile() {
        return ConfirmFile;
    }

    public void setConfirmFile(String ConfirmFile) {
        this.ConfirmFile = ConfirmFile;
    }

    /**
     * Same rule as is_AllFiles: only the exact string "Y" counts as set.
     */
    @Transient
    public boolean is_ConfirmFile () {
        return "Y".equals(getConfirmFile());
    }

    /**
     * Returns the stored list itself, not a copy. It stays null until setFileList is called.
     */
    @OneToMany
    @Column(name = "FileList")
    public List<PConvertAbsFile> getFileList() {
        return FileList;
    }

    public void setFileList(List<PConvertAbsFile> FileList) {
        this.FileList = FileList;
    }

}
