/*
 * A part of a quest has started.
 */
package jalsarex.model.msg;

import jalsarex.model.chars.Person;
import jalsarex.model.quest.QuestPart;

public class MsgSubQuestStart extends Msg {

	public MsgSubQuestStart(Person player, QuestPart part)
	{	super(MsgType.INFO, player, part);
		setPattern("{0} begins the task {1}.");
		}
	}
