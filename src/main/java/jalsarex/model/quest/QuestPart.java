/*
 * Models one step of a quest. Its success and failure come from optional expressions, evaluated
 * with the player, the player's location and the part itself as arguments. A part goes from INIT
 * to STARTED and then to SUCCESS, FAILED or OVER. Finishing with success or failure applies a
 * comma-separated change list that starts, succeeds, fails or closes other parts found by id. The
 * owning quest calls init(), then start() on primed parts, then check() on running parts. Both
 * start() and check() test the conditions, so a part whose condition already holds finishes at
 * once.
 */
package jalsarex.model.quest;

import jalsarex.Debug;
import jalsarex.Mediator;
import jalsarex.model.GameBase;
import jalsarex.model.GameSpace;
import jalsarex.model.msg.MsgIf;
import jalsarex.model.msg.MsgList;
import jalsarex.model.msg.MsgSubQuestEnd;
import jalsarex.model.msg.MsgSubQuestStart;
import jalsarex.util.ReflectUtil;
import jalsarex.util.ReflectUtilEval;

/** A subquest that makes up part of a quest.
  */

public class QuestPart extends GameBase
{	public QuestPart( GameSpace space )
	{	setSpace( space );
		}

	/** Initialise for a new quest.
	  */
	
	public void init()
	{	if( Debug.isOnFor(this) )
		   Debug.debug(this, "init() "+debugId()+" "+stateM);
		// This reset is unconditional, even from a final state, so a restarted quest can run the
		// part again.
		stateM = QuestPartEn.INIT;
		}

	/** Start this quest part.
	  */

	public void start()
	{	if( Debug.isOnFor(this) )
		   Debug.debug(this, "start() "+debugId()+" "+stateM);
		// Only an INIT part starts, so a second start() or a repeated '+' change does nothing.
		if( stateM != QuestPartEn.INIT )
			return;
		stateM = QuestPartEn.STARTED;
		final GameSpace space = getSpace();
		
		// Conditions are tested right away, success before failure. A part that is already
		// satisfied ends without ever sending a start message.
		if( isSuccess() )
			success();
		else if( isFailure() )
			fail();
		else
			subquestMsg(new MsgSubQuestStart(space.getPlayer(), this));
		}

	/** Finish a quest that is no longer needed.
	  * Used for times when a skipped part means that
	  * these steps will not be performed.
	  */
	
	public void over()
	{	if( Debug.isOnFor(this) )
		   Debug.debug(this, "over() "+debugId()+" "+stateM);
		// OVER never replaces a final state, and it sends no message and applies no changes.
		if( !isFinished() )
			stateM = QuestPartEn.OVER;
		}
	
	/** Mark this quest part as failed and apply its changes.
	  */
	
	public void fail()
	{	if( Debug.isOnFor(this) )
		   Debug.debug(this, "fail() "+debugId()+" "+stateM);
		// Once a part has finished, fail() leaves it unchanged, so each change list applies at
		// most once per run.
		if( isFinished() )
			return;
		// The state is set before the changes run. A change list that leads back to this part
		// therefore finds it finished and stops, which prevents loops such as A failing B failing
		// A.
		stateM = QuestPartEn.FAILED;
		final GameSpace space = getSpace();
		subquestMsg(new MsgSubQuestEnd(space.getPlayer(), this));
		changes(failChangesM);
		}
	
	/** Mark this quest part as completed and apply its changes.
	  */
	
	public void success()
	{	if( Debug.isOnFor(this) )
		   Debug.debug(this, "success() "+debugId()+" "+stateM);
		if( isFinished() )
			return;
		stateM = QuestPartEn.SUCCESS;
		final GameSpace space = getSpace();
		subquestMsg(new MsgSubQuestEnd(space.getPlayer(), this));
		changes(succChangesM);
		}
	
	/** Check for success or failure of this quest part. Start new quests.
	  * @param msgs accumulates messages
	  */
	
	public void check(MsgList msgs)
	{	if( !isRunning() )
			return;
		// Success wins when both conditions hold. The msgs argument is not used here.
		if( isSuccess() )
			success();
		else if( isFailure() )
			fail();
		}
	
