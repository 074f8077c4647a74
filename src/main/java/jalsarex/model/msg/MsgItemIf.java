/*
 * A message about an item.
 */
package jalsarex.model.msg;

import jalsarex.model.items.Item;

public interface MsgItemIf {

	Item getItem();
	}
