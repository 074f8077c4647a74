/*
 * The states of a quest part.
 */
package jalsarex.model.quest;

public enum QuestPartEn {
	INIT, STARTED, SUCCESS, FAILED, OVER
	}
