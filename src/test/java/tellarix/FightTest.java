/*
 * Runs fights, chases and combat techniques between bots and mobs in the shared test world and
 * checks their outcome tick by tick. Each scenario is placed at its own z, 2000 and beyond in
 * steps of one or two hundred, so scenarios do not meet, and the Player is moved far off once the
 * bots are spawned at its position. The console drives most tests, while StunSlam, SwapTechniques
 * and IFrames are also called directly so each step can be checked on an exact tick. Every test
 * despawns its bots at the end.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tellarix.StartTest.bot;
import static tellarix.StartTest.console;
import static tellarix.StartTest.zombieNear;

import java.util.ArrayList;
import java.util.List;

import launcher.host.Host;
import net.minecraft.class_1282;
import net.minecraft.class_1642;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tellarix.bot.BotManager;
import tellarix.bot.ai.SwapTechniques;
import tellarix.settings.TechniqueConfig.StunSlamVariant;
import tellarix.util.IFrames;
import tellarix.util.StunSlam;

/** Bots fight their attack target with the combat techniques, as the console runs them. */
class FightTest {

    @BeforeAll
    static void boot() throws Exception {
        StartTest.boot();
    }

    /**
     * Used to find the cobblestone the bots placed while building.
     */
    private static boolean cobble(int x, int y, int z) {
        return Host.player.method_51469().method_8320(new class_2338(x, y, z)).method_27852(class_2246.field_10445);
    }

    @Test
    void aBotWithASwordClosesInHitsOnItsCooldownKillsAZombieAndTheTargetClears() {
        // Blade spawns at z 2000 with a diamond sword, the Player leaves for z 2100, and a zombie
        // stands 7 blocks away; 20 ticks let things settle before the fight.
        console("tp Player 0 64 2000", "tellarix spawn 1 Blade", "give Blade diamond_sword", "tp Player 0 64 2100",
                "summon zombie 7 64 2000", "tick 20");
        class_1642 z = zombieNear(bot("Blade"));
        // Fight takes an entity type, and the attack target then recorded for Blade is the zombie
        // found near it.
        assertTrue(console("tellarix fight Blade zombie").contains("Blade fights minecraft:zombie."));
        assertEquals(z.method_5820(), BotManager.getAttackTarget("Blade"));
        List<Integer> hits = new ArrayList<>();
        float hp = z.method_6032();
        // Records the index of each tick on which the zombie lost health, for up to 200 ticks or
        // until it dies.
        for (int t = 0; t < 200 && z.method_5805(); t++) {
            console("tick 1");
            if (z.method_6032() < hp) hits.add(t);
            hp = z.method_6032();
        }
        assertFalse(z.method_5805(), "the zombie died");
        // Three hits to kill, each at least 12 ticks after the last, show the bot waits for its
        // attack to charge instead of swinging every tick.
        assertEquals(3, hits.size(), "three sword hits: " + hits);
        for (int i = 1; i < hits.size(); i++) assertTrue(hits.get(i) - hits.get(i - 1) >= 12, "charged hits: " + hits);
        // One more tick lets the bot notice the death and drop its target.
        console("tick 1");
        assertNull(BotManager.getAttackTarget("Blade"));
        assertTrue(console("tellarix fight Blade").contains("Blade fights nothing."));
        console("tellarix despawn Blade");
    }

    @Test
    void aBotWithAMaceAndWindChargesLaunchesAndSmashes() {
        // The mace goes to slot 0 and the four wind charges to slot 1, which is the slot the count
        // check reads.
        console("tp Player 0 64 2200", "tellarix spawn 1 Maul", "give Maul mace", "give Maul wind_charge 4", "tp Player 0 64 2300",
                "summon zombie 4 64 2200", "tick 2", "tellarix fight Maul zombie");
        class_3222 b = bot("Maul");
        class_1642 z = zombieNear(b);
        double top = 0;
        float hp = z.method_6032(), biggest = 0;
        for (int t = 0; t < 60 && z.method_5805(); t++) {
            console("tick 1");
            top = Math.max(top, b.method_23318());
            biggest = Math.max(biggest, hp - z.method_6032());
            hp = z.method_6032();
        }
        // Above 68 from ground at 64 shows a launch; a single loss of more than 10 health can only
        // be a smash, by the bound in the message.
        assertTrue(top > 68, "launched to " + top);
        assertTrue(b.method_31548().method_5438(1).method_7947() < 4, "wind charges thrown");
        assertTrue(biggest > 10, "a smash, not a plain mace hit of 6 at most: " + biggest);
        console("tellarix despawn Maul");
    }

