/*
 * The world that game objects belong to: game time, the player, the global settings, the
 * player's message list and the table of objects by id.
 */
package jalsarex.model;

import jalsarex.model.chars.Person;
import jalsarex.model.msg.MsgList;
import jalsarex.model.time.DateTime;

import java.util.HashMap;
import java.util.Map;

public class GameSpace {

	public DateTime getDateTime()
	{	return dateTimeM;
		}

	public Person getPlayer()
	{	return playerM;
		}

	public void setPlayer(Person player)
	{	playerM = player;
		}

	public Glob getGlob()
	{	return globM;
		}

	public MsgList getMsgList()
	{	return msgListM;
		}

	/** Find an object by id.
	  * @return the object, null if none has the id
	  */
	
	public GameBase lookupId(String id)
	{	return idsM.get(id);
		}

	private final DateTime dateTimeM = new DateTime();
	private final Glob globM = new Glob();
	private final MsgList msgListM = new MsgList();
	private Person playerM;
	/** Filled by GameBase.setId. */
	final Map<String, GameBase> idsM = new HashMap<String, GameBase>();
	}
