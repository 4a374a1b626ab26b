/*
 * Binds a named native query that lists the accounts linked to one document from trc_payacc. It
 * returns account, currency, subdivision and an account name built by acc_info.Get_AccName,
 * filtered by the Num and ANum parameters.
 */
package ru.dorrara.fxpdoc.document;

import javax.persistence.MappedSuperclass;
import javax.persistence.NamedNativeQuery;

import ru.dorrara.fxpdoc.card.PPayAcc;

//Счета, связанные с документом
@MappedSuperclass
@NamedNativeQuery(
		name = "ru.dorrara.fxpdoc.card.PPayAcc",
		query = "" +
			"select " +
				 "CACC, CCUR, IDSMR, CAST (acc_info.Get_AccName (CACC, CCUR, IDSMR) AS VARCHAR2 (~2000~)) as caccname " +
			 "from " +
				 "trc_payacc a " +
			 "where " +
				"iNum = :Num and iANum = :ANum"
	)
public class PPayAccByDoc extends PPayAcc
{
	private static final long serialVersionUID = 1L;
}