    @Test
    void aBotTowersUpToATargetOnAPillarAndBridgesAcrossAGap() {
        // Perch stands on a stone column from y 64 to 68 at x 5, so its feet are at 69; Climber
        // starts at x 0 with 16 cobblestone and must pillar up.
        console("fill 5 64 2400 5 68 2400 stone", "tp Player 5 69 2400", "tellarix spawn 1 Perch", "tp Player 0 64 2400",
                "tellarix spawn 1 Climber", "give Climber diamond_sword", "give Climber cobblestone 16", "tp Player 0 64 2500",
                "tellarix fight Climber Perch");
        double top = 0;
        for (int t = 0; t < 120; t++) {
            console("tick 1");
            top = Math.max(top, bot("Climber").method_23318());
        }
        // Above 68.9 is level with Perch's feet, cobblestone at y 64 and 68 under Climber's start
        // shows it built its own pillar, and Perch below 20 health shows it was hit.
        assertTrue(top > 68.9, "up to " + top);
        assertTrue(cobble(0, 64, 2400) && cobble(0, 68, 2400), "its own pillar");
        assertTrue(bot("Perch").method_6032() < 20, "it reached its target");

        // The air fill cuts a trench from x 3 to 8 down to y 50 across z 2600 to 2610; Across
        // waits at x 12 and Builder starts at x 0 with 32 cobblestone.
        console("fill 3 50 2600 8 63 2610 air", "tp Player 12 64 2605", "tellarix spawn 1 Across", "tp Player 0 64 2605",
                "tellarix spawn 1 Builder", "give Builder diamond_sword", "give Builder cobblestone 32", "tp Player 0 64 2700",
                "tellarix fight Builder Across");
        double far = 0;
        for (int t = 0; t < 120; t++) {
            console("tick 1");
            far = Math.max(far, bot("Builder").method_23317());
        }
        // Past x 9 means over the trench, and cobblestone at both ends of y 63 is the bridge.
        assertTrue(far > 9, "across to " + far);
        assertTrue(cobble(3, 63, 2605) && cobble(8, 63, 2605), "a bridge over the trench");
        assertTrue(bot("Across").method_6032() < 20);
        for (String n : List.of("Perch", "Climber", "Across", "Builder")) console("tellarix despawn " + n);
    }

    @Test
    void onTheWayToAGoalARiptideTridentCarriesASwimmerAndABotTowersToAGoalAbove() {
        // Diver starts at x 110, y 60 with a riptide 3 trident and follows the Player 80 blocks
        // away along x.
        console("tp Player 110 60 -30", "tellarix spawn 1 Diver", "give Diver minecraft:trident[enchantments={riptide:3}]",
                "tp Player 190 64 -30", "tellarix follow Diver Player");
        class_3222 d = bot("Diver");
        boolean spun = false;
        for (int t = 0; t < 25; t++) {
            console("tick 1");
            // Remembers whether the riptide spin was seen on any of the 25 ticks.
            spun |= d.method_6123();
        }
        // Reaching past x 130 means it covered at least 20 blocks in those ticks.
        assertTrue(spun && d.method_23317() > 130, "riptide from 110 to " + d.method_23317());

        // A stone column up to y 66 at x 6 puts the Player at 67; Stair starts at x 0 with
        // cobblestone, and cobblestone at y 64 there shows it towered.
        console("fill 6 64 2900 6 66 2900 stone", "tp Player 0 64 2900", "tellarix spawn 1 Stair", "give Stair cobblestone 16",
                "tp Player 6 67 2900", "tellarix follow Stair Player", "tick 120");
        assertTrue(bot("Stair").method_23318() > 66.9 && cobble(0, 64, 2900), "towered: " + bot("Stair").method_73189());
        // Following is ended before the bots are despawned.
        console("tellarix unfollow Diver", "tellarix unfollow Stair", "tellarix despawn Diver", "tellarix despawn Stair");
    }

