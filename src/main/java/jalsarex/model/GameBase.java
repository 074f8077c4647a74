/*
 * Base of every game object: the space it belongs to and its id. setId enters the object into
 * the space's id table, so lookupId, expressions' [id] roots and quest change lists find it.
 */
package jalsarex.model;

import java.io.Serializable;

public class GameBase implements Serializable {

	public GameSpace getSpace()
	{	return spaceM;
		}

	public void setSpace(GameSpace space)
	{	spaceM = space;
		}

	public String getId()
	{	return idM;
		}

	/** Set the id and enter this object into its space's id table.
	  */
	
	public void setId(String id)
	{	idM = id;
		spaceM.idsM.put(id, this);
		}

	public GameBase lookupId(String id)
	{	return spaceM.lookupId(id);
		}

	/** Label for debug output and warnings: class and id.
	  */
	
	public String debugId()
	{	return getClass().getSimpleName()+' '+idM;
		}

	public String getName()
	{	return idM;
		}

	private static final long serialVersionUID = 2012112701L;
	
	private GameSpace spaceM;
	private String idM;
	}
