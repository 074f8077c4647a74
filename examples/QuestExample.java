/*
 * Runs one small quest and a death message, printing every message as text.
 * After the build: java -cp target/classes examples/QuestExample.java
 */
import jalsarex.model.GameBase;
import jalsarex.model.GameSpace;
import jalsarex.model.chars.Animal;
import jalsarex.model.chars.Person;
import jalsarex.model.items.Item;
import jalsarex.model.loc.Area;
import jalsarex.model.loc.Location;
import jalsarex.model.msg.MsgIf;
import jalsarex.model.msg.MsgList;
import jalsarex.model.msg.combat.MsgDeath;
import jalsarex.model.quest.Quest;
import jalsarex.model.quest.QuestPart;
import jalsarex.model.species.SpeciesList;
import jalsarex.model.species.SpeciesRef;
import jalsarex.text.util.TextBuilder;

/**
 * Builds a small world and a two-part quest, runs two quest ticks, then prints the collected
 * messages and a death message.
 */
public class QuestExample {

	public static void main(String[] args)
	{	final GameSpace space = new GameSpace();
		// The species must be registered before the lookup below, since SpeciesList.lookup returns
		// null for an unknown name.
		SpeciesList.add(new SpeciesRef("human"));
		final Person ann = place(new Person(), space, "ann", "Ann");
		ann.getBody().setSpecies(SpeciesList.lookup("human"));
		space.setPlayer(ann);
		final Area forest = place(new Area(), space, "forest", null);
		final Location hut = place(new Location(), space, "hut", "hut");
		// Only the hut is listed under the forest, so the road lies outside it and anything on the
		// road fails in([forest], ...).
		forest.getLocations().add(hut);
		final Location road = place(new Location(), space, "road", "road");
		// A person is a Container, so ann becomes an item of the road, and what she carries moves
		// with her.
		road.add(ann);
		final Item key = place(new Item(), space, "key", "iron key");
		road.add(key);
		final Animal wolf = place(new Animal(), space, "wolf", "wolf");
		hut.add(wolf);

		final Quest quest = new Quest(space);
		quest.setName("The Lost Key");
		quest.setExp(1000);
		final QuestPart find = place(new QuestPart(space), space, "find", null);
		find.setName("find the key");
		find.setPrime(true);
		find.setSuccess("has($0, [key])");
		find.setSuccChanges("+bring");
		final QuestPart bring = place(new QuestPart(space), space, "bring", null);
		bring.setName("bring the key to the hut");
		bring.setSuccess("in([forest], [key]) && species('human', $0)");
		quest.add(find);
		quest.add(bring);

		final MsgList levelMsgs = new MsgList();
		quest.start();
		// Container.add first takes the key out of the road's list, so the key lies in one
		// container at a time.
		ann.add(key);
		space.getDateTime().setTime(10);
		quest.elapse(10, 10, null, levelMsgs);
		// Moving ann into the hut carries the key along, and the hut is among the forest's
		// locations, so the key now counts as in the forest.
		hut.add(ann);
		space.getDateTime().setTime(20);
		quest.elapse(10, 20, null, levelMsgs);
		print(space.getMsgList());
		print(levelMsgs);
		System.out.println("Quest "+quest.getState()+" at time "+quest.getEndTime());

		wolf.setDead(true);
		print(java.util.List.of(new MsgDeath(wolf, key)));
		}

	/**
	 * Sets the space before the id, because setId writes into the space's id table. The name is
	 * applied only to an Item and is ignored for any other object.
	 */
	static <T extends GameBase> T place(T obj, GameSpace space, String id, String name)
	{	obj.setSpace(space);
		obj.setId(id);
		if( obj instanceof Item )
			((Item) obj).setName(name);
		return obj;
		}

	static void print(java.util.List<? extends MsgIf> msgs)
	{	for( final MsgIf msg : msgs )
		{	final TextBuilder tb = new TextBuilder();
			msg.format(tb);
			System.out.println(tb);
			}
		}
	}
