/*
 * Drives the tellarix console commands for horse rides, boat convoys and happy-ghast airlifts,
 * advancing time with "tick" and checking both the reported text and where the bots and their
 * mounts end up. Every test shares one world, booted once, and works in its own far-off area,
 * building its team with team(...). The flak test also flips the static BotSettings.shootGhasts
 * and restores it in a finally block. The last test skips the console and calls WaterRoute.plan on
 * a hand-built pond to check the route's geometry.
 */
package tellarix.march;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tellarix.StartTest.bot;
import static tellarix.StartTest.console;
import static tellarix.StartTest.count;
import static tellarix.StartTest.overworld;
import static tellarix.StartTest.team;

import java.util.List;

import launcher.host.Host;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tellarix.BotSettings;
import tellarix.StartTest;

/** Horse rides, boat convoys and happy-ghast airlifts, as the console runs them; and water routes. */
class MountedMarchesTest {

    @BeforeAll
    static void boot() throws Exception {
        // Runs once for the whole class, so all tests see the same world and Host state.
        StartTest.boot();
    }

    /**
     * Gives the type id of whatever method_5854 returns for the bot, or "none" when that is null;
     * the tests compare against "none" to see that a bot has dismounted.
     */
    private static String vehicle(String name) {
        class_1297 v = bot(name).method_5854();
        return v == null ? "none" : v.method_5864().id();
    }

    /**
     * Counts only entities of the given type id in Host.player's current level for which
     * method_5805 holds; the tests expect 0 once spawned mounts are gone.
     */
    private static long alive(String type) {
        return Host.player.method_51469().entities().stream().filter(e -> e.method_5864().id().equals(type) && e.method_5805()).count();
    }

    @Test
    void aTeamRidesHorsesFoundOrSpawnedAndWalksTheRest() {
        console("tp Player -1300 64 -1300");
        team("Cav", "Rider", 4);
        // One horse stands ready three blocks east and Rider_1 holds one iron horse armour; with 3
        // horses asked for, the expected text reads 2 spawned, 1 given armour, and 4 - 3 = 1 bot
        // on foot.
        console("give Rider_1 minecraft:iron_horse_armor 1", "summon minecraft:horse -1297 64 -1300");
        String out = console("tellarix ride Cav -1240 -1260 grid 2 halt false 3");
        assertTrue(out.contains("Team §eCav§r: 4 bot(s) riding to -1240 -1260 on 3 horse(s) (2 spawned, 1 given armour), 1 on foot."), out);
        console("tick 20");
        // After 20 ticks exactly the three horse riders must be seated.
        long seated = List.of("Rider_1", "Rider_2", "Rider_3", "Rider_4").stream().filter(n -> vehicle(n).equals("minecraft:horse")).count();
        assertEquals(3, seated);
        out = console("tick 600");
        assertTrue(out.contains("Team §eCav§r arrived at -1240 -1260."), out);
        for (int i = 1; i <= 4; i++) {
            // On arrival every bot, the walker included, is off its horse and within 4 blocks of
            // the goal.
            assertEquals("none", vehicle("Rider_" + i));
            assertTrue(bot("Rider_" + i).method_73189().method_1022(new class_243(-1240, 64, -1260)) < 4, "Rider_" + i + " at " + bot("Rider_" + i).method_73189());
        }
        // The ride has already ended by itself, and the boats request is refused because this area
        // has no water within 32 blocks.
        assertTrue(console("tellarix ride Cav stop").contains("Team Cav has no horse ride."));
        assertTrue(console("tellarix boats Cav -1240 -1200").contains("No water within 32 blocks of team Cav."));
    }

    @Test
    void aMarchGivenDuringARideEndsTheRideAndIsWalked() {
        console("tp Player -1500 64 -1300");
        team("Turn", "Turner", 2);
        console("tellarix ride Turn -1440 -1300", "tick 20");
        assertTrue(console("tellarix march Turn -1500 -1280").contains("2 bot(s) marching to -1500 -1280"));
        // Issuing the march ends the ride at once, not on a later tick.
        assertNull(HorseRide.get("Turn"), "the ride is over");
        String out = console("tick 300");
        assertTrue(out.contains("Team §eTurn§r arrived at -1500 -1280."), out);
    }

