/*
 * Exercises the remaining hooks through the server that StartTest.boot brings up. Console commands
 * drive the player, bots and ticks, and assertions then read the world, team flags, Stats
 * counters, the registered interceptors and the death listeners. All tests share one world and
 * global settings, so each builds its scene at its own distant coordinates. restore then puts back
 * the block-explosion setting captured when the class loaded and returns the player to 0 64 -20.
 * Static helpers build a wall with TNT in front of it, probe the wall's middle, and select a
 * hotbar item by id.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tellarix.StartTest.bot;
import static tellarix.StartTest.console;
import static tellarix.StartTest.overworld;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import launcher.host.Host;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1511;
import net.minecraft.class_1541;
import net.minecraft.class_1542;
import net.minecraft.class_1701;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2595;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tellarix.api.TellaRixEvents;
import tellarix.bot.loadout.RandomGearGenerator;
import tellarix.perf.NearbyOthers;
import tellarix.platform.FabricPlatform;
import tellarix.platform.Platform;
import tellarix.stats.Stats;
import tellarix.team.TeamManager;
import tellarix.util.ExplosionRules;

/** The remaining hooks and rules: explosions, loot chests, input interceptors, stats and crowd lookups. */
class HooksTest {
    /**
     * Read when the class is initialised, before any test changes it, so restore can put back the
     * value that held before this class ran.
     */
    private static final boolean BLOCK_EXPLOSIONS = BotSettings.doBlockExplosion;

    @BeforeAll
    static void boot() throws Exception {
        // Called once before any test in this class; every console, overworld and Host.player call
        // below relies on it having run.
        StartTest.boot();
    }

    @AfterEach
    void restore() {
        BotSettings.doBlockExplosion = BLOCK_EXPLOSIONS;
        // Several tests teleport the player far away to stage their scenes, so each test starts
        // again from this spot.
        console("tp Player 0 64 -20");
    }

    /** Builds a stone wall 5 wide and 3 high along x at z, with TNT two blocks in front of its middle. */
    private static void wallWithTnt(int x, int z) {
        // The wall spans x to x+4 and y 64 to 66 in the row z, and the TNT sits at x+2, z-2. For
        // example, wallWithTnt(300, 305) fills 300..304 and places TNT at 302 64 303.
        console("fill " + x + " 64 " + z + " " + (x + 4) + " 66 " + z + " minecraft:stone",
                "setblock " + (x + 2) + " 64 " + (z - 2) + " minecraft:tnt");
    }

    private static boolean wallStands(int x, int z) {
        // Only the wall's centre block at x+2, 65, z is checked, the one facing the TNT. The
        // result of method_51366 on that block's state is what counts as standing.
        return overworld().method_8320(new class_2338(x + 2, 65, z)).method_51366();
    }

    /** Selects the player's hotbar slot holding the item. */
    private static void hold(String id) {
        List<class_1799> items = Host.player.method_31548().method_67533();
        // Only the nine hotbar slots are scanned, and slot takes a 1-based number. If several
        // slots match, the last one is selected, and the assertion fails when none holds the item.
        for (int i = 0; i < 9; i++) if (items.get(i).itemId().equals(id)) console("slot " + (i + 1));
        assertEquals(id, Host.player.method_6047().itemId());
    }

