/*
 * How an animal fights, and the text of its combat.
 */
package jalsarex.model.chars;

import jalsarex.text.CombatText;

public interface TacticsIf {

	CombatText getCombatText();
	}
