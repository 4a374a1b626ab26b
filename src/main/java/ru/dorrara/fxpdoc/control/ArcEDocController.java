/*
 * Shows archived document rows for the current row of a master table. initialize translates the
 * column headers. init runs afterwards: it creates the detail data set, binds it to ARC_EDOC and
 * links it to the master by two transaction keys. Automatic requery stays off until setAutoRequery
 * turns it on, and that call needs init to have run first.
 */
package ru.dorrara.fxpdoc.control;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;

import ru.dorrara.dataset.DataLinkBuilder;
import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.operlist.PTable;

public class ArcEDocController implements Initializable
{

    @FXML
    private JInvTable<PArcEDocTrn> ARC_EDOC;

    private DSFXAdapter<PTable> dsfxTrn;
    private IDataSetLink<PTable> linkTrn;

    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
	for (TableColumn<?, ?> t : ARC_EDOC.getColumns())
	{
	    String hdr = t.getText();
	    // The header text serves as the key. The FXML bundle is tried first, then the class
	    // bundle, and a key missing from both throws MissingResourceException.
	    if (resources.containsKey(hdr))
	    {
		t.setText(resources.getString(hdr));
	    }
	    else
	    {
		t.setText(RESOURCE.getString(hdr));
	    }
	}
    }

    @SuppressWarnings(value =
    {
	"unchecked"
    })
    public void init(DSFXAdapter<PTable> dsfx) throws Exception
    {
	dsfxTrn = dsfx;

	SQLDataSet<PArcEDocTrn> ds = new SQLDataSet<PArcEDocTrn>(dsfxTrn.getTaskContext(), PArcEDocTrn.class);
	DSFXAdapter.bind(ds, ARC_EDOC);

	linkTrn = new DataLinkBuilder<PTable, PArcEDocTrn>()
		.source(dsfxTrn.getDataSet())
		.joinColumn((p) -> p.getITRNNUM().toString(), "I_TRNNUM")
		.joinColumn((p) -> p.getITRNANUM().toString(), "I_TRNANUM")
		.destination(ds)
		.autoRequery(false)
		.build();
    }

    public void setAutoRequery(boolean auto)
    {
	linkTrn.setAutoRequery(auto);
	// Turning requery on also queries immediately, so the table is refreshed for the current
	// master row at once.
	if (auto)
	{
	    ARC_EDOC.executeQuery();
	}
    }

    private static final ResourceBundle RESOURCE = AbstractBaseController.getResourceBundle(ArcEDocController.class);

}