    @Test
    void tntLitNextToAWallBreaksItOnlyWhereTheRuleAndSettingAllowIt() {
        // The global setting starts off, so a wall breaks in the first step only if some other
        // rule allows it.
        BotSettings.doBlockExplosion = false;
        console("tp Player 0 64 -20", "give Player minecraft:flint_and_steel");
        hold("minecraft:flint_and_steel");
        wallWithTnt(300, 305);
        // useon targets the TNT block at 302 64 303 with the flint and steel, and 90 ticks are
        // waited for the blast.
        console("useon 302 64 303", "tick 90");
        assertTrue(wallStands(300, 305), "the player has no team and block explosions are off");

        // The player stands at 340 64 300 while Sapper spawns, so the bot appears beside the
        // second wall. The player then steps away, and the bot joins the team and gets its own
        // flint and steel.
        console("tellarix team create Sappers", "tp Player 340 64 300", "tellarix spawn 1 Sapper",
                "tp Player 0 64 -20", "tellarix team add Sappers Sapper", "give Sapper minecraft:flint_and_steel");
        // Only the team's flag is set, while the global setting stays off, so a broken wall here
        // comes from the team rule.
        TeamManager.get("Sappers").doBlockExplosion = true;
        wallWithTnt(338, 305);
        // The wall spans 338..342 at z 305, so the bot aims at the TNT block at 340 64 303 and
        // uses its item on it.
        console("tellarix look Sapper at 340.5 64.5 303.5", "tellarix use Sapper", "tick 90");
        assertFalse(wallStands(338, 305), "the bot's team lets its blasts break blocks");

        // TNT that nobody lit: near a swing of the player it counts as the player's, far from any it is nobody's.
        console("fill 30 64 30 34 66 30 minecraft:stone", "swing", "summon minecraft:tnt 32 64 28",
                "fill -300 64 -300 -296 66 -300 minecraft:stone", "summon minecraft:tnt -298 64 -302", "tick 90");
        // This wall stands because the unlit TNT at 32 64 28 is about 58 blocks from the player at
        // 0 64 -20 and appeared right after its swing. The blast is therefore the player's, and
        // the player has no team while the setting is off.
        assertTrue(wallStands(30, 30));
        // This wall falls because the TNT at -298 64 -302 is about 410 blocks from the player,
        // well past the 96-block reach. Nobody owns that blast, so no setting holds it back.
        assertFalse(wallStands(-300, -300));

        // With the global setting on, the player's own blast breaks the wall even though the
        // player has no team.
        BotSettings.doBlockExplosion = true;
        wallWithTnt(300, 320);
        hold("minecraft:flint_and_steel");
        console("useon 302 64 318", "tick 90");
        assertFalse(wallStands(300, 320));
    }

    @Test
    void explosionRulesFindThePlayerBehindABlast() {
        class_3218 level = overworld();
        class_3222 player = Host.player;
        // No entity is passed to this source, so the checks that use it must find the blast's
        // cause from the position, the direct entity and recent player actions.
        class_1282 blast = new class_1282("explosion", null, null);
        class_243 far = new class_243(-900, 64, 900);
        BotSettings.doBlockExplosion = false;
        // With the setting off, a source built with the player as its third argument makes the
        // blast the player's. The answer is a refusal even at a far spot with no entities.
        assertFalse(ExplosionRules.blocksAllowed(level, far, null, null, new class_1282("player_explosion", null, player)),
                "the damage source's attacker");

        // Owner-less TNT: the strike of a player within 96 blocks that came no later than a tick after it was lit.
        console("tp Player 2000 64 2000", "swing");
        // This point is 90 blocks along x from the player, just after its swing, inside the
        // 96-block reach.
        class_243 near = player.method_73189().method_1031(90, 0, 0);
        class_1541 tnt = new class_1541(level, near.field_1352, near.field_1351, near.field_1350, null);
        // With field_6012 set to 5, the swing counts as coming after the lighting. The blast is
        // not credited to the player, so blocks are allowed.
        tnt.field_6012 = 5;
        assertTrue(ExplosionRules.blocksAllowed(level, near, tnt, null, blast), "the strike came after the TNT was lit");
        // At 97 blocks the swing is out of reach, so the class_1541 built there is nobody's and
        // its blast may break blocks.
        class_243 beyond = player.method_73189().method_1031(97, 0, 0);
        assertTrue(ExplosionRules.blocksAllowed(level, beyond, new class_1541(level, beyond.field_1352, 64, beyond.field_1350, null), null, blast));

        // A block the player used this tick or the last explains a blast within 12 blocks with no direct
        // entity or an end crystal; any other direct entity keeps it unexplained.
        console("tick 2", "setblock 600 64 600 minecraft:stone", "useon 600 64 600");
        // The earlier two ticks age the swing out. The used stone is the only recent action, and
        // used marks its centre.
        class_243 used = new class_243(600.5, 64.5, 600.5);
        // This spot is 11 blocks from the used block, within 12, with no direct entity, so the
        // blast is explained and refused.
        assertFalse(ExplosionRules.blocksAllowed(level, used.method_1031(0, 0, 11), null, null, blast));
        // A class_1511 as the direct entity still leaves the blast explained by the used block.
        assertFalse(ExplosionRules.blocksAllowed(level, used, new class_1511(null, level), null, blast));
        // A class_1701 as the direct entity breaks the link to the used block, so blocks are
        // allowed.
        assertTrue(ExplosionRules.blocksAllowed(level, used, new class_1701(class_1299.field_6053, level), null, blast));
        // At 13 blocks the spot is past the 12-block radius, so blocks are allowed.
        assertTrue(ExplosionRules.blocksAllowed(level, used.method_1031(0, 0, 13), null, null, blast));
        console("tick 2");
        // Two more ticks make the use older than this tick or the last one.
        assertTrue(ExplosionRules.blocksAllowed(level, used, null, null, blast), "the note is too old");
    }