    @Test
    void aBoatConvoySailsAcrossTheSeaAndLandsTheTeamOnTheFarShore() {
        console("tp Player 92 64 30");
        team("Navy", "Sailor", 3);
        String out = console("tellarix boats Navy 215 35");
        // Three bots need two boats, both spawned because none lie nearby.
        assertTrue(out.contains("Team §eNavy§r: 3 bot(s) sailing to 215 35 in 2 boat(s) (2 spawned)."), out);
        console("tick 150");
        for (int i = 1; i <= 3; i++) {
            assertEquals("minecraft:oak_boat", vehicle("Sailor_" + i));
            double x = bot("Sailor_" + i).method_23317();
            // After 150 ticks each sailor is still in a boat, partway between the start at x 92
            // and the goal at x 215.
            assertTrue(x > 100 && x < 200, "Sailor_" + i + " over the sea at " + x);
        }
        out = console("tick 450");
        assertTrue(out.contains("Team §eNavy§r arrived at 215 35."), out);
        for (int i = 1; i <= 3; i++) assertTrue(bot("Sailor_" + i).method_23317() > 201, "on the far shore: " + bot("Sailor_" + i).method_73189());
        // Spawned boats must be gone after arrival, not left floating.
        assertEquals(0, alive("minecraft:oak_boat"), "spawned boats are taken away");
    }

    @Test
    void anAirliftFliesTheTeamOnHappyGhastsSetsItDownAndTheGhastsLeave() {
        console("tp Player -600 64 -600");
        team("Air", "Flyer", 5);
        String out = console("tellarix airlift Air -540 -560");
        // Five bots fill two happy ghasts, both spawned.
        assertTrue(out.contains("Team §eAir§r: 5 bot(s) flying to -540 -560 on 2 happy ghast(s) (2 spawned)."), out);
        console("tick 100");
        for (int i = 1; i <= 5; i++) {
            assertEquals("minecraft:happy_ghast", vehicle("Flyer_" + i));
            assertTrue(bot("Flyer_" + i).method_23318() > 75, "up high: " + bot("Flyer_" + i).method_73189());
        }
        out = console("tick 500");
        assertTrue(out.contains("Team §eAir§r arrived at -540 -560."), out);
        for (int i = 1; i <= 5; i++) {
            class_3222 b = bot("Flyer_" + i);
            assertEquals("none", vehicle("Flyer_" + i));
            // Each flyer must be off its ghast, pass method_24828, and be within 5 blocks of the
            // goal.
            assertTrue(b.method_24828() && b.method_73189().method_1022(new class_243(-540, 64, -560)) < 5, "landed at " + b.method_73189());
        }
        assertEquals(0, alive("minecraft:happy_ghast"), "the spawned ghasts rose away and were removed");
    }

    @Test
    void anAirliftStoppedInFlightLandsWhereItIsAndATeamWithNoBotsHereIsRefused() {
        console("tp Player -900 64 -900");
        team("Lift", "Lifted", 2);
        console("tellarix airlift Lift -800 -900", "tick 80");
        // The stop order is given 80 ticks into a flight that starts at x -900 and aims at x -800.
        assertTrue(console("tellarix airlift Lift stop").contains("Team §eLift§r's happy ghasts land where they are."));
        console("tick 200");
        class_3222 b = bot("Lifted_1");
        // x < -830 shows the team was set down at least 30 blocks short of the goal.
        assertTrue(b.method_24828() && b.method_23317() < -830, "set down short of the goal: " + b.method_73189());
        assertNull(GhastAirlift.get("Lift"));
        // alive is checked before the teleport below, because it only looks at the player's
        // current level.
        assertEquals(0, alive("minecraft:happy_ghast"), "a stopped lift's spawned ghasts leave too");

        class_3218 nether = Host.server.method_3847(class_1937.field_25180);
        Host.player.method_48105(nether, 0, 64, 0, 0, 0);
        try {
            // All three commands are refused while the player stands in the nether and the team's
            // bots stay in the overworld.
            assertTrue(console("tellarix ride Lift 10 10").contains("No bots of team Lift are in this dimension."));
            assertTrue(console("tellarix boats Lift 10 10").contains("No bots of team Lift are in this dimension."));
            assertTrue(console("tellarix airlift Lift jump 10 10").contains("No bots of team Lift are in this dimension."));
        } finally {
            // In a finally block, so the player returns to the overworld even if an assertion
            // fails.
            Host.player.method_48105(overworld(), 0, 64, 0, 0, 0);
        }
    }

