/*
 * Passes notices from the model to the user. warn() writes a warning to System.err.
 */
package jalsarex;

public class Mediator {

	public static Mediator instance()
	{	return instanceC;
		}

	public void warn(String text)
	{	System.err.println("Warning: "+text);
		}

	private static final Mediator instanceC = new Mediator();
	}
