/*
 * Debug output for chosen objects. An object registered with add() prints its debug lines until
 * it is removed; debugAlways() prints regardless. Each line goes to System.err, labelled with the
 * object's debugId() for a game object, else its simple class name.
 */
package jalsarex;

import jalsarex.model.GameBase;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class Debug {

	public static void add(Object obj)
	{	onM.add(obj);
		}

	public static void remove(Object obj)
	{	onM.remove(obj);
		}

	public static boolean isOnFor(Object obj)
	{	return onM.contains(obj);
		}

	public static void debug(Object obj, String text)
	{	if( isOnFor(obj) )
			debugAlways(obj, text);
		}

	public static void debug(Object obj, Throwable thrown)
	{	debug(obj, String.valueOf(thrown));
		}

	public static void debugAlways(Object obj, String text)
	{	final String label = obj instanceof GameBase ? ((GameBase) obj).debugId() : obj.getClass().getSimpleName();
		System.err.println(label+": "+text);
		}

	/** Objects whose debug output is on, by identity. */
	private static final Set<Object> onM = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	}
