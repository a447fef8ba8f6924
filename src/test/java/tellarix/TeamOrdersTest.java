/*
 * Orders teams through console commands (raid, travel, volley), advances the world with tick
 * lines, and checks the reports, the blocks and what the bots carry. tickUntil is the shared wait:
 * it ticks in steps of 20 until the collected output holds a given text or max ticks pass, and
 * returns everything collected. A report that never comes therefore fails on the full output. Each
 * test uses its own coordinates, team and bot names, because the server booted once by StartTest
 * keeps every bot, team and block between tests.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tellarix.StartTest.bot;
import static tellarix.StartTest.console;
import static tellarix.StartTest.count;
import static tellarix.StartTest.overworld;
import static tellarix.StartTest.team;

import launcher.host.Host;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tellarix.bot.BotManager;
import tellarix.march.TeamMine;
import tellarix.march.TeamRaid;

/** Team orders at the console: raiding a zone, travelling to another dimension, shooting volleys. */
class TeamOrdersTest {

    @BeforeAll
    static void boot() throws Exception {
        StartTest.boot();
    }

    /** Ticks 20 at a time until the output holds the text (or max ticks pass); returns all of it. */
    private static String tickUntil(String text, int max) {
        StringBuilder out = new StringBuilder();
        // Checks only between steps, so up to 19 ticks may run past the report. A max of 4000
        // allows at most 200 "tick 20" lines.
        for (int t = 0; t < max && !out.toString().contains(text); t += 20) out.append(console("tick 20"));
        return out.toString();
    }

    @Test
    void aRaidLootsTheChestBlastsBurnsAndMinesTheBoxThenReports() {
        console("tp Player 240 64 -260");
        team("Raid", "Rd", 2);
        // A 5 by 4 by 3 plank box (60 blocks) plus the chest gives the 61 built blocks counted in
        // the raid box. The obsidian at y 63 lies below the box and is not counted. The chest
        // holds 5 golden apples and 10 bread.
        console("fill 233 63 -253 263 63 -233 obsidian", "fill 246 64 -244 250 67 -242 oak_planks", "setblock 248 64 -245 chest",
                "item replace block 248 64 -245 container.0 with golden_apple 5", "item replace block 248 64 -245 container.3 with bread 10");
        String out = console("tellarix raid Raid 245 64 -246 251 67 -240 4");
        assertTrue(out.contains("raids 61 built block(s) from 245, 64, -246 to 251, 67, -240 with 4 TNT per bot."), out);
        out = tickUntil("raided the area", 4000);
        // The 15 items are the chest's 5 plus 10, taken from its one container.
        assertTrue(out.contains("Team §eRaid§r raided the area: §e15§r item(s) looted from §e1§r container(s), §e"), out);
        // Any positive number of TNT and fires passes, but all 61 built blocks must be gone.
        assertTrue(out.matches("(?s).*§e[1-9]\\d*§r TNT set, §e[1-9]\\d*§r fire\\(s\\), §e61§r of §e61§r built block\\(s\\) destroyed.*"), out);
        assertNull(TeamRaid.get("Raid"));
        // Both the raid and the dig it started are removed once the report is printed.
        assertNull(TeamMine.get("Raid"), "the raid's dig ended with it");
        // Between them, the two bots carry the 5 items of that kind taken from the chest.
        assertEquals(5, count(bot("Rd_1"), class_1802.field_8463) + count(bot("Rd_2"), class_1802.field_8463), "the loot is carried");
        for (class_3222 b : new class_3222[] {bot("Rd_1"), bot("Rd_2")}) {
            // None of the three items lent to the bots for the raid is left in their inventories.
            assertEquals(0, count(b, class_1802.field_8626) + count(b, class_1802.field_8884) + count(b, class_1802.field_20412), "lent items taken back");
        }
    }

