/*
 * A quest has started.
 */
package jalsarex.model.msg;

import jalsarex.model.chars.Person;
import jalsarex.model.quest.Quest;

public class MsgQuestStart extends Msg {

	public MsgQuestStart(Person player, Quest quest)
	{	super(MsgType.INFO, player, quest);
		// {0} and {1} take the nouns of the player and the quest, in the order passed to super.
		setPattern("{0} starts the quest {1}.");
		}
	}
