/*
 * A place: a container that actors and items lie in.
 */
package jalsarex.model.loc;

import jalsarex.model.items.Container;

public class Location extends Container {

	private static final long serialVersionUID = 2012112701L;
	}