	/**
	 * A stored outcome answers directly. Otherwise the failure expression is evaluated against the
	 * space. A thrown exception or a missing result is logged as a warning and counts as not
	 * failed.
	 */
	public boolean isFailure()
	{	if( stateM == QuestPartEn.FAILED )
			return true;
		if( stateM == QuestPartEn.SUCCESS )
			return false;
		
		if( failureExprM != null && !failureExprM.isEmpty() )
		{	final GameSpace space = getSpace();
			final Object[] args = { space.getPlayer(),
				space.getPlayer().getLocation(),
				this
				};
			final ReflectUtilEval eval = new ReflectUtilEval(failureExprM, ReflectUtil.errThrowC);
			try
			{	if( debugEvalM )
					Debug.add(eval);
				eval.eval(args, space);
				}
			catch( RuntimeException rte )
			{	Mediator.instance().warn("QuestPart.isFailure exception "+rte+" in expression: "+
					failureExprM+" for "+debugId());
				return false;
				}
			finally
			{	if( debugEvalM )
					Debug.remove(eval);
				}
			if( !eval.hasResult() )
			{	Mediator.instance().warn("QuestPart.isFailure broken expression: "+
					eval.getError()+" for "+debugId());
				return false;
				}

			return eval.getResultBoolean();
			}
			
		return false;
		}

	public boolean isFailed()
	{	return stateM == QuestPartEn.FAILED;
		}

	public String getName()
	{	return nameM;
		}

	public String getHint()
	{	return hintM;
		}
	
	public QuestPartEn getState()
	{	return stateM;
		}
	
	/** Is this quest finished (successfully or not)?
	  * @return true if the quest has completed
	  */
	
	public boolean isFinished()
	{	return stateM == QuestPartEn.FAILED
			|| stateM == QuestPartEn.OVER
			|| stateM == QuestPartEn.SUCCESS;
		}

	public boolean isOptional()
	{	return optionalM;
		}
	
	public boolean isPrimed()
	{	return primeM;
		}
	
	public boolean isRunning()
	{	return stateM == QuestPartEn.STARTED;
		}
	
	/**
	 * True in every state except INIT, including finished ones; isRunning is true only for
	 * STARTED.
	 */
	public boolean isStarted()
	{	return stateM != QuestPartEn.INIT;
		}
	
	/**
	 * Works like isFailure but uses the success expression: a stored outcome first, then
	 * evaluation, with any error counting as not succeeded.
	 */
	public boolean isSuccess()
	{	final boolean debug = Debug.isOnFor(this);
		if( debug )
		   Debug.debug(this, "isSuccess() "+debugId()+" state="+stateM);

		if( stateM == QuestPartEn.SUCCESS )
			return true;
		if( stateM == QuestPartEn.FAILED )
			return false;
		
		if( successExprM != null && !successExprM.isEmpty() )
		{	final GameSpace space = getSpace();
			final Object[] args = { space.getPlayer(),
				space.getPlayer().getLocation(),
				this
				};
			final ReflectUtilEval eval = new ReflectUtilEval(successExprM, ReflectUtil.errThrowC);
			try
			{	if( debugEvalM )
					Debug.add(eval);
				eval.eval(args, space);
				}
			catch( RuntimeException rte )
			{	Mediator.instance().warn("QuestPart.isSuccess exception "+rte+" in expression: "+
					successExprM+" for "+debugId());
				return false;
				}
			finally
			{	if( debugEvalM )
					Debug.remove(eval);
				}
			if( !eval.hasResult() )
			{	Mediator.instance().warn("QuestPart.isSuccess broken expression: "+
					eval.getError()+" for "+debugId());
				return false;
				}

			return eval.getResultBoolean();
			}
			
		return false;
		}
	
	public boolean isSucceeded()
	{	return stateM == QuestPartEn.SUCCESS;
		}
	
	public boolean isWip()
	{	return wipM;
		}
	
	public void setDebugEval(boolean value)
	{	debugEvalM = value;
		}
	
	/**
	 * The expression is syntax-checked before it is stored. On an error, a warning is issued and
	 * the previous expression is kept. Null or empty clears the expression. Unlike setSuccess,
	 * this text is not trimmed.
	 */
	public void setFailure( String expr )
	{	if( expr != null && !expr.isEmpty() )
		{	final ReflectUtilEval check = new ReflectUtilEval(expr, null);
			if( !check.syntaxCheck() )
			{	Mediator.instance().warn("Error in failure condition: "+check.getError()+" for "+debugId());
				return;
				}
			failureExprM = expr;
			}
		else
			failureExprM = null;
		}
	
	public void setFailChanges( String changes )
	{	failChangesM = changes;
		}
	
