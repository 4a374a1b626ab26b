/*
 * Read-only converter that turns a UER value into either its full or its short name, chosen once
 * in the constructor.
 */
package ru.dorrara.fxpdoc.fog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.dorrara.bicomp.stringconverter.ReadOnlyStringConverter;

public class PUerConverter extends ReadOnlyStringConverter<String> {
	
	final Map<String, String> map;
	
	public PUerConverter(List<PUer> LUer, boolean useshort) {
		// The LinkedHashMap keeps list order for keySet; a repeated UER keeps its first position
		// but takes the last name.
		map = new LinkedHashMap<>(LUer.size());
		
		
		if (useshort)
			LUer.forEach(p -> map.put(p.getUER(), p.getUERSHORTNAME()));
		else 
			LUer.forEach(p -> map.put(p.getUER(), p.getUERNAME()));

	}
	
	public Set<String> keySet() {
		return map.keySet();
	}
	
	@Override public String toString(String key) { 
		if (map.containsKey(key)) {
			return map.get(key);
		}
		// An unknown key is echoed with a marker, so "ABC" becomes "ABC-???".
		return key + "-???";
	}
}
