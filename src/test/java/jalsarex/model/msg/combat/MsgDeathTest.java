/*
 * Checks how a death message becomes text: with no pattern it gives a default sentence, a pattern
 * fills {0} and {1} with the animal's and the item's names, and a text generator overrides both.
 * JUnit builds the fields anew for each test, and build names them before each one.
 */
package jalsarex.model.msg.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jalsarex.model.chars.Animal;
import jalsarex.model.items.Item;
import jalsarex.text.util.TextBuilder;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The text of an animal's death. */
class MsgDeathTest {

	@BeforeEach
	void build()
	{	wolf.setName("wolf");
		sword.setName("sword");
		}

	/**
	 * Formats into a fresh TextBuilder on every call, so text from an earlier call in the same
	 * test never carries over.
	 */
	String text()
	{	final TextBuilder tb = new TextBuilder();
		msg.format(tb);
		return tb.toString();
		}

	@Test
	void deathIsWrittenByTheAnimalsTactics()
	{	assertEquals("The wolf dies.", text());
		}

	@Test
	void generatorThenPatternThenTacticsWriteTheText()
	{	msg.setPattern("");
		assertEquals("The wolf dies.", text());
		msg.setPattern("{0} is slain by {1}.");
		assertEquals("wolf is slain by sword.", text());
		// A generator wins over the pattern; its args hold the two constructor objects, so
		// args.length gives "2 of them".
		msg.setTextGen((args, tb) -> tb.append(args.length+" of them"));
		assertEquals("2 of them", text());
		// Clearing the pattern changes nothing while a generator is set.
		msg.setPattern(null);
		assertEquals("2 of them", text());
		}

	final Animal wolf = new Animal();
	final Item sword = new Item();
	final MsgDeath msg = new MsgDeath(wolf, sword);
	}
