/*
 * A list of messages, such as the player's.
 */
package jalsarex.model.msg;

import java.util.ArrayList;

public class MsgList extends ArrayList<MsgIf> {

	/** Append a message when there is a list.
	  */
	
	public static void addMsg(MsgIf msg, MsgList msgs)
	{	if( msgs != null )
			msgs.add(msg);
		}

	private static final long serialVersionUID = 2012112701L;
	}
