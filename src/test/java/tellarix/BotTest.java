/*
 * Starts the test game once for the class, then drives bots through "tellarix" console commands
 * and, in one test, a direct action-pack call, checking position, hunger, held items, blocks and
 * the player list afterwards. Time moves only through "tick N" console lines, so every assertion
 * reads the world after an exact number of ticks. Each test uses its own bot name and its own
 * spawn coordinates in the one shared world.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tellarix.StartTest.bot;
import static tellarix.StartTest.console;
import static tellarix.StartTest.spawn;

import launcher.host.Host;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tellarix.fakeplayer.bot.BotPlayerActionPack.ActionType;
import tellarix.fakeplayer.bot.connection.BotPlayerNetHandler;
import tellarix.platform.Internals;

/** Bots join, act on the verbs of their action pack and leave, as the console runs them. */
class BotTest {

    /**
     * Runs once before any test here; the tests below expect the world, the console and the Player
     * that StartTest.boot sets up.
     */
    @BeforeAll
    static void boot() throws Exception {
        StartTest.boot();
    }

    @Test
    void spawnJoinsThroughThePlayerListAndFallsToTheGround() {
        // The Player is moved first because the bots appear where it stands: x 40 becomes 40.5,
        // the block's centre, as checked below. The three bots get generated names, of which bot_1
        // is read.
        String out = console("tp Player 40 70 40", "tellarix spawn 3");
        assertTrue(out.contains("Spawned 3 bot(s)"), out);
        class_3222 bot = bot("bot_1");
        // A bot is a server player whose connection is the bot net handler rather than a network
        // connection.
        assertInstanceOf(BotPlayerNetHandler.class, bot.field_13987);
        assertEquals(40.5, bot.method_23317(), 1e-9);
        console("tick 40");
        // Spawned at y 70, after 40 ticks it has fallen to rest on the ground at y 64.
        assertEquals(64.0, bot.method_23318(), 1e-6);
        assertTrue(bot.method_24828());
    }

    @Test
    void forwardWalksAndStopStops() {
        class_3222 bot = spawn("Walker", 60, 0);
        // Forward walks it toward +z (south) for 20 ticks; more than 2 blocks shows real walking,
        // not a nudge.
        console("tellarix forward Walker", "tick 20");
        assertTrue(bot.method_23321() > 2, "walked south: " + bot.method_23321());
        // Ten ticks after stop let any momentum die out before z is read, so the next ten ticks
        // must leave z unchanged to within 1e-9.
        console("tellarix stop Walker", "tick 10");
        double z = bot.method_23321();
        console("tick 10");
        assertEquals(z, bot.method_23321(), 1e-9);
    }

    @Test
    void jumpLeavesTheGroundAndLands() {
        class_3222 bot = spawn("Jumper", 70, 0);
        // Four ticks after a single jump the bot must be above 64.5; thirty more are enough to
        // land back on 64.
        console("tellarix jump Jumper", "tick 4");
        assertTrue(bot.method_23318() > 64.5, "y " + bot.method_23318());
        console("tick 30");
        assertEquals(64.0, bot.method_23318(), 1e-6);
    }

    @Test
    void useEatsTheFoodInHand() {
        class_3222 bot = spawn("Eater", 80, 0);
        // Food is set to 10 so there is room to eat; continuous use keeps eating, and 40 ticks are
        // enough for one bread.
        bot.method_7344().method_7580(10);
        console("give Eater minecraft:bread 1", "tellarix use Eater continuous", "tick 40");
        assertTrue(bot.method_7344().method_7586() > 10, "food " + bot.method_7344().method_7586());
        // The hand is empty afterwards: the single bread was eaten.
        assertTrue(bot.method_6047().method_7960());
    }

    @Test
    void attackMinesTheBlockInFront() {
        class_3222 bot = spawn("Miner", 90, 0);
        class_2338 block = new class_2338(90, 65, 1);
        // The dirt sits at z 1, in front of the bot at z 0. After 5 ticks it must still stand, so
        // mining takes time; after 40 more ticks it is air.
        console("setblock 90 65 1 minecraft:dirt", "tellarix attack Miner continuous", "tick 5");
        assertNotEquals(class_2246.field_10124, bot.method_73183().method_8320(block).method_26204());
        console("tick 40");
        assertTrue(bot.method_73183().method_8320(block).method_26215());
    }

    @Test
    void sprintLastsWithSomeHungerGoneAndStopsAtSixFood() {
        class_3222 bot = spawn("Sprinter", 20, 0);
        bot.method_7344().method_7580(18);
        // With food 18 sprinting holds; dropping food to 6 must end it within one tick, and the
        // final stop leaves the bot idle.
        console("tellarix sprint Sprinter", "tellarix forward Sprinter", "tick 5");
        assertTrue(bot.method_5624());
        bot.method_7344().method_7580(6);
        console("tick 1");
        assertFalse(bot.method_5624());
        console("tellarix stop Sprinter");
    }

    @Test
    void anAttackHeldForSomeTicksMinesTheBlock() {
        class_3222 bot = spawn("Digger", 30, 0);
        console("setblock 30 65 1 minecraft:dirt");
        // Calls the action pack directly: startOrExtend holds attack for 30 ticks, and the console
        // then ticks exactly that long.
        Internals.get().actionPack(bot).startOrExtend(ActionType.ATTACK, 30);
        console("tick 30");
        assertTrue(bot.method_73183().method_8320(new class_2338(30, 65, 1)).method_26215());
    }

    @Test
    void hotbarSelectsTheSlot() {
        class_3222 bot = spawn("Picker", 100, 0);
        // The command counts hotbar slots from 1 and the inventory from 0, so slot 3 is index 2.
        console("tellarix hotbar Picker 3");
        assertEquals(2, bot.method_31548().method_67532());
    }

    @Test
    void despawnRemovesTheBotAndAnUnknownNameChangesNothing() {
        spawn("Leaver", 110, 0);
        int players = Host.server.method_3760().method_14571().size();
        // Unknown names are reported, and the player count shows they changed nothing.
        assertTrue(console("tellarix despawn Nobody").contains("No bot named 'Nobody'"));
        assertTrue(console("tellarix forward Nobody").contains("No bot named 'Nobody'"));
        assertEquals(players, Host.server.method_3760().method_14571().size());
        // Lowercase "leaver" removes the bot spawned as "Leaver", so despawn matches names
        // ignoring case.
        console("tellarix despawn leaver");
        assertNull(Host.server.method_3760().method_14566("Leaver"));
        assertEquals(players - 1, Host.server.method_3760().method_14571().size());
    }
}
