/*
 * Writes the sentences of combat.
 */
package jalsarex.text;

import jalsarex.model.chars.Animal;
import jalsarex.text.util.TextBuilder;

public class CombatText {

	/** Write the death of an animal, e.g. "The wolf dies."
	  */
	
	public void death(Animal deceased, TextBuilder tb)
	{	tb.append("The "+deceased.getName()+" dies.");
		}
	}