    @Test
    void aBotJoinsSilentlyOnlyWhileTheSettingSaysSo() {
        // silentCommands is global, so it is reset in finally even when the assertion fails.
        BotSettings.silentCommands = true;
        try {
            assertFalse(console("tellarix spawn 1 Hush").contains("Hush joined the game"));
        } finally {
            BotSettings.silentCommands = false;
        }
        // With the setting back off, the spawn command's console output includes the join line.
        assertTrue(console("tellarix spawn 1 Loud").contains("Loud joined the game"));
    }

    @Test
    void aPlacedLootChestHoldsRandomGearAndThePlacerGetsAnother() {
        // The lootchest command gives the player a chest, which is placed on top of 4 63 -30, so
        // the chest ends up at 4 64 -30.
        console("tp Player 0 64 -20", "tellarix lootchest");
        hold("minecraft:chest");
        console("useon 4 63 -30");
        // The cast to class_2595 fails if the placement left some other block entity there.
        class_2595 chest = (class_2595) overworld().method_8321(new class_2338(4, 64, -30));
        assertNotNull(chest);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < chest.method_5439(); i++) if (!chest.method_5438(i).method_7960()) items.add(chest.method_5438(i).itemId());
        // The chest must hold a weapon ending in _sword or _axe, a helmet and a shield. The item
        // list is printed when the check fails.
        assertTrue(items.stream().anyMatch(id -> id.endsWith("_sword") || id.endsWith("_axe")) && items.stream().anyMatch(id -> id.endsWith("_helmet"))
                && items.contains("minecraft:shield"), items.toString());
        // The placer is handed another chest, so a chest is still in hand after placing one.
        assertEquals("minecraft:chest", Host.player.method_6047().itemId());

