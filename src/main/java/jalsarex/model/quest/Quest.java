/*
 * Runs one quest as a set of parts. It moves them from a start through periodic checks to one
 * overall outcome. start() resets every part and then starts only the primed ones. elapse() is
 * called as game time passes and simply runs check(). check() lets running parts test themselves,
 * then waits until every required part has finished before settling on FAILED, SUCCESS (with
 * experience and a possible level-up) or OVER. Quest start and end messages reach the space's
 * message list only when quest messages are enabled globally.
 */
package jalsarex.model.quest;

import jalsarex.Debug;
import jalsarex.model.GameBase;
import jalsarex.model.GameSpace;
import jalsarex.model.chars.Person;
import jalsarex.model.items.Container;
import jalsarex.model.msg.MsgIf;
import jalsarex.model.msg.MsgLevelUp;
import jalsarex.model.msg.MsgList;
import jalsarex.model.msg.MsgQuestEnd;
import jalsarex.model.msg.MsgQuestStart;
import jalsarex.model.time.TimeIf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Quest extends GameBase implements Serializable, TimeIf {

	public Quest(GameSpace newSpace)
	{	setSpace(newSpace);
		}
	
	/** Add a quest part.
	  */
	
	public void add(QuestPart part)
	{	partsM.add(part);
		}

	/** Start a quest (or restart it if repeatable).
	  */
	
	public void start() {
		final boolean debug = Debug.isOnFor(this);
		if( debug )
		   Debug.debug(this, "start() "+debugId()+" state="+stateM);
		// Any state other than INIT means the quest has run before, so only a repeatable quest
		// restarts. The repeating flag then limits the experience reward in check().
		if( stateM != QuestEn.INIT )
		{	if( !repeatableM )
				return;
			repeatingM = true;
			}
		final GameSpace space = getSpace();
		stateM = QuestEn.STARTED;
		startTimeM = space.getDateTime().getTime();
		questMsg(new MsgQuestStart(space.getPlayer(), this));
		// Every part is reset before any part starts. Starting a part can apply change lists that
		// start, finish or fail other parts, and a later init() would wipe those effects.
		for( final QuestPart part : partsM )
			part.init();
		for( final QuestPart part : partsM )
		{	if( part.isPrimed() )
				part.start();
			}
		}

	/* (non-Javadoc)
	 * @see jalsarex.model.time.TimeIf#elapse(int, long, jalsarex.model.items.Container, jalsarex.model.msg.MsgList)
	 */
	
	@Override
	public void elapse(int mins, long time, Container parent, MsgList msgs) {
		check(msgs);
		}
	
	/** Check parts, set overall state. Handles rewards.
	  * @param msgs accumulates messages
	  */
	
	public void check(MsgList msgs)
	{	final boolean debug = Debug.isOnFor(this);
		if( debug )
		   Debug.debug(this, "check(msgs):"+debugId()+" state="+stateM);
		// INIT quests and quests already in a final state are skipped, so the outcome and reward
		// are settled only once per run.
		if( isFinished() || !isStarted() )
			return;
		// Running parts evaluate their conditions first, so the tally below sees outcomes reached
		// during this same call.
		for( final QuestPart part : partsM )
		{	if( part.isRunning() )
			part.check(msgs);
			}
		
		boolean failed=false;
		boolean succeeded=false;
		// Optional parts never affect the outcome, and one unfinished required part postpones the
		// decision. Example: required parts SUCCESS and FAILED give FAILED. All required parts
		// OVER, or no required parts at all, give OVER.
		for( final QuestPart part : partsM )
		{	if( !part.isOptional() )
			{	if( !part.isFinished() )
				{	if( debug )
				       Debug.debug(this, "check: part "+part.getName()+" is non-optional and unfinished.");
					return;
					}
				failed |= part.isFailed();
				succeeded |= part.isSucceeded();
				if( debug )
				   Debug.debug(this, "check: part "+part.getName()+" failed="+failed+" succeeded="+succeeded);
				}
			}

		if( debug )
		   Debug.debug(this, "check: overall failed="+failed+" succeeded="+succeeded);
		if( failed )
		{	final GameSpace space = getSpace();
			stateM = QuestEn.FAILED;
			endTimeM = space.getDateTime().getTime();
			if( debug )
			   Debug.debug(this, "check: quest "+nameM+" failed.");
			questMsg(new MsgQuestEnd(space.getPlayer(), this));
			}
		else if( succeeded )
		{	final GameSpace space = getSpace();
			stateM = QuestEn.SUCCESS;
			endTimeM = space.getDateTime().getTime();
			if( debug )
			   Debug.debug(this, "check: quest "+nameM+" succeeded.");
			final Person player = space.getPlayer();
			questMsg(new MsgQuestEnd(player, this));
			
			// Example: after one restart repeatingM is true, so expM is granted only if
			// setRepeatExp(true) was called; a first run always earns it.
			if( !repeatingM ||	// repeating quests only get exp if repeatExpM
				repeatExpM )
			{	if( player.addExp(expM) )
				{	final MsgLevelUp msg = new MsgLevelUp(player);
					// Only the level-up message goes into the caller's msgs. Start and end
					// messages go through questMsg to the space's own list.
					msg.appendPersonalOnly(msgs);
					}
				}
			}
		else
		{	if( debug )
			   Debug.debug(this, "check: quest "+nameM+" over.");
			// Unlike FAILED and SUCCESS, OVER sends no end message.
			stateM = QuestEn.OVER;
			endTimeM = getSpace().getDateTime().getTime();
			}
		}
	
	public boolean isCompleted()
	{	return stateM == QuestEn.SUCCESS;
		}

	public boolean isFinished()
	{	return stateM == QuestEn.FAILED ||
		   stateM == QuestEn.SUCCESS ||
		   stateM == QuestEn.OVER;
		}

	public boolean isFailed()
	{	return stateM == QuestEn.FAILED;
		}

	/**
	 * PAUSED counts as started, although nothing in this class sets it.
	 */
	public boolean isStarted()
	{	return stateM == QuestEn.PAUSED ||
		   stateM == QuestEn.STARTED;
   		}

	public boolean isWip()
	{	return wipM;
		}
	
	/** Get the end time.
	  * @return the time the quest finished, 0 if not finished
	  */
	
	public long getEndTime()
	{	return endTimeM;
		}
	
	public String getName()
	{	if( wipM )
			return nameM+" (unfinished)"; 
		return nameM;
		}

	public List<QuestPart> getParts()
	{	return partsM;
		}
	
	/** Get the start time.
	  * @return the time the quest started, 0 if not started
	  */
	
	public long getStartTime()
	{	return startTimeM;
		}

	public QuestEn getState()
	{	return stateM;
		}

	
	public void setExp(int exp)
	{	expM = exp;
		}

	public void setName(String name)
	{	nameM = name;
		}

	public void setRepeat(boolean value)
	{	repeatableM=value;
		}
	
	public void setRepeatExp(boolean value)
	{	repeatExpM=value;
		}

	/**
	 * Only true has an effect; passing false never stops a quest.
	 */
	public void setStart(boolean start)
	{	if( start )
			start();
		}
	
	public void setWip(boolean value)
	{	wipM=value;
		}
	
	/** Send a message to the player if quest messages are to be displayed.
	  * @param msg
	  */
	
	protected void questMsg(MsgIf msg)
	{	final GameSpace space = getSpace();
		if( space.getGlob().isShowQuestMsgs() )
			MsgList.addMsg(msg, space.getMsgList());
		}

	private static final long serialVersionUID = 2012112701L;
	
	/**
	 * These fields are package-visible, so classes in this package can read or set them without
	 * the checks in start() and check().
	 */
	QuestEn stateM = QuestEn.INIT;
	List<QuestPart> partsM = new ArrayList<QuestPart>();
	String nameM;

	/** Save start time. */
	private long startTimeM;
	
	/** Save end time. */
	private long endTimeM;
	
	int expM;
	private boolean repeatableM, repeatExpM;
	/**
	 * Set when a restart happens and never cleared here, so every later run counts as repeating.
	 */
	private boolean repeatingM;
	private boolean wipM;
	}
