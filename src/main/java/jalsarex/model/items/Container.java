/*
 * An item that holds other items.
 */
package jalsarex.model.items;

import java.util.ArrayList;
import java.util.List;

public class Container extends Item {

	/** Move an item here, out of the container it was in.
	  */
	
	public void add(Item item)
	{	if( item.containerM != null )
			item.containerM.itemsM.remove(item);
		itemsM.add(item);
		item.containerM = this;
		}

	/** Is the item directly inside this container?
	  */
	
	public boolean has(Item item)
	{	return itemsM.contains(item);
		}

	public List<Item> itemsOfType(Class<?> type)
	{	final List<Item> items = new ArrayList<Item>();
		for( final Item item : itemsM )
		{	if( type.isInstance(item) )
				items.add(item);
			}
		return items;
		}

	private static final long serialVersionUID = 2012112701L;
	
	private final List<Item> itemsM = new ArrayList<Item>();
	}
