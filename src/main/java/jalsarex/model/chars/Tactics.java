/*
 * The tactics every animal has by default.
 */
package jalsarex.model.chars;

import jalsarex.text.CombatText;

public class Tactics implements TacticsIf {

	@Override
	public CombatText getCombatText()
	{	return combatTextM;
		}

	private final CombatText combatTextM = new CombatText();
	}
