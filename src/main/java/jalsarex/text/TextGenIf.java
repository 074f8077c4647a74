/*
 * Writes a message's text in place of its pattern.
 */
package jalsarex.text;

import jalsarex.text.util.TextBuilder;

public interface TextGenIf {

	/** Write the text of a message.
	  * @param args the objects the message is about
	  * @param tb receives the text
	  */
	
	void generate(Object[] args, TextBuilder tb);
	}
