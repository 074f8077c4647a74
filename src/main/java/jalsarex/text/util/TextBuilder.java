/*
 * Collects the text that messages write.
 */
package jalsarex.text.util;

public class TextBuilder {

	public TextBuilder append(String text)
	{	sbM.append(text);
		return this;
		}

	@Override
	public String toString()
	{	return sbM.toString();
		}

	private final StringBuilder sbM = new StringBuilder();
	}
