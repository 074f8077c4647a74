/*
 * Drives a Quest through start, elapse and check inside a small game space that holds the player
 * Ann, a key and a room. Results are read from the space's message list, the message list passed
 * to elapse or check, Ann's level, and text captured from System.err. Parts are built through
 * part, which gives each one an expression string. In these expressions $0 refers to the player,
 * and [id] names an object in the space by its id.
 */
package jalsarex.model.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalsarex.model.GameSpace;
import jalsarex.model.chars.Person;
import jalsarex.model.items.Item;
import jalsarex.model.loc.Location;
import jalsarex.model.msg.MsgIf;
import jalsarex.model.msg.MsgList;
import jalsarex.text.util.TextBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Quests and their parts. */
class QuestTest {

	/**
	 * JUnit makes new fields for each test, so this wiring starts from scratch every time. Ann
	 * becomes the space's player, and giving the key the id "key" lets expressions find it as
	 * [key].
	 */
	@BeforeEach
	void build()
	{	ann.setSpace(space);
		ann.setId("ann");
		ann.setName("Ann");
		space.setPlayer(ann);
		key.setSpace(space);
		key.setId("key");
		room.add(ann);
		room.add(key);
		quest.setName("Q");
		quest.setExp(1000);
		}

	/**
	 * A part with a null success expression never succeeds on its own, so the tests that use one
	 * close it by calling success, fail or over directly.
	 */
	QuestPart part(String id, String success)
	{	final QuestPart part = new QuestPart(space);
		part.setId(id);
		part.setName(id);
		part.setSuccess(success);
		quest.add(part);
		return part;
		}

	/**
	 * Formats each message into its own builder, which keeps one string per message.
	 */
	static List<String> texts(List<MsgIf> msgs)
	{	final List<String> texts = new ArrayList<String>();
		for( final MsgIf msg : msgs )
		{	final TextBuilder tb = new TextBuilder();
			msg.format(tb);
			texts.add(tb.toString());
			}
		return texts;
		}

	/**
	 * Swaps System.err for an in-memory autoflushing stream. The finally restores the old stream
	 * even if run throws, so later tests still print to the real stderr.
	 */
	static String stderr(Runnable run)
	{	final PrintStream old = System.err;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try
		{	run.run();
			}
		finally
		{	System.setErr(old);
			}
		return out.toString();
		}

	@Test
	void questRunsFromStartToReward()
	{	final QuestPart find = part("find", "has($0, [key])");
		// A prime part starts together with the quest; its success list "+home" then starts home
		// once find is done.
		find.setPrime(true);
		find.setSuccChanges("+home");
		part("home", "$0.name == 'Ann' && $1 == [room2]");
		final Location room2 = new Location();
		room2.setSpace(space);
		room2.setId("room2");
		final MsgList msgs = new MsgList();
		quest.start();
		assertEquals(List.of("Ann starts the quest Q.", "Ann begins the task find."), texts(space.getMsgList()));
		ann.add(key);
		space.getDateTime().setTime(5);
		// At time 5 find succeeds and home starts, but home also needs Ann in room2, so the quest
		// stays started.
		quest.elapse(5, 5, null, msgs);
		assertTrue(quest.isStarted());
		room2.add(ann);
		space.getDateTime().setTime(9);
		// Moving Ann into room2 satisfies home at time 9, and that becomes the quest's end time.
		quest.elapse(4, 9, null, msgs);
		assertEquals(QuestEn.SUCCESS, quest.getState());
		assertEquals(9, quest.getEndTime());
		assertEquals(List.of("Ann starts the quest Q.", "Ann begins the task find.", "Ann has done the task find.",
			"Ann begins the task home.", "Ann has done the task home.", "Ann has completed the quest Q."),
			texts(space.getMsgList()));
		// The level-up message goes to msgs, the list passed to elapse, not to the space's list;
		// the 1000 experience set in build lifts Ann to level 2.
		assertEquals(List.of("Ann has reached level 2."), texts(msgs));
		}

	@Test
	void outcomeWaitsForRequiredPartsAndIgnoresOptionalOnes()
	{	final QuestPart a = part("a", null);
		final QuestPart b = part("b", null);
		final QuestPart opt = part("opt", null);
		opt.setOptional(true);
		// opt is optional, so it starts with the quest yet never holds back the outcome.
		opt.setPrime(true);
		quest.start();
		a.success();
		quest.check(null);
		assertEquals(QuestEn.STARTED, quest.getState());
		// One failed required part fails the quest even though a succeeded, and no experience is
		// given, so Ann stays at level 1.
		b.fail();
		quest.check(null);
		assertEquals(QuestEn.FAILED, quest.getState());
		assertTrue(opt.isRunning());
		assertTrue(texts(space.getMsgList()).contains("Ann has failed the quest Q."));
		assertEquals(1, ann.getLevel());
		}

