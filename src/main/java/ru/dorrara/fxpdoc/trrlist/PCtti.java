/*
 * Named JPA entity over PCttInfo, used as the data object of EditCttiController.
 */
package ru.dorrara.fxpdoc.trrlist;

import javax.persistence.Entity;

import ru.dorrara.bicomp.pojo.ts.PCttInfo;

@Entity(name = "ru.dorrara.fxpdoc.trrlist.PCtti")
public class PCtti extends PCttInfo {
	private static final long serialVersionUID = 20062018L;
}