    @Test
    void fightTellsOfNamesThatAreNotThereAndStopEndsIt() {
        console("tp Player 0 64 3000", "tellarix spawn 1 Brawler");
        // A missing target and a missing bot give different messages, and a failed fight leaves no
        // target set.
        assertTrue(console("tellarix fight Brawler Nobody").contains("There is no 'Nobody' here for Brawler to fight."));
        assertTrue(console("tellarix fight Ghost Player").contains("No bot named 'Ghost' is online."));
        assertNull(BotManager.getAttackTarget("Brawler"));
        assertTrue(console("tellarix fight Brawler Player").contains("Brawler fights Player."));
        // Fight with "stop" clears the target again.
        assertTrue(console("tellarix fight Brawler stop").contains("Brawler stops fighting."));
        assertNull(BotManager.getAttackTarget("Brawler"));
        console("tellarix despawn Brawler");
    }

    @Test
    void hitTimingRespectsInvulnerabilityOnlyFromAttackersAndFalls() {
        console("tp Player 0 64 3200", "summon zombie 0 64 3200");
        class_1642 z = zombieNear(Host.player);
        class_3218 level = Host.player.method_51469();
        console("tp Player 0 64 3300");
        // A zombie never hurt has no window to wait out.
        assertEquals(0, IFrames.forHit(z), "never hurt");
        z.method_64397(level, new class_1282("generic", null, null), 1);
        // Damage with no attacker and no fall gives 0: the next hit may land at once.
        assertEquals(0, IFrames.forHit(z), "no attacker: hit at once");
        // Eleven ticks pass before each new hurt so the previous one's window no longer blocks it.
        console("tick 11");
        z.method_64397(level, new class_1282("fall", null, null), 1);
        // A fall, like an attacker's hit below, gives a window of 20 that forHit reports.
        assertEquals(20, IFrames.forHit(z), "a fall's window counts");
        console("tick 11");
        z.method_64397(level, new class_1282("player_attack", Host.player, Host.player), 1);
        assertEquals(20, IFrames.forHit(z), "an attacker's window counts");
        // The zombie is removed so it does not linger in the shared world.
        z.method_31472();
    }

    @Test
    void theStunSlamKeepsItsCadenceAndTheAxeOpensAShield() {
        // Wall stands at x 2 looking at the spot where Slammer spawns and raises its shield for 20
        // ticks; Slammer holds the axe in slot 0 and the mace in slot 1.
        console("tp Player 2 64 3400", "tellarix spawn 1 Wall", "give Wall shield", "tp Player 0 64 3400", "tellarix spawn 1 Slammer",
                "give Slammer diamond_axe", "give Slammer mace", "tp Player 0 64 3500", "tellarix look Wall at 0.5 65 3400.5",
                "tellarix use Wall continuous", "tick 20");
        class_3222 s = bot("Slammer"), wall = bot("Wall");
        EffectiveSettings effs = EffectiveSettings.of("Slammer");
        assertTrue(wall.method_6039(), "the shield is up");
        StunSlam slam = new StunSlam();
        // With the trigger flag false, or -1 for the axe, tick makes only a plain hit.
        // LEGACY_1TICK does the axe and mace hits in one call and returns SMASHED.
        assertSame(StunSlam.Result.PLAIN, slam.tick(s, wall, 0, 1, StunSlamVariant.LEGACY_1TICK, false, effs), "not triggered");
        assertSame(StunSlam.Result.PLAIN, slam.tick(s, wall, -1, 1, StunSlamVariant.LEGACY_1TICK, true, effs), "no axe");
        assertSame(StunSlam.Result.SMASHED, slam.tick(s, wall, 0, 1, StunSlamVariant.LEGACY_1TICK, true, effs));
        assertFalse(wall.method_6039(), "the axe took the shield down");
        assertTrue(wall.method_6032() < 20, "and the mace hit went through");
        // With the shield down there is nothing to slam.
        assertSame(StunSlam.Result.PLAIN, slam.tick(s, wall, 0, 1, StunSlamVariant.LEGACY_1TICK, true, effs), "no shield up, no slam");

        // 120 ticks let the disabled shield come back before it is raised again.
        console("tick 120", "tellarix use Wall continuous", "tick 20");
        assertTrue(wall.method_6039(), "the shield is up again");
        // STANDARD spreads the combo over ticks: the axe hit from slot 0, a waiting tick, the swap
        // to the mace in slot 1, then the mace hit.
        assertSame(StunSlam.Result.HOLD, slam.tick(s, wall, 0, 1, StunSlamVariant.STANDARD, true, effs), "axe hit");
        assertEquals(0, s.method_31548().method_67532());
        console("tick 1");
        assertSame(StunSlam.Result.HOLD, slam.tick(s, wall, 0, 1, StunSlamVariant.STANDARD, true, effs), "waits");
        console("tick 1");
        assertSame(StunSlam.Result.HOLD, slam.tick(s, wall, 0, 1, StunSlamVariant.STANDARD, true, effs), "mace swap");
        assertEquals(1, s.method_31548().method_67532());
        console("tick 1");
        // Fall distance 2 and leaving the ground are set by hand so the final mace hit counts as a
        // falling one.
        s.field_6017 = 2;
        s.method_24830(false);
        assertSame(StunSlam.Result.SMASHED, slam.tick(s, wall, 0, 1, StunSlamVariant.STANDARD, true, effs), "mace hit while falling");
        // After the smash the combo has ended.
        assertFalse(slam.isRunning());
        console("tellarix despawn Wall", "tellarix despawn Slammer");
    }

