package ru.dorrara.fxpdoc.fog;

import java.net.URL;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Контейнер для списка УЭРов, читаемого из XML документа (корневой тэг "Table", строки "Row").
 */
@XmlRootElement(name = "Table")
public class PUerList
{
	/**
	 * Stays null until the setter runs, for example when the XML has no "Row" elements.
	 */
	private List<PUer> list;

	@XmlElement(name = "Row")
	public List<PUer> getList()
	{
		return list;
	}

	public void setList(List<PUer> list)
	{
		this.list = list;
	}

	/**
	 * Читает список УЭРов из XML документа по указанному URL.
	 *
	 * @param url - URL c XML
	 *
	 * @return - список УЭРов, либо null при ошибке разбора
	 */
	public static List<PUer> getList(URL url)
	{
		try
		{
			JAXBContext ctx = JAXBContext.newInstance(PUerList.class);
			Unmarshaller um = ctx.createUnmarshaller();
			// The cast holds because the context is built only for PUerList, whose root element is
			// "Table".
			PUerList lwr = (PUerList) um.unmarshal(url);

			return lwr.getList();

		}
		catch (JAXBException ex)
		{
			ex.printStackTrace();
		}
		// Reached only after a JAXBException, so callers must handle null.
		return null;
	}
}
