/*
 * The states of a quest.
 */
package jalsarex.model.quest;

public enum QuestEn {
	INIT, STARTED, PAUSED, SUCCESS, FAILED, OVER
	}
