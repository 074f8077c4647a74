/*
 * Something that acts as game time passes.
 */
package jalsarex.model.time;

import jalsarex.model.items.Container;
import jalsarex.model.msg.MsgList;

public interface TimeIf {

	/** Game time has passed.
	  * @param mins minutes passed
	  * @param time the game time now
	  * @param parent the container around the caller, may be null
	  * @param msgs accumulates messages
	  */
	
	void elapse(int mins, long time, Container parent, MsgList msgs);
	}
