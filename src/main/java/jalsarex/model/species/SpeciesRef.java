/*
 * A species, known by its name.
 */
package jalsarex.model.species;

public class SpeciesRef {

	public SpeciesRef(String name)
	{	nameM = name;
		}

	public String getName()
	{	return nameM;
		}

	public boolean sameSpecies(SpeciesRef other)
	{	return nameM.equals(other.getName());
		}

	private final String nameM;
	}
