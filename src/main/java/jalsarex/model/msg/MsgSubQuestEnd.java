/*
 * A part of a quest is done or failed.
 */
package jalsarex.model.msg;

import jalsarex.model.chars.Person;
import jalsarex.model.quest.QuestPart;

public class MsgSubQuestEnd extends Msg {

	public MsgSubQuestEnd(Person player, QuestPart part)
	{	super(MsgType.INFO, player, part);
		setPattern(part.isFailed() ? "{0} has failed the task {1}." : "{0} has done the task {1}.");
		}
	}
