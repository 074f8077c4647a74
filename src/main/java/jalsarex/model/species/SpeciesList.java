/*
 * The known species, by name.
 */
package jalsarex.model.species;

import java.util.HashMap;
import java.util.Map;

public class SpeciesList {

	public static void add(SpeciesRef species)
	{	speciesC.put(species.getName(), species);
		}

	/** Find a species by name.
	  * @return the species, null if unknown
	  */
	
	public static SpeciesRef lookup(String name)
	{	return speciesC.get(name);
		}

	private static final Map<String, SpeciesRef> speciesC = new HashMap<String, SpeciesRef>();
	}
