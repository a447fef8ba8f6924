/*
 * Drives bots through the follow, march, wander and guard commands on the shared server, ticking
 * the world and then measuring where the bots stand. Each test works in its own strip of z and
 * despawns its bots at the end. The assertions check both the console replies and the targets
 * BotManager reports. The final test calls FollowFormation.slotWorldSpaced directly, without
 * ticking the server.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tellarix.StartTest.bot;
import static tellarix.StartTest.console;
import static tellarix.StartTest.team;
import static tellarix.StartTest.zombieNear;

import java.util.ArrayList;
import java.util.List;

import launcher.host.Host;
import net.minecraft.class_1642;
import net.minecraft.class_243;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tellarix.bot.BotManager;
import tellarix.bot.ai.FollowFormation;

/** Bots follow in formation, march on foot, wander and guard, as the console runs them. */
class MovingBotsTest {

    @BeforeAll
    static void boot() throws Exception {
        StartTest.boot();
    }

    /**
     * Only x and z are measured, so bots standing at different heights still compare by their
     * horizontal distance.
     */
    private static double flat(class_3222 e, double x, double z) {
        return Math.hypot(e.method_23317() - x, e.method_23321() - z);
    }

    @Test
    void threeBotsFollowInACircleAndKeepUpAfterATeleport() {
        // Three bots spawn beside the player at 0 64 300 and each is told to follow in a circle,
        // with 80 ticks to settle.
        console("tp Player 0 64 300", "tellarix spawn 3 Ring", "tellarix follow Ring_1 Player circle",
                "tellarix follow Ring_2 Player circle", "tellarix follow Ring_3 Player circle", "tick 80");
        List<class_3222> ring = List.of(bot("Ring_1"), bot("Ring_2"), bot("Ring_3"));
        // The player moves 30 along x and 20 along z, and the ring gets 250 ticks to catch up.
        console("tp Player 30 64 320", "tick 250");
        for (class_3222 b : ring) {
            double d = flat(b, 30.5, 320.5);
            // Each bot must stand between 2 and 4.2 blocks from the player's block centre at 30.5,
            // 320.5.
            assertTrue(d > 2 && d < 4.2, b.method_5820() + " is " + d + " from Player");
            // This lookup lowercases the name, while the null check after unfollow passes the name
            // as typed.
            assertEquals("Player", BotManager.getFollowTarget(b.method_5820().toLowerCase()));
        }
        // Ring_1 and Ring_2 standing more than 3 blocks apart shows they took different slots.
        assertTrue(flat(ring.get(0), ring.get(1).method_23317(), ring.get(1).method_23321()) > 3, "slots are apart");
        assertTrue(console("tellarix unfollow Ring_1").contains("1 bot(s) stopped following."));
        assertNull(BotManager.getFollowTarget("Ring_1"));
        console("tellarix despawn Ring_1", "tellarix despawn Ring_2", "tellarix despawn Ring_3");
    }

    @Test
    void aTeamMarchesToAPointInAGridAndStopStopsItHalfWay() {
        console("tp Player 0 64 340");
        team("Feet", "Foot", 4);
        console("tp Player 0 64 330", "tick 5");
        // The reply must echo the four bots, the target 30 340 and the grid formation.
        String out = console("tellarix march Feet 30 340 grid 2");
        assertTrue(out.contains("4 bot(s) marching to 30 340 in a grid"), out);
        out = console("tick 400");
        assertTrue(out.contains("Team §eFeet§r arrived at 30 340."), out);
        // After 400 ticks each of Foot_1 to Foot_4 must be within 2.5 blocks of 29, 340.5.
        for (int i = 1; i <= 4; i++) assertTrue(flat(bot("Foot_" + i), 29, 340.5) < 2.5, "Foot_" + i + " at " + bot("Foot_" + i).method_73189());

        // The return march to x 0 is stopped after 80 ticks.
        console("tellarix march Feet 0 340", "tick 80");
        assertTrue(console("tellarix march Feet stop").contains("Team §eFeet§r stopped marching."));
        console("tick 10");
        double x = bot("Foot_1").method_23317();
        console("tick 40");
        // After 10 settling ticks, Foot_1's x must not change over 40 more. It must also lie
        // between 5 and 25, so it stopped partway between 30 and 0.
        assertEquals(x, bot("Foot_1").method_23317(), 1e-9);
        assertTrue(x > 5 && x < 25, "half-way: " + x);
        // A second stop on a team that is no longer marching gets a refusal.
        assertTrue(console("tellarix march Feet stop").contains("Team Feet is not marching."));
        for (int i = 1; i <= 4; i++) console("tellarix despawn Foot_" + i);
    }

    @Test
    void anUnknownTeamOrATeamWithoutBotsHereIsRefused() {
        assertTrue(console("tellarix march Nope 10 10").contains("No team named 'Nope'."));
        console("tellarix team create Empty");
        // A team that exists but has no bots in this dimension is refused with its own message.
        assertTrue(console("tellarix march Empty 10 10").contains("No bots of team Empty are in this dimension."));
    }

