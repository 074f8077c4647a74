/*
 * Game time in minutes.
 */
package jalsarex.model.time;

public class DateTime {

	public long getTime()
	{	return timeM;
		}

	public void setTime(long time)
	{	timeM = time;
		}

	private long timeM;
	}
