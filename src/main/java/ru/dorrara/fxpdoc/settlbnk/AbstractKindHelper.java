/*
 * Provides a list-of-values whose items are the keys of the AbstractKind bundle converter, and the
 * same converter renders each key as its display text.
 */
package ru.dorrara.fxpdoc.settlbnk;

import java.util.ArrayList;

import ru.dorrara.bicomp.lov.SimpleListLov;
import ru.dorrara.bicomp.stringconverter.BundleStringConverter;

public class AbstractKindHelper
{
  public static class Lov extends SimpleListLov<String>
  {
    public Lov()
    {
      StringConverter sc = new StringConverter();
      
      setItems(new ArrayList<String>(sc.keySet()));
      setConverter(sc);
    }
  }
  
  public static class StringConverter extends BundleStringConverter
  {
    public StringConverter()
    {
      super(StringConverter.class, "AbstractKind");
    }
  }
}
