/*
 * Tests how ReflectUtilEval expressions see the game world, how items move between nested
 * containers, and how experience raises a level. JUnit makes the fields anew for each test, in one
 * new space, each object named after its id. build() then sets the species, nests forest, glade,
 * hut, box and key, and puts ann on the road. eval() runs an expression with ann as $0 and the
 * space for [id] lookups. result() also asserts that no error was reported.
 */
package jalsarex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalsarex.model.chars.Animal;
import jalsarex.model.chars.Person;
import jalsarex.model.items.Container;
import jalsarex.model.items.Item;
import jalsarex.model.loc.Area;
import jalsarex.model.loc.Location;
import jalsarex.model.species.SpeciesList;
import jalsarex.model.species.SpeciesRef;
import jalsarex.util.ReflectUtil;
import jalsarex.util.ReflectUtilEval;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The game world as expressions reach it. */
class GameWorldTest {

	@BeforeEach
	void build()
	{	SpeciesList.add(new SpeciesRef("human"));
		SpeciesList.add(new SpeciesRef("elf"));
		// Both species are added before the lookup. Elf is registered only so that species('elf',
		// ...) is known and gives false rather than an error.
		ann.getBody().setSpecies(SpeciesList.lookup("human"));
		forest.getAreas().add(glade);
		glade.getLocations().add(hut);
		hut.add(box);
		box.add(key);
		road.add(ann);
		}

	<T extends GameBase> T make(T obj, String id)
	{	obj.setSpace(space);
		obj.setId(id);
		if( obj instanceof Item )
			((Item) obj).setName(id);
		return obj;
		}

	ReflectUtilEval eval(String expr)
	{	final ReflectUtilEval eval = new ReflectUtilEval(expr, ReflectUtil.errThrowC);
		eval.eval(new Object[] { ann }, space);
		return eval;
		}

	Object result(String expr)
	{	final ReflectUtilEval eval = eval(expr);
		assertNull(eval.getError(), expr);
		return eval.getResult();
		}

	@Test
	void expressionsReachTheWorld()
	{	assertEquals(key, result("[key]"));
		// The key starts in the box in the hut, not with ann, so has is false. Meanwhile in
		// reaches it through glade, hut and box.
		assertEquals(false, result("has($0, [key])"));
		assertEquals(true, result("in([forest], [key])"));
		ann.add(key);
		assertEquals(true, result("has($0, [key])"));
		assertEquals(false, result("in([forest], [key])"));
		assertEquals(true, result("species('human', $0)"));
		assertEquals(false, result("isDead([wolf])"));
		wolf.setDead(true);
		assertEquals(true, result("isDead([wolf])"));
		assertEquals("road", result("$0.location.name"));
		}

	@Test
	void itemsMoveBetweenNestedContainers()
	{	final Container bag = make(new Container(), "bag");
		ann.add(bag);
		bag.add(key);
		assertFalse(box.has(key));
		assertTrue(bag.has(key));
		assertFalse(ann.has(key));
		assertEquals(true, result("in($0, [key])"));
		assertEquals(true, result("in([glade], [hut])"));
		assertEquals(false, result("in([glade], [road])"));
		assertEquals(hut, box.getLocation());
		// getLocation passes over the bag and ann, which are not Locations, and stops at the road.
		assertEquals(road, key.getLocation());
		}

	@Test
	void nullsAndWrongTypes()
	{	assertNull(result("[nokey]"));
		assertEquals(false, result("has($0, [nokey])"));
		assertEquals(false, result("in([nokey], [key])"));
		// A missing actor counts as dead, while has and in on a missing object give false.
		assertEquals(true, result("isDead([nokey])"));
		assertEquals(false, result("species('elf', $0)"));
		assertEquals(false, result("species('elf', [nokey])"));
		assertTrue(eval("[nokey].name").getError().startsWith("Eval error: Input object to reflect-method is null"));
		assertTrue(eval("in(1, [key])").getError().contains("needs an Area or Container as the first parameter"));
		assertTrue(eval("in([forest], 1)").getError().contains("needs an Item as the second parameter"));
		assertTrue(eval("has([key], [key])").getError().contains("needs a Container as the first parameter"));
		assertTrue(eval("isDead([key])").getError().contains("needs an Actor"));
		assertTrue(eval("species('dragon', $0)").getError().contains("Species dragon is not a known species"));
		assertTrue(eval("species('elf', [key])").getError().contains("needs a Person"));
		}

	@Test
	void levelRisesAtLevelTimesAThousand()
	{	assertFalse(ann.addExp(999));
		assertTrue(ann.addExp(1));
		assertEquals(2, ann.getLevel());
		assertTrue(ann.addExp(2999));
		assertEquals(4, ann.getLevel());
		}

	/**
	 * The space must stay declared first, because field initializers run in order and make() needs
	 * it.
	 */
	final GameSpace space = new GameSpace();
	final Person ann = make(new Person(), "ann");
	final Area forest = make(new Area(), "forest");
	final Area glade = make(new Area(), "glade");
	final Location hut = make(new Location(), "hut");
	final Location road = make(new Location(), "road");
	final Container box = make(new Container(), "box");
	final Item key = make(new Item(), "key");
	final Animal wolf = make(new Animal(), "wolf");
	}
