/*
 * Settings bean recording which columns of the document list are printed; EditSetPrintController
 * loads and saves it through PreferencesWorker. Each property is a string flag bound to a
 * TRR_COLUMNS preference key and a column of the same name. Every property except VHEADER declares
 * a default of Y. The controller turns off the indeterminate state on its check boxes, so each
 * flag is edited as a two-state value.
 */
package ru.dorrara.fxpdoc.trrlist;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.bicomp.pref.Preference;

@Entity(name = "ru.dorrara.fxpdoc.trrlist.PSetPrint")
public class PSetPrint implements Serializable {
	private static final long serialVersionUID = 24062021120345L;
	
	/**
	 * Every field is null until a setter runs; the getters add no defaults of their own.
	 */
	private String CROWNUM;
	private String CUS_NUM;
	private String DDOC;
	private String DOCNUM;
	private String DREG;
	private String IDOPER;
	private String MSUM;
	private String PAY_ACC;
	private String PAY_BIC;
	private String PAY_INN;
	private String PAY_KPP;
	private String PAY_NAME;
	private String PRIORITY;
	private String PURP;
	private String REC_ACC;
	private String REC_BIC;
	private String REC_INN;
	private String REC_KPP;
	private String REC_NAME;
	private String REESTR;
	private String STATE;
	private String VCOUNT;
	private String VHEADER;

	@Id	@Preference(dbName="TRR_COLUMNS.CROWNUM", defaultValue="Y")
	@Column(name = "CROWNUM")
	public String getCROWNUM () {
		return CROWNUM;
	}

	/**
	 * Setters accept any string, including null, without checking it against the check box values.
	 */
	public void setCROWNUM (String val){
		CROWNUM = val;
	}

	@Preference(dbName="TRR_COLUMNS.CUS_NUM", defaultValue="Y")
	@Column(name = "CUS_NUM")
	public String getCUS_NUM () {
		return CUS_NUM;
	}

	public void setCUS_NUM (String val){
		CUS_NUM = val;
	}

	@Preference(dbName="TRR_COLUMNS.DDOC", defaultValue="Y")
	@Column(name = "DDOC")
	public String getDDOC () {
		return DDOC;
	}

	public void setDDOC (String val){
		DDOC = val;
	}

	@Preference(dbName="TRR_COLUMNS.DOCNUM", defaultValue="Y")
	@Column(name = "DOCNUM")
	public String getDOCNUM () {
		return DOCNUM;
	}

	public void setDOCNUM (String val){
		DOCNUM = val;
	}

	@Preference(dbName="TRR_COLUMNS.DREG", defaultValue="Y")
	@Column(name = "DREG")
	public String getDREG () {
		return DREG;
	}

	public void setDREG (String val){
		DREG = val;
	}

	@Preference(dbName="TRR_COLUMNS.IDOPER", defaultValue="Y")
	@Column(name = "IDOPER")
	public String getIDOPER () {
		return IDOPER;
	}

	public void setIDOPER (String val){
		IDOPER = val;
	}

	@Preference(dbName="TRR_COLUMNS.MSUM", defaultValue="Y")
	@Column(name = "MSUM")
	public String getMSUM () {
		return MSUM;
	}

	public void setMSUM (String val){
		MSUM = val;
	}

	/**
	 * The PAY_ properties and the REC_ properties form two parallel groups with matching suffixes,
	 * each flag under its own preference key.
	 */
	@Preference(dbName="TRR_COLUMNS.PAY_ACC", defaultValue="Y")
	@Column(name = "PAY_ACC")
	public String getPAY_ACC () {
		return PAY_ACC;
	}

	public void setPAY_ACC (String val){
		PAY_ACC = val;
	}

	@Preference(dbName="TRR_COLUMNS.PAY_BIC", defaultValue="Y")
	@Column(name = "PAY_BIC")
	public String getPAY_BIC () {
		return PAY_BIC;
	}

	public void setPAY_BIC (String val){
		PAY_BIC = val;
	}