    @Test
    void aBlockedHitPushesTheAttackerAwayFromTheBlocker() {
        // Hitter at z 3800 faces south toward Blocker at 3802, which faces north with its shield
        // up for 10 ticks before the single attack.
        console("tp Player 0 64 3800", "tellarix spawn 1 Hitter", "tp Player 0 64 3802", "tellarix spawn 1 Blocker", "give Blocker shield",
                "tp Player 0 64 3900", "tellarix look Blocker north", "tellarix look Hitter south", "tellarix use Blocker continuous", "tick 10",
                "tellarix attack Hitter once", "tick 10");
        assertEquals(20, bot("Blocker").method_6032(), "the shield took the hit");
        // Hitter's z below its spawn at 3800.5 shows it was pushed back north, away from the
        // blocker.
        assertTrue(bot("Hitter").method_23321() < 3800.5, "pushed away from the blocker: " + bot("Hitter").method_23321());
        console("tellarix despawn Hitter", "tellarix despawn Blocker");
    }

    @Test
    void theSwapTechniquesPickTheMaceFromTheSwordAndTheWindBurstMaceWhenFalling() {
        // The sword lands in slot 0, the plain mace in slot 1 and the wind-burst mace in slot 2;
        // the zombie stands 1.5 blocks away.
        console("tp Player 0 64 3600", "tellarix spawn 1 Swapper", "give Swapper diamond_sword", "give Swapper mace",
                "give Swapper minecraft:mace[enchantments={wind_burst:1}]", "tp Player 0 64 3700", "summon zombie 1.5 64 3600", "tick 20");
        class_3222 s = bot("Swapper");
        class_1642 z = zombieNear(s);
        SwapTechniques swap = new SwapTechniques(s);
        EffectiveSettings effs = EffectiveSettings.of("Swapper");
        // Right after this call the attack is uncharged, so maybeSwapAttack declines; 20 ticks
        // then charge it.
        s.method_7350();
        assertFalse(swap.maybeSwapAttack(z, 1, effs), "an uncharged attack swaps nothing");
        console("tick 20");
        float hp = z.method_6032();
        assertTrue(swap.maybeSwapAttack(z, 1, effs), "grounded, against light armour: the mace from the sword");
        // The stale swap hits with the mace selected but the sword's charge and damage, then
        // selects the sword again.
        assertEquals(7, hp - z.method_6032(), 1e-4, "a stale swap: the sword's charge and damage");
        assertEquals(0, s.method_31548().method_67532(), "the sword is held again");
        assertFalse(swap.consumeLaunchFlag());

        console("tick 20");
        // The zombie is readied for a second hit, and the bot is made to count as falling with
        // fall distance 2 and not on the ground.
        z.field_6008 = 0;
        s.field_6017 = 2;
        s.method_24830(false);
        assertTrue(swap.maybeSwapAttack(z, 1, effs), "falling: the wind-burst mace");
        // consumeLaunchFlag reports the wind burst, and an upward speed above 0.5 confirms the bot
        // was thrown.
        assertTrue(swap.consumeLaunchFlag());
        assertTrue(s.method_18798().field_1351 > 0.5, "the wind burst threw the bot up");
        assertEquals(0, s.method_31548().method_67532());
        z.method_31472();
        console("tellarix despawn Swapper");
    }
}