        // The config's tier bounds hold for every piece; the chest's old content goes.
        for (int i = 0; i < chest.method_5439(); i++) chest.method_5447(i, new class_1799(class_1802.field_8229));
        // Tier bounds of 1 and 1 with a fixed seed of 7 make the fill repeatable, and n is the
        // count the call returns.
        int n = RandomGearGenerator.populateFfaChest(chest, Host.server.method_30611(), new RandomGearGenerator.LootConfig(1, 1), new Random(7));
        int gear = 0;
        for (int i = 0; i < chest.method_5439(); i++) {
            String id = chest.method_5438(i).itemId();
            assertFalse(id.equals("minecraft:bread"), "the old content is gone");
            // Every matching gear id must start with minecraft:diamond_. Exactly five pieces must
            // match, and n must be at least 8, so the chest holds more than the gear.
            if (id.matches(".*_(sword|axe|helmet|chestplate|leggings|boots)")) {
                assertTrue(id.startsWith("minecraft:diamond_"), id);
                gear++;
            }
        }
        assertEquals(5, gear);
        assertTrue(n >= 8);
    }

    @Test
    void swingsAndHotbarChangesReachTheInterceptorsWhichMayKeepTheSlot() {
        List<String> seen = new ArrayList<>();
        // A one-element array lets the anonymous class read a flag that the test flips between
        // steps.
        boolean[] keep = {false};
        Platform.InputInterceptor spy = new Platform.InputInterceptor() {
            @Override public void onSwing(class_3222 p) { seen.add("swing " + p.method_5820()); }
            // The returned flag decides the slot: when it is true, the platform keeps the old
            // slot, as the assertions below show.
            @Override public boolean onHotbarChange(class_3222 p, int from, int to) {
                seen.add(from + ">" + to);
                return keep[0];
            }
        };
        // The selection is set to slot 1, index 0, before the spy is registered, so this move is
        // not recorded.
        console("slot 1");
        FabricPlatform.INTERCEPTORS.add(spy);
        try {
            keep[0] = true;
            // slot 4 is index 3, so the spy records 0>3, because from and to are zero-based.
            console("swing", "slot 4");
            assertEquals(List.of("swing Player", "0>3"), seen);
            assertEquals(0, Host.player.method_31548().method_67532(), "the change was cancelled");
            keep[0] = false;
            console("slot 4");
            // With the flag false, the same command goes through and the index becomes 3.
            assertEquals(3, Host.player.method_31548().method_67532());
        } finally {
            // INTERCEPTORS is shared, so the spy is removed in finally, and slot 1 resets the
            // selection for later tests.
            FabricPlatform.INTERCEPTORS.remove(spy);
            console("slot 1");
        }
    }

    @Test
    void botDeathsKillsAndDamageToABotAreCountedWhileCountingIsOnAndTheDeathEventIsHeard() {
        List<String> heard = new ArrayList<>();
        TellaRixEvents.onDeath((victim, killer) -> heard.add(victim.method_5820() + " by " + (killer == null ? "nobody" : killer.method_5820())));
        // Slayer spawns at 400 64 0 and Slain at 400 64 2, and Slayer aims at the middle of
        // Slain's block before getting a diamond sword.
        console("tellarix stats on", "tp Player 400 64 0", "tellarix spawn 1 Slayer", "tp Player 400 64 2", "tellarix spawn 1 Slain",
                "tp Player 0 64 -20", "give Slayer minecraft:diamond_sword", "tellarix look Slayer at 400.5 65.5 2.5");
        // Baselines are taken first, so the checks below compare against earlier totals rather
        // than zero.
        long deaths = Stats.counts().getOrDefault("bot_deaths", 0L), kills = Stats.counts().getOrDefault("bot_kills", 0L);
        long dealt = Stats.counts().getOrDefault("damage_dealt", 0L);
        // Slayer attacks every 12 ticks while walking forward for 100 ticks, then stops.
        console("tellarix attack Slayer interval 12", "tellarix forward Slayer", "tick 100", "tellarix stop Slayer");
        assertEquals(List.of("Slain by Slayer"), heard);
        assertEquals(deaths + 1, Stats.counts().get("bot_deaths"));
        assertEquals(kills + 1, Stats.counts().get("bot_kills"));
        // Slain must have taken at least 20 more points of counted damage on the way to its death.
        assertTrue(Stats.counts().getOrDefault("damage_dealt", 0L) >= dealt + 20, "damage to the bot counted");
        assertTrue(console("tellarix stats").contains("bot_kills " + (kills + 1)));

        // With stats off, a bot killed by owner-less TNT still fires the death event with a null
        // killer, recorded as nobody, but no counter moves.
        console("tellarix stats off", "tp Player 440 64 0", "tellarix spawn 1 Blasted", "tp Player 0 64 -20", "summon minecraft:tnt 440.5 64 0.5", "tick 90");
        assertEquals(List.of("Slain by Slayer", "Blasted by nobody"), heard);
        assertEquals(deaths + 1, Stats.counts().get("bot_deaths"), "not counted while off");
    }

    @Test
    void aCrowdedLevelTakesItsLookupsFromTheBotGridAndTheOthersList() {
        // The crowd is built at -200 64 200, where the player stands while the bots spawn.
        int x = -200, z = 200;
        console("tp Player " + x + " 64 " + z);
        List<String> crowd = new ArrayList<>();
        // Bots are spawned until method_18456 on the level returns 66 entries, however many were
        // there already. They are named Crowd_0, Crowd_1 and so on, and all are despawned in
        // finally.
        while (overworld().method_18456().size() < 66) {
            String name = "Crowd_" + crowd.size();
            console("tellarix spawn 1 " + name);
            crowd.add(name);
        }
        try {
            // One bot walks from the crowd's spot into a minecart, another walks out through the crowd.
            console("tp Player 0 64 -20", "tp Crowd_0 " + x + " 64 " + (z + 2), "summon minecraft:tnt_minecart " + (x + 0.5) + " 64 " + (z + 4),
                    "tellarix forward Crowd_0", "tellarix left Crowd_1");
            // Three class_1802.field_8229 items are dropped at the crowd's centre for one of its
            // bots to pick up.
            class_1542 bread = new class_1542(overworld(), x + 0.5, 64, z + 0.5, new class_1799(class_1802.field_8229, 3));
            overworld().method_8649(bread);
            console("tick 40");
            class_3222 walker = bot("Crowd_0");
            // A non-null result from NearbyOthers.touching is taken as proof that the level counts
            // as crowded.
            assertNotNull(NearbyOthers.touching(overworld(), walker, walker.method_5829()), "the level counts as crowded");
            // The minecart is summoned at z 204, so the walker must stop at z 203.71, which is
            // 204.5 - 0.49 - 0.3, within 1e-3.
            assertEquals(z + 4.5 - 0.49 - 0.3, walker.method_23321(), 1e-3, "stopped by the minecart's side");
            // Bots from Crowd_2 onward got no movement command, so at least one of them must have
            // been pushed off the spawn column at -199.5, 200.5.
            assertTrue(crowd.subList(2, crowd.size()).stream().anyMatch(n -> bot(n).method_23321() != z + 0.5 || bot(n).method_23317() != x + 0.5), "the crowd was pushed aside");
            assertTrue(bread.method_31481(), "someone in the crowd picked the bread up");
        } finally {
            for (String name : crowd) console("tellarix despawn " + name);
        }
    }
}