    @Test
    void withFlakOnBotsShootAtAHappyGhastCarryingAnEnemyAndWithItOffTheyLetItPass() {
        // Raider forms team Red alone; GunA and GunB stand at z -2004 and -1996, either side of
        // the z -2000 line the airlifts fly along, each with 64 arrows; the player then moves
        // away.
        console("tp Player -2000 64 -2000", "tellarix spawn 1 Raider", "tellarix team create Red", "tellarix team add Red Raider",
                "tp Player -1975 64 -2004", "tellarix spawn 1 GunA", "tp Player -1975 64 -1996", "tellarix spawn 1 GunB",
                "tellarix team create Blue", "tellarix team add Blue GunA GunB", "give GunA minecraft:bow 1", "give GunA minecraft:arrow 64",
                "give GunB minecraft:crossbow 1", "give GunB minecraft:arrow 64", "tp Player -1900 64 -2100", "tick 5");
        BotSettings.shootGhasts = false;
        try {
            assertTrue(console("tellarix airlift Red -1940 -2000", "tick 400").contains("Team §eRed§r arrived at -1940 -2000."));
            // 128 is the two stacks of 64 given above, so an unchanged total means no shots were
            // fired.
            assertEquals(128, count(bot("GunA"), class_1802.field_8107) + count(bot("GunB"), class_1802.field_8107), "flak off: nobody shoots");
            BotSettings.shootGhasts = true;
            // The return flight to x -2010 passes the gunners at x -1975 again, this time with
            // shooting on.
            console("tellarix airlift Red -2010 -2000", "tick 40");
            class_1309 ghast = (class_1309) bot("Raider").method_5854();
            assertEquals("minecraft:happy_ghast", ghast.method_5864().id());
            console("tick 160");
            int a = count(bot("GunA"), class_1802.field_8107), b = count(bot("GunB"), class_1802.field_8107);
            assertTrue(a < 64 && b < 64, "both shot: " + a + ", " + b);
            // Either the ghast's or the raider's method_6032 value must have dropped below 20.
            assertTrue(ghast.method_6032() < 20 || bot("Raider").method_6032() < 20, "and hit the ghast or its rider");
        } finally {
            // Restores the shared flag and stops the lift so that a failure here leaves no flak
            // setting or flying ghasts for other tests.
            BotSettings.shootGhasts = true;
            console("tellarix airlift Red stop", "tick 5");
        }
    }

    @Test
    void aWaterRouteKeepsToTheWaterAroundAnIslandAndEndsAtTheBank() {
        // A made-up pond one block deep in the nether's netherrack: x 0..29, z 0..19, with an
        // island at x 12..17, z 5..14 in its middle.
        class_3218 level = new class_3218(Host.server, class_1937.field_25180);
        for (int x = 0; x < 30; x++)
            for (int z = 0; z < 20; z++)
                if (x < 12 || x > 17 || z < 5 || z > 14) level.method_8501(new class_2338(x, 63, z), class_2246.field_10382.method_9564());
        // The start lies in the pond's west part, and the goal at x 36 lies beyond its east edge,
        // since water ends at x 29.
        WaterRoute r = WaterRoute.plan(level, new class_243(2.5, 64, 10.5), new class_243(36, 64, 10));
        // Samples the route every quarter block; each sampled point must be open water within
        // radius 1.
        for (double s = 0; s <= r.length; s += 0.25) {
            class_243 p = r.pointAt(s);
            assertTrue(r.openAt(p.field_1352, p.field_1350, 1), "on water: " + p);
        }
        class_243 end = r.pts.get(r.pts.size() - 1);
        // 29.5 is the centre of column x 29, the last water column before the bank.
        assertEquals(29.5, end.field_1352, 1e-9, "ends in the last water column, by the east bank");
        // The landing point is one column further east, at x 30.5, level with the top of the pond
        // at y 64.
        assertEquals(30.5, r.shore.field_1352, 1e-9);
        assertEquals(64, r.shore.field_1351, 1e-9);
        // A straight line from x 2.5 to 29.5 is 27 blocks, but it would cross the island, whose
        // z-span of 5 to 14 contains the start's z of 10.5; the detour must therefore be longer
        // than 28.
        assertTrue(r.length > 28 && r.length < 40, "round the island: " + r.length);
        // A yaw of -90, within 30 degrees, faces +x, that is, east.
        assertEquals(-90, r.yawAt(r.length), 30, "heading east at the end");

        // With no water near the start the route is one straight leg, open everywhere.
        WaterRoute dry = WaterRoute.plan(level, new class_243(80, 64, 80), new class_243(100, 64, 80));
        // Far from any water the plan is just start and goal, with no shore and a length of 100 -
        // 80 = 20.
        assertEquals(2, dry.pts.size());
        assertNull(dry.shore);
        assertEquals(20, dry.length, 1e-9);
        assertTrue(dry.openAt(500, 500, 8));
    }
}