    @Test
    void aRaidWithNoTntMinesTheWholeBandAndLeavesTheFloor() {
        console("tp Player 316 64 -524");
        team("Dig", "Dg", 2);
        // The band spans 3 by 5 by 2, giving 30 cobblestone blocks. The player moves off to 310,
        // -530 first, and a TNT count of 0 leaves digging as the only way to clear it.
        console("fill 320 64 -520 322 68 -519 cobblestone", "tp Player 310 64 -530", "tellarix raid Dig 320 64 -520 322 68 -519 0");
        String out = tickUntil("raided the area", 4000);
        // 18 of 30 destroyed leaves 12, two 3 by 2 layers. The next check finds the block at y 65
        // still in place.
        assertTrue(out.contains("§e18§r of §e30§r built block(s) destroyed."), out);
        assertFalse(overworld().method_8320(new class_2338(320, 65, -520)).method_26215(), "the floor under the band stays");
    }

    @Test
    void aRaidOnABoxOverTheLimitOrWithNothingBuiltIsRefused() {
        console("tellarix team create Refused");
        // The box is 101 cubed, 1030301 blocks, over the 262144 limit.
        assertTrue(console("tellarix raid Refused 0 0 0 100 100 100").contains("That box holds 1030301 blocks; a raid takes at most 262144."));
        // The box at 300..310, 70..80 holds nothing built, so there is nothing to raid.
        assertTrue(console("tellarix raid Refused 300 70 300 310 80 310").contains("Nothing built in that box to raid."));
        assertTrue(console("tellarix raid Refused stop").contains("Team Refused is not raiding."));
    }

    @Test
    void aTeamBuildsAndLightsANetherPortalGoesThroughAndComesBack() {
        console("tp Player 300 64 -300");
        team("Trip", "Tr", 2);
        console("tp Player 300 64 -310");
        // With no portal near and no obsidian or lighter, the order is refused and the message
        // says what is missing.
        assertTrue(console("tellarix travel Trip nether").contains("to build one the group needs 10 obsidian and a flint and steel"
                + " or fire charge (it has 0 obsidian, nothing to light it)."));
        assertTrue(console("tellarix travel Trip mars").contains("No destination named 'mars': nether, end, overworld."));
        // The obsidian and the lighter go to different bots, and Tr_1, who holds the obsidian, is
        // the one named as the builder.
        console("give Tr_1 minecraft:obsidian 10", "give Tr_2 minecraft:flint_and_steel 1");
        assertTrue(console("tellarix travel Trip nether").contains("Team §eTrip§r: no portal near, §eTr_1§r is building one to the Nether."));
        String out = tickUntil("made it to", 1500);
        assertTrue(out.contains("Team §eTrip§r: portal open, going through."), out);
        assertTrue(out.contains("Team §eTrip§r made it to the Nether (2 bots)."), out);
        assertEquals(class_1937.field_25180, bot("Tr_1").method_51469().method_27983());
        // Tr_2's x lies within 8 blocks of 300 / 8 = 37.5, the place matching the start.
        assertTrue(Math.abs(bot("Tr_2").method_23317() - 300 / 8.0) < 8, "at the matching place: " + bot("Tr_2").method_73189());
        // "home" is accepted for the way back even though the error for "mars" lists only nether,
        // end and overworld.
        assertTrue(console("tellarix travel Trip home").contains("heading through the Nether portal at"));
        assertTrue(tickUntil("made it to", 1500).contains("Team §eTrip§r made it to the Overworld (2 bots)."));
        // The block at Tr_1's position is air, so it is standing outside the portal.
        assertTrue(Host.player.method_51469().method_8320(bot("Tr_1").method_24515()).method_26215(), "stepped out of the portal");
        // Once the team has arrived, the trip counts as over, and stop finds nothing to end.
        assertTrue(console("tellarix travel Trip stop").contains("Team Trip is not travelling."));
    }

