/*
 * Global settings of a game space.
 */
package jalsarex.model;

public class Glob {

	public boolean isShowQuestMsgs()
	{	return showQuestMsgsM;
		}

	public void setShowQuestMsgs(boolean value)
	{	showQuestMsgsM = value;
		}

	public boolean isShowSubquestMsgs()
	{	return showSubquestMsgsM;
		}

	public void setShowSubquestMsgs(boolean value)
	{	showSubquestMsgsM = value;
		}

	/**
	 * Both flags start true, so both getters return true until the matching setter is called with
	 * false.
	 */
	private boolean showQuestMsgsM = true;
	private boolean showSubquestMsgsM = true;
	}
