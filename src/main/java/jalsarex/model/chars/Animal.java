/*
 * A living creature, with the tactics that write its combat text.
 */
package jalsarex.model.chars;

public class Animal extends Actor {

	public TacticsIf getTactics()
	{	return tacticsM;
		}

	private static final long serialVersionUID = 2012112701L;
	
	private final TacticsIf tacticsM = new Tactics();
	}
