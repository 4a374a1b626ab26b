/*
 * Entity bound to a named native query that reads operations of one type, given by the top
 * parameter, ordered by id. All its mapped properties are inherited.
 */
package ru.dorrara.fxpdoc.lov;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.NamedNativeQuery;

/**
 * Поп-компонент для отображения данных справочника операций
 */
@Entity(name="ru.dorrara.fxpdoc.lov.PSop")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.lov.PSop",
  query = "select isopid, csopname, isoptop from sop where isoptop = :top order by isopid")
public class PSop extends ru.dorrara.bicomp.pojo.PSop implements Serializable {
	private static final long serialVersionUID = 1L;
}
