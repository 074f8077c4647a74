/*
 * A person, with experience, a level and a body. A person starts at level 1 and reaches the next
 * level at level x 1000 experience.
 */
package jalsarex.model.chars;

public class Person extends Animal {

	/** Add experience.
	  * @return true if the level rose
	  */
	
	public boolean addExp(int exp)
	{	expM += exp;
		boolean rose = false;
		while( expM >= levelM*1000 )
		{	levelM++;
			rose = true;
			}
		return rose;
		}

	public int getLevel()
	{	return levelM;
		}

	public Body getBody()
	{	return bodyM;
		}

	private static final long serialVersionUID = 2012112701L;
	
	private int expM;
	private int levelM = 1;
	private final Body bodyM = new Body();
	}
