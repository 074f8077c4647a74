/*
 * A person's body, of a species.
 */
package jalsarex.model.chars;

import jalsarex.model.species.SpeciesRef;

public class Body {

	public SpeciesRef getSpecies()
	{	return speciesM;
		}

	public void setSpecies(SpeciesRef species)
	{	speciesM = species;
		}

	private SpeciesRef speciesM;
	}
