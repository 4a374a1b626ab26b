/*
 * Holds option values and lazily built lookup data for the forms of this package, on top of
 * PriviledgeBundle. The two UER lists are each read once from an XML resource beside the class.
 * The four string converters are each filled once from a data set that the first calling
 * controller populates. After the first build, every getter returns the cached object, so the
 * lists and converters reflect the data as it was at that moment.
 */
package ru.dorrara.fxpdoc.fog;

import java.util.List;

import javax.persistence.Column;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;
import ru.dorrara.bicomp.pref.PriviledgeBundle;
import ru.dorrara.bicomp.stringconverter.DataSetStringConverter;
import ru.dorrara.bicomp.stringconverter.ListStringConverter;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.fx.form.AbstractBaseController;

public class POptions extends PriviledgeBundle {

	private String LoadInfo;
	private List<PUer> pUerList;
	private List<PUer> pUerKoList;

    private ListStringConverter<PFog_Sign, String> fogSingConverter;
	private ListStringConverter<PFoa, String> foaConverter;
	private ListStringConverter<PRgn, Long> rgnConverter;
	private ListStringConverter<PStl, Long> stlConverter;

    public enum Parameters {OPTIONS}

	@Preference(dbName="CONV.INFO", type=PreferenceType.UNIVERSAL)
	@Column(name="LoadInfo")
	public String getLoadInfo() {
		return LoadInfo;
	}

	public void setLoadInfo(String LoadInfo) {
		this.LoadInfo = LoadInfo;
	}

	@Override
	public int[] getActionList() {
		// Fixed action codes; getRoleList returns an empty array.
		return new int[]{538, 539, 540};
	}

	@Override
	public String[] getRoleList() {
		return new String[0];
	}

	public List<PUer> getPUerList() {
		// The path is resolved relative to the runtime class's package, so the XML must sit in a
		// res folder next to it. The list is loaded only while the field is still null.
		if (pUerList == null)
			pUerList = PUerList.getList(getClass().getResource("res/uer.xml"));
		return pUerList;
	}

	public List<PUer> getPUerKoList() {
		if (pUerKoList == null)
			pUerKoList = PUerList.getList(getClass().getResource("res/uerko.xml"));
		return pUerKoList;
	}

    public ListStringConverter<PFog_Sign, String> getFogSingConverter(AbstractBaseController<?> ctrl) throws DataSetException {
        // ctrl is used only on the first call; later calls return the converter built then,
        // whatever controller they pass.
        if(fogSingConverter == null) {
        	// Only rows with a non-null CSIGN are loaded, and CSIGN serves as both the value and
        	// the displayed text.
        	fogSingConverter = new DataSetStringConverter<>(ctrl.populateDataSet(PFog_Sign.class, null, "CSIGN IS NOT NULL", "CSIGN", 2), PFog_Sign::getCSIGN, PFog_Sign::getCSIGN);
        }
        return fogSingConverter;
    }

    public ListStringConverter<PFoa, String> getFoaConverter(AbstractBaseController<?> ctrl) throws DataSetException {
        if(foaConverter == null) {
            foaConverter = new DataSetStringConverter<>(ctrl.populateDataSet(PFoa.class, null, null, "CFOAID", 2), PFoa::getCFOAID, PFoa::getCFOANAME);
        }
        return foaConverter;
    }

    public ListStringConverter<PRgn, Long> getRgnConverter(AbstractBaseController<?> ctrl) throws DataSetException {
        if(rgnConverter == null) {
            rgnConverter = new DataSetStringConverter<>(ctrl.populateDataSet(PRgn.class, null, null, "IRGNID", 2), PRgn::getIRGNID, PRgn::getCRGNNAME);
        }
        return rgnConverter;
    }

    public ListStringConverter<PStl, Long> getStlConverter(AbstractBaseController<?> ctrl) throws DataSetException {
        if(stlConverter == null) {
            stlConverter = new DataSetStringConverter<>(ctrl.populateDataSet(PStl.class, null, null, "CSTLSHORT_NAME", 2), PStl::getISTLID, PStl::getCSTLSHORT_NAME);
        }
        return stlConverter;
    }

}
