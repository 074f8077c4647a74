/*
 * A region made of sub-areas and locations, both filled by the caller.
 */
package jalsarex.model.loc;

import jalsarex.model.GameBase;

import java.util.ArrayList;
import java.util.List;

public class Area extends GameBase {

	public List<Area> getAreas()
	{	return areasM;
		}

	public List<Location> getLocations()
	{	return locationsM;
		}

	private static final long serialVersionUID = 2012112701L;
	
	private final List<Area> areasM = new ArrayList<Area>();
	private final List<Location> locationsM = new ArrayList<Location>();
	}
