/*
 * A message about an actor.
 */
package jalsarex.model.msg;

import jalsarex.model.chars.Actor;

public interface MsgActorIf {

	Actor getActor();
	}
