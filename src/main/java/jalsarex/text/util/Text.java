/*
 * Text helpers. A noun is a game object's name, or the string value of anything else.
 */
package jalsarex.text.util;

import jalsarex.util.ReflectUtil;

import java.util.List;
import java.util.stream.Collectors;

public class Text {

	/** The nouns of the objects, joined with ", ".
	  */
	
	public static String listNouns(List<?> objs)
	{	return objs.stream().map(ReflectUtil::convertString).collect(Collectors.joining(", "));
		}
	}
