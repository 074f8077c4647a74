/*
 * A message about an actor and an item.
 */
package jalsarex.model.msg;

public interface MsgActorItemIf extends MsgActorIf, MsgItemIf {
	}
