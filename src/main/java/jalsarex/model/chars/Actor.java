/*
 * A character: a container of what it carries, alive or dead.
 */
package jalsarex.model.chars;

import jalsarex.model.items.Container;

public class Actor extends Container {

	public boolean isDead()
	{	return deadM;
		}

	public void setDead(boolean dead)
	{	deadM = dead;
		}

	private static final long serialVersionUID = 2012112701L;
	
	private boolean deadM;
	}
