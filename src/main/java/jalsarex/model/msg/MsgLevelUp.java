/*
 * A person has reached a new level.
 */
package jalsarex.model.msg;

import jalsarex.model.chars.Person;

public class MsgLevelUp extends Msg {

	public MsgLevelUp(Person person)
	{	super(MsgType.INFO, person);
		setPattern("{0} has reached level "+person.getLevel()+".");
		}
	}