    @Test
    void aWanderingBotStrollsWithinItsRadiusUntilStopped() {
        console("tp Player 0 64 380", "tellarix spawn 1 Stroller", "tp Player 0 64 400", "tick 5");
        // A radius of 2 is below the minimum of 3, so the argument is rejected before the command
        // runs.
        assertTrue(console("tellarix wander Stroller 2").contains("Integer must not be less than 3, found 2"));
        // This sets a radius of 8 around 0.5, 64, 380.5.
        assertTrue(console("tellarix wander Stroller 8 0.5 64 380.5").contains("will wander within §e8§r blocks (1 bot(s))"));
        class_3222 b = bot("Stroller");
        List<class_243> seen = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            console("tick 20");
            // The bot is sampled every 20 ticks for 40 rounds, and the 8.7 bound leaves a small
            // margin over the radius of 8.
            assertTrue(flat(b, 0.5, 380.5) < 8.7, "out of the area: " + b.method_73189());
            seen.add(b.method_73189());
        }
        // At least one sample must differ from the first by more than 4 under method_1025.
        assertTrue(seen.stream().anyMatch(p -> p.method_1025(seen.get(0)) > 4), "it strolled");
        assertTrue(console("tellarix wander Stroller stop").contains("stopped wandering (1 had an area)"));
        console("tick 10");
        class_243 at = b.method_73189();
        console("tick 200");
        // After stopping, 10 ticks let the bot come to rest, and then 200 more must leave its
        // position unchanged.
        assertEquals(at, b.method_73189());
        assertTrue(console("tellarix wander Stroller show").contains("has no wander area"));
        console("tellarix despawn Stroller");
    }

    @Test
    void aGuardTakesTheAttackTargetOfAHostileMobNearItsPlayer() {
        console("tp Player 0 64 440", "tellarix spawn 1 Guardian", "tellarix guard Guardian Player", "tick 40");
        // With no hostile near yet, the guard has no attack target.
        assertNull(BotManager.getAttackTarget("Guardian"));
        // The zombie is summoned 8 blocks from the player, and 5 ticks are given for the guard to
        // pick it up.
        String out = console("summon minecraft:zombie 8 64 440", "tick 5");
        class_1642 zombie = zombieNear(Host.player);
        assertTrue(out.contains("Guardian takes on minecraft:zombie near you."), out);
        assertEquals(zombie.method_5820(), BotManager.getAttackTarget("Guardian"));
        zombie.method_31472();
        console("tick 2");
        // Removing the zombie must clear the target within 2 ticks.
        assertNull(BotManager.getAttackTarget("Guardian"), "the threat is gone");
        assertTrue(console("tellarix guard Guardian stop").contains("1 bot(s) stopped guarding."));
        // Stopping the guard also clears its follow target.
        assertNull(BotManager.getFollowTarget("Guardian"));
        console("tellarix despawn Guardian");
    }

    @Test
    void aGuardLetsGoOfItsFightOnceThePlayerIsPastTheLeash() {
        console("tp Player 60 64 480", "tellarix spawn 1 Leashed", "tellarix guard Leashed Player", "tick 20",
                "summon minecraft:zombie 66 64 480", "tick 5");
        class_1642 zombie = zombieNear(Host.player);
        assertEquals(zombie.method_5820(), BotManager.getAttackTarget("Leashed"));
        // The zombie stays 6 blocks from the player's old spot while the player jumps 150 along z,
        // which leaves the fight past the leash.
        console("tp Player 60 64 630", "tick 5");
        assertNull(BotManager.getAttackTarget("Leashed"), "the zombie is past the leash");
        zombie.method_31472();
        console("tellarix guard Leashed stop", "tellarix despawn Leashed");
    }

    @Test
    void formationSlotsFaceTheYawAndKeepTheirSpacing() {
        class_243 at = new class_243(10, 64, 10);
        // Facing +x (yaw -90): the second row of a grid stands one spacing behind, toward -x.
        class_243 front = FollowFormation.slotWorldSpaced(FollowFormation.Type.GRID, 0, 4, 2, at, -90, 2);
        class_243 back = FollowFormation.slotWorldSpaced(FollowFormation.Type.GRID, 2, 4, 2, at, -90, 2);
        // Slot 2 differs from slot 0 only in x, by one spacing of 2, going from 10 to 8.
        assertEquals(10, front.field_1352, 1e-9);
        assertEquals(8, back.field_1352, 1e-9);
        assertEquals(front.field_1350, back.field_1350, 1e-9);
        // Type NONE returns the anchor point itself, whatever the slot, count, width, yaw and
        // spacing.
        assertEquals(at, FollowFormation.slotWorldSpaced(FollowFormation.Type.NONE, 3, 8, 8, at, 0, 3));
    }
}