	@Test
	void closedRequiredPartsEndTheQuestOver()
	{	final QuestPart a = part("a", "has($0, [key])");
		a.setPrime(true);
		space.getDateTime().setTime(7);
		quest.start();
		// Closing a with over before the key arrives stops the later check from counting it as
		// succeeded. The quest ends OVER at its start time 7, and no end message is added.
		a.over();
		ann.add(key);
		quest.check(new MsgList());
		assertEquals(QuestEn.OVER, quest.getState());
		assertEquals(7, quest.getEndTime());
		assertEquals(List.of("Ann starts the quest Q.", "Ann begins the task a."), texts(space.getMsgList()));
		}

	@Test
	void repeatedQuestEarnsExperienceOnlyWithRepeatExp()
	{	part("a", "true").setPrime(true);
		quest.setExp(600);
		quest.start();
		quest.check(null);
		// Without repeat, a second start leaves the completed quest alone.
		quest.start();
		assertTrue(quest.isCompleted());
		quest.setRepeat(true);
		quest.start();
		// A repeated completion gives no experience unless repeatExp is set. With it, 600 plus 600
		// makes 1200, which reaches level 2.
		quest.check(null);
		assertEquals(1, ann.getLevel());
		quest.setRepeatExp(true);
		quest.start();
		quest.check(null);
		assertEquals(2, ann.getLevel());
		}

	@Test
	void changeListsStartCloseSucceedAndFailPartsById()
	{	final QuestPart go = part("go", "true");
		go.setPrime(true);
		// Prefixes: + starts a part, - closes it as over, * succeeds it, ! fails it. The empty
		// entry, the spaces, "+key" (which names no part), "?s" and the bare "!" leave the
		// asserted states unchanged.
		go.setSuccChanges("+s,, -o, *w,!f,+key,?s,!");
		final QuestPart s = part("s", null);
		final QuestPart o = part("o", null);
		final QuestPart w = part("w", null);
		final QuestPart f = part("f", null);
		// When f fails this list runs, and the asserted states show that go stays succeeded and o
		// stays over.
		f.setFailChanges("*go,+o");
		o.setPrime(true);
		quest.start();
		assertEquals(QuestPartEn.STARTED, s.getState());
		assertEquals(QuestPartEn.OVER, o.getState());
		assertEquals(QuestPartEn.SUCCESS, w.getState());
		assertEquals(QuestPartEn.FAILED, f.getState());
		assertTrue(go.isSucceeded());
		}

	@Test
	void messageSwitchesSilenceQuestAndPartMessages()
	{	part("a", null).setPrime(true);
		// Turning quest messages off hides the quest's start text but not the part's.
		space.getGlob().setShowQuestMsgs(false);
		quest.start();
		assertEquals(List.of("Ann begins the task a."), texts(space.getMsgList()));
		space.getGlob().setShowQuestMsgs(true);
		space.getGlob().setShowSubquestMsgs(false);
		// Repeat lets the second start run; now part texts are hidden, and the new quest text
		// follows the earlier one in the same list.
		quest.setRepeat(true);
		quest.start();
		assertEquals(List.of("Ann begins the task a.", "Ann starts the quest Q."), texts(space.getMsgList()));
		}

	@Test
	void badExpressionsWarnAndCountAsNotMet()
	{	final QuestPart a = part("a", "true");
		// A syntax error is reported when the expression is set, and the part keeps its previous
		// "true" expression.
		String warning = stderr(() -> a.setSuccess("1 +"));
		assertTrue(warning.contains("Error in success condition: Syntax error:"), warning);
		assertTrue(a.isSuccess());
		warning = stderr(() -> a.setFailure("(("));
		assertTrue(warning.contains("Error in failure condition"), warning);
		// Errors at evaluation time print a warning and count as not met.
		a.setSuccess("$0.nosuch()");
		a.setFailure("1 / 0 == 1");
		warning = stderr(() -> assertFalse(a.isSuccess() || a.isFailure()));
		assertTrue(warning.contains("QuestPart.isSuccess broken expression: Eval error: Method nosuch"), warning);
		assertTrue(warning.contains("QuestPart.isFailure broken expression: Eval error: Division by zero"), warning);
		// Multiplying a name throws NumberFormatException, which is reported as an exception
		// rather than an eval error.
		a.setSuccess("$0.name * 2");
		warning = stderr(() -> assertFalse(a.isSuccess()));
		assertTrue(warning.contains("QuestPart.isSuccess exception java.lang.NumberFormatException"), warning);
		}

	@Test
	void debugEvalPrintsTheEvaluationTrace()
	{	final QuestPart a = part("a", "$0.level >= 1");
		assertEquals("", stderr(a::isSuccess));
		// Without the flag isSuccess prints nothing; with it, the evaluator's trace goes to
		// stderr.
		a.setDebugEval(true);
		final String trace = stderr(a::isSuccess);
		assertTrue(trace.contains("ReflectUtilEval: eval(args[3], space) \"$0.level >= 1\""), trace);
		assertTrue(trace.contains("setResult(true)"), trace);
		}

	final GameSpace space = new GameSpace();
	final Person ann = new Person();
	final Item key = new Item();
	final Location room = new Location();
	final Quest quest = new Quest(space);
	}