	public void setHint( String hint )
	{	hintM = hint;
		}

	/**
	 * The text is trimmed before the syntax check and before storage. A failed check keeps the old
	 * expression, and null or empty clears it.
	 */
	public void setSuccess( String expr )
	{	if( expr != null && !expr.isEmpty() )
		{	expr = expr.trim();
			final ReflectUtilEval check = new ReflectUtilEval(expr, null);
			if( !check.syntaxCheck() )
			{	Mediator.instance().warn("Error in success condition: "+check.getError()+" for "+debugId());
				return;
				}
			successExprM = expr;
		}
		else
			successExprM = null;
		}
	
	public void setSuccChanges( String changes )
	{	succChangesM = changes;
		}
	
	public void setName( String name )
	{	nameM = name;
		}
	
	public void setOptional( boolean optional )
	{	optionalM = optional;
	   }
	
	/**
	 * Ignored once the part has left INIT, so priming only matters before the quest starts.
	 */
	public void setPrime( boolean prime )
	{	if( stateM == QuestPartEn.INIT )
			primeM=prime;
		}
	
	public void setWip(boolean value)
	{	wipM=value;
		}

	/** Signal changes from a quest.
	  * @param changesTxt, separate by commas, first letter is operation:
	  * + none: start
	  * - over: do not need this quest, etc.
	  * * success: mark quest as complete
	  * ! failure: mark quest as failed
	  */
	
	private void changes(String changesTxt)
	{	final boolean debug = Debug.isOnFor(this);
		if( debug )
		   Debug.debug(this, "changes("+changesTxt+')');
		if( changesTxt != null && !changesTxt.isEmpty() )
		{	final String[] changes = changesTxt.split(", *");
			for( final String change : changes )
			{	if( debug )
				   Debug.debug(this, "changes: change="+change);
				// Empty entries such as the middle one in "a,,b" are skipped, as is an operator
				// character with no id.
				if( !change.isEmpty() )
				{	final char ch = change.charAt(0);
					final String id = change.substring(1);
					if( id != null && !id.isEmpty() )
					{	final QuestPart part = lookupQuest(id);
						if( part != null )
						{	switch( ch )
							{	case '!':
									part.fail();
									break;
								case '*':
									part.success();
									break;
								case '-':
									part.over();
									break;
								case '+':
									part.start();
									break;
								}
							}
						}
					}
				}
			}
		}
	
	/** Send a message to the player if quest messages are to be displayed.
	  * @param msg
	  */
	
	protected void questMsg(MsgIf msg)
	{	final GameSpace space = getSpace();
		if( space.getGlob().isShowQuestMsgs() )
			MsgList.addMsg(msg, space.getMsgList());
		}
	
	/** Send a message to the player if sub-quest messages are to be displayed.
	  * @param msg
	  */
	
	protected void subquestMsg(MsgIf msg)
	{	final GameSpace space = getSpace();
		// This uses a separate global flag from the quest-level messages.
		if( space.getGlob().isShowSubquestMsgs() )
			MsgList.addMsg(msg, space.getMsgList());
		}
	
	protected QuestPart lookupQuest( String id )
	{	if( Debug.isOnFor(this) )
		   Debug.debug(this, "lookupQuest("+id+')');
		// An id that resolves to something other than a QuestPart yields null, which changes()
		// then skips.
		final GameBase base = lookupId(id);
		if( base instanceof QuestPart )
			return (QuestPart) base;
		return null;
		}

	/** Serial version id. */
	private static final long serialVersionUID = 2012112701L;
	
	/**
	 * These fields are protected, so subclasses can change state directly without the transition
	 * checks above.
	 */
	protected QuestPartEn stateM = QuestPartEn.INIT;
	protected String nameM;
	/** Null/empty: never succeeds by expression. */ 
	protected String successExprM;
	/**
	 * succChangesM is the change list applied by success(), and failChangesM the one applied by
	 * fail(). Both use the format parsed by changes().
	 */
	protected String succChangesM;
	/** Null/empty: never fails by expression. */ 
	protected String failureExprM;
	protected String failChangesM;
	protected String hintM;
	protected boolean optionalM;
	/**	Start immediately at quest start. */
	protected boolean primeM;
	/**
	 * When set, each condition evaluation is registered with Debug for its duration.
	 */
	protected boolean debugEvalM;
	
	private boolean wipM;
	}
