/*
 * A thing in the game world, with a name and the container it lies in.
 */
package jalsarex.model.items;

import jalsarex.model.GameBase;
import jalsarex.model.loc.Location;

public class Item extends GameBase {

	@Override
	public String getName()
	{	return nameM;
		}

	public void setName(String name)
	{	nameM = name;
		}

	/** The nearest location among the containers around this item.
	  * @return the location, null if none
	  */
	
	public Location getLocation()
	{	Item around = containerM;
		while( around != null && !(around instanceof Location) )
			around = around.containerM;
		return (Location) around;
		}

	private static final long serialVersionUID = 2012112701L;
	
	private String nameM;
	/** Set by Container.add. */
	Container containerM;
	}