	@Preference(dbName="TRR_COLUMNS.PAY_INN", defaultValue="Y")
	@Column(name = "PAY_INN")
	public String getPAY_INN () {
		return PAY_INN;
	}

	public void setPAY_INN (String val){
		PAY_INN = val;
	}

	@Preference(dbName="TRR_COLUMNS.PAY_KPP", defaultValue="Y")
	@Column(name = "PAY_KPP")
	public String getPAY_KPP () {
		return PAY_KPP;
	}

	public void setPAY_KPP (String val){
		PAY_KPP = val;
	}

	@Preference(dbName="TRR_COLUMNS.PAY_NAME", defaultValue="Y")
	@Column(name = "PAY_NAME")
	public String getPAY_NAME () {
		return PAY_NAME;
	}

	public void setPAY_NAME (String val){
		PAY_NAME = val;
	}

	@Preference(dbName="TRR_COLUMNS.PRIORITY", defaultValue="Y")
	@Column(name = "PRIORITY")
	public String getPRIORITY () {
		return PRIORITY;
	}

	public void setPRIORITY (String val){
		PRIORITY = val;
	}

	@Preference(dbName="TRR_COLUMNS.PURP", defaultValue="Y")
	@Column(name = "PURP")
	public String getPURP () {
		return PURP;
	}

	public void setPURP (String val){
		PURP = val;
	}

	/**
	 * The REC_ group mirrors the PAY_ group above, one property per suffix.
	 */
	@Preference(dbName="TRR_COLUMNS.REC_ACC", defaultValue="Y")
	@Column(name = "REC_ACC")
	public String getREC_ACC () {
		return REC_ACC;
	}

	public void setREC_ACC (String val){
		REC_ACC = val;
	}

	@Preference(dbName="TRR_COLUMNS.REC_BIC", defaultValue="Y")
	@Column(name = "REC_BIC")
	public String getREC_BIC () {
		return REC_BIC;
	}

	public void setREC_BIC (String val){
		REC_BIC = val;
	}

	@Preference(dbName="TRR_COLUMNS.REC_INN", defaultValue="Y")
	@Column(name = "REC_INN")
	public String getREC_INN () {
		return REC_INN;
	}

	public void setREC_INN (String val){
		REC_INN = val;
	}

	@Preference(dbName="TRR_COLUMNS.REC_KPP", defaultValue="Y")
	@Column(name = "REC_KPP")
	public String getREC_KPP () {
		return REC_KPP;
	}

	public void setREC_KPP (String val){
		REC_KPP = val;
	}

	@Preference(dbName="TRR_COLUMNS.REC_NAME", defaultValue="Y")
	@Column(name = "REC_NAME")
	public String getREC_NAME () {
		return REC_NAME;
	}

	public void setREC_NAME (String val){
		REC_NAME = val;
	}

	/**
	 * REESTR, STATE and VCOUNT follow the same pattern, with a default of Y.
	 */
	@Preference(dbName="TRR_COLUMNS.REESTR", defaultValue="Y")
	@Column(name = "REESTR")
	public String getREESTR () {
		return REESTR;
	}

	public void setREESTR (String val){
		REESTR = val;
	}

	@Preference(dbName="TRR_COLUMNS.STATE", defaultValue="Y")
	@Column(name = "STATE")
	public String getSTATE () {
		return STATE;
	}

	public void setSTATE (String val){
		STATE = val;
	}

	@Preference(dbName="TRR_COLUMNS.VCOUNT", defaultValue="Y")
	@Column(name = "VCOUNT")
	public String getVCOUNT () {
		return VCOUNT;
	}

	public void setVCOUNT (String val){
		VCOUNT = val;
	}

	/**
	 * VHEADER declares no defaultValue, unlike every other property here, so it gets no Y default
	 * when nothing is stored.
	 */
	@Preference(dbName="TRR_COLUMNS.VHEADER")
	@Column(name = "VHEADER")
	public String getVHEADER() {
		return VHEADER;
	}

	public void setVHEADER(String val){
		VHEADER = val;
	}

}
