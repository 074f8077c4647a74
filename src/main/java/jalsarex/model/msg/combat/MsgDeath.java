/*
 * Wraps an animal's death, with the item that caused it, as an informational message. When neither
 * a text generator nor a non-empty pattern is set, the deceased's tactics object writes the death
 * text in place of the inherited formatting.
 */
package jalsarex.model.msg.combat;

import jalsarex.Debug;
import jalsarex.model.chars.Actor;
import jalsarex.model.chars.Animal;
import jalsarex.model.chars.TacticsIf;
import jalsarex.model.items.Item;
import jalsarex.model.msg.Msg;
import jalsarex.model.msg.MsgActorItemIf;
import jalsarex.model.msg.MsgType;
import jalsarex.text.TextGenIf;
import jalsarex.text.util.TextBuilder;

public class MsgDeath extends Msg implements MsgActorItemIf {

	public MsgDeath(Animal deceased, Item cause)
	{	super(MsgType.INFO);
		deceasedM = deceased;
		causeM = cause;
		}

	/** Replace default implementation (uses format pattern)
	 *  when there is no text generator or pattern.
	 */
	
	@Override
	public void format(TextBuilder tb) {
		if( Debug.isOnFor(this) )
		   Debug.debug(this, "format(tb)");
		final TextGenIf textGen = getTextGen();
		final String pattern = getPattern();
		
		// A generator alone is enough to use the inherited formatting, while an empty pattern
		// counts the same as none.
		if( textGen != null ||
		    (pattern != null && !pattern.isEmpty()))
		super.format(tb);
			else
		{	final TacticsIf tact = deceasedM.getTactics();
		    tact.getCombatText().death(deceasedM, tb);
		    }
		}
	
	/** Arguments: 0=deceased, 1=cause.
	 */
	
	@Override
	public Object[] args()
	{	final Object[] args = { deceasedM, causeM };
		return args;
		}

	/* (non-Javadoc)
	 * @see jalsarex.model.msg.MsgActorIf#getActor()
	 */
	
	@Override
	public Actor getActor() {
		return deceasedM;
		}

	/* (non-Javadoc)
	 * @see jalsarex.model.msg.MsgItemIf#getItem()
	 */
	
	@Override
	public Item getItem() {
		return causeM;
		}

	private final Animal deceasedM;
	private final Item causeM;

	}
