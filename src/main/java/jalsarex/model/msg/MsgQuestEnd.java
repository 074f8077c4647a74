/*
 * A quest has ended: completed, failed or over, as its state says.
 */
package jalsarex.model.msg;

import jalsarex.model.chars.Person;
import jalsarex.model.quest.Quest;

public class MsgQuestEnd extends Msg {

	public MsgQuestEnd(Person player, Quest quest)
	{	super(MsgType.INFO, player, quest);
		setPattern(quest.isCompleted() ? "{0} has completed the quest {1}."
			: quest.isFailed() ? "{0} has failed the quest {1}." : "The quest {1} is over.");
		}
	}
