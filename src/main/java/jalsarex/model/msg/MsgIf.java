/*
 * A message to the player.
 */
package jalsarex.model.msg;

import jalsarex.text.util.TextBuilder;

public interface MsgIf {

	/** Write the text of the message.
	  */
	
	void format(TextBuilder tb);
	}