    @Test
    void aVolleyShootsAPlayerDownAndAPointUntilTheArrowsRunOut() {
        console("tp Player 250 64 -360", "tellarix spawn 3 Ar", "tellarix team create Volley", "tellarix team add Volley Ar_1 Ar_2",
                "tellarix team create Unarmed", "tellarix team add Unarmed Ar_3", "give Ar_1 minecraft:bow 1", "give Ar_1 minecraft:arrow 7",
                "give Ar_2 minecraft:crossbow 1", "give Ar_2 minecraft:arrow 7", "tp Player 250 64 -335", "tellarix spawn 1 Target",
                "tp Player 230 64 -360");
        assertTrue(console("tellarix volley Unarmed at Target").contains("Nobody on team Unarmed carries a bow or crossbow with arrows."));
        // A bot on the shooting team is refused as a target.
        assertTrue(console("tellarix volley Volley at Ar_1").contains("Ar_1 is on team Volley."));
        assertTrue(console("tellarix volley Volley at Target").contains("Team §eVolley§r: 2 of 2 bots shooting at §eTarget§r, holding the line."));
        String out = tickUntil("stopped shooting", 400);
        // The shot count can be any number, but the reason must be that Target is down.
        assertTrue(out.matches("(?s).*Team §eVolley§r stopped shooting: §eTarget§r is down \\(\\d+ shots\\)\\..*"), out);
        assertFalse(bot("Target").method_5805());

        console("summon minecraft:pig 250 64 -340");
        // The decimal point is reported as the block 250 64 -340, where the pig stands, and
        // advance makes the line move forward as it shoots.
        out = console("tellarix volley Volley at 250.4 64.4 -339.6 advance");
        assertTrue(out.contains("shooting at §b250 64 -340§r, advancing."), out);
        out = tickUntil("stopped shooting", 600);
        assertTrue(out.matches("(?s).*Team §eVolley§r stopped shooting: out of arrows \\(\\d+ shots\\)\\..*"), out);
        // Both bots end with none of the counted item, in line with the "out of arrows" report.
        assertEquals(0, count(bot("Ar_1"), class_1802.field_8107) + count(bot("Ar_2"), class_1802.field_8107));
        assertTrue(console("tellarix volley Volley stop").contains("Team Volley is not shooting."));
    }

    @Test
    void aVolleyEndsWhenItsLastBotLeavesAndABotOfTheNameJoinsAfresh() {
        console("tp Player 320 64 -440", "tellarix spawn 1 Leaver", "tellarix team create Leaves", "tellarix team add Leaves Leaver",
                "give Leaver minecraft:bow 1", "give Leaver minecraft:arrow 5", "tp Player 320 64 -420", "tellarix volley Leaves at 320 64 -410", "tick 5");
        // Despawning the team's only bot ends the volley at once, with a report.
        assertTrue(console("tellarix despawn Leaver").contains("Team §eLeaves§r stopped shooting: no bots left"));
        console("tp Player 320 64 -440", "tellarix spawn 1 Leaver", "give Leaver minecraft:bow 1", "give Leaver minecraft:arrow 5", "tick 60");
        // A new bot named Leaver keeps all 5 arrows over 60 ticks, so it does not inherit the
        // ended volley.
        assertEquals(5, count(bot("Leaver"), class_1802.field_8107), "shoots at nothing unasked");
    }

    @Test
    void aBotWithAnAttackTargetIsLeftToTheFightAndItsVolleyWaits() {
        console("tp Player 280 64 -400", "tellarix spawn 1 Held", "tellarix team create Waits", "tellarix team add Waits Held",
                "give Held minecraft:bow 1", "give Held minecraft:arrow 5", "tp Player 280 64 -380");
        BotManager.setAttackTarget("Held", "Player");
        console("tellarix volley Waits at 280 64 -370", "tick 100");
        // While setAttackTarget holds the bot, the volley fires nothing over 100 ticks.
        assertEquals(5, count(bot("Held"), class_1802.field_8107), "no shot while the fight has it");
        BotManager.setAttackTarget("Held", null);
        console("tick 60");
        // Clearing the target with null lets the waiting volley shoot within 60 ticks.
        assertTrue(count(bot("Held"), class_1802.field_8107) < 5, "shoots once the fight is over");
        // Stopping it by hand reports that the player called it off.
        assertTrue(console("tellarix volley Waits stop").contains("Team §eWaits§r stopped shooting: called off by Player."));
    }
}
