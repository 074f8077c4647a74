/*
 * A message about some objects. Its text comes from a text generator when one is set, else from
 * its pattern, in which {0}, {1}... stand for the nouns of the objects.
 */
package jalsarex.model.msg;

import jalsarex.text.TextGenIf;
import jalsarex.text.util.TextBuilder;
import jalsarex.util.ReflectUtil;

public class Msg implements MsgIf {

	public Msg(MsgType type, Object... args)
	{	typeM = type;
		argsM = args;
		}

	/** The objects the message is about.
	  */
	
	public Object[] args()
	{	return argsM;
		}

	@Override
	public void format(TextBuilder tb)
	{	if( textGenM != null )
			textGenM.generate(args(), tb);
		else if( patternM != null )
		{	final Object[] args = args();
			String text = patternM;
			for( int index = 0; index < args.length; index++ )
				text = text.replace("{"+index+"}", ReflectUtil.convertString(args[index]));
			tb.append(text);
			}
		}

	/** Add this message to the person's own list only, not to the space's list.
	  * @param msgs the person's list
	  */
	
	public void appendPersonalOnly(MsgList msgs)
	{	MsgList.addMsg(this, msgs);
		}

	public String getPattern()
	{	return patternM;
		}

	public void setPattern(String pattern)
	{	patternM = pattern;
		}

	public TextGenIf getTextGen()
	{	return textGenM;
		}

	public void setTextGen(TextGenIf textGen)
	{	textGenM = textGen;
		}

	private final MsgType typeM;
	private final Object[] argsM;
	private String patternM;
	private TextGenIf textGenM;
	}
