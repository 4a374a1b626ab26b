/*
 * PBnk subclass that adds nothing but a @Table annotation naming XBNK.
 */
package ru.dorrara.fxpdoc.settleca;

import javax.persistence.Table;

/**
 * Entity XBNK
 */
@Table(name = "XBNK")
public class PXBnk extends PBnk {
  private static final long serialVersionUID = 1L;
}
