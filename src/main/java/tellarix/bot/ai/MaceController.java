/*
 * Runs a per-tick mace combo as a four-phase state machine, driven by tick() with the current
 * target and its distance. IDLE checks a chain of gates, then records the held slot and rolls a
 * climb height. LAUNCHING fires the wind-charge slot and jumps. AIRBORNE holds the mace while
 * steering, and SMASHING strikes through StunSlam once in range with enough fall distance. Every
 * exit path selects prevSlot again and sets a cooldown. cooldownLeft drops by one on every tick()
 * call, whatever the phase.
 */
package tellarix.bot.ai;

import java.util.Random;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.bot.InventoryWatcher;
import tellarix.compat.McCompat;
import tellarix.settings.TechniqueConfig;
import tellarix.util.BotCommands;
import tellarix.util.BotMath;
import tellarix.util.EquipmentSync;
import tellarix.util.InventoryUtils;
import tellarix.util.StunSlam;
import tellarix.util.SwapEngine;

public final class MaceController {

    /**
     * Order is the combo sequence; each phase moves only forward or back to IDLE.
     */
    private enum Phase {
        IDLE,
        LAUNCHING,
        AIRBORNE,
        SMASHING
    }

    private Phase phase = Phase.IDLE;
    private int phaseTick = 0;
    private int cooldownLeft = 0;
    private double launchY = 0;
    private double targetHeight = 0;
    private int prevSlot = 0;

    private int maceSlot = -1;
    private int windChargeSlot = -1;

    /**
     * All limits are counted in tick() calls; each phase counts from 1 on its first tick because
     * handlers increment phaseTick before testing it.
     */
    private static final int MAX_AIRBORNE_TICKS = 80;
    private static final int MAX_SMASH_TICKS = 40;
    private static final int COOLDOWN_TICKS = 12;
    private static final int ABORT_COOLDOWN = 10;
    private static final int ROLL_COOLDOWN = 20;

    private static final double MIN_FALL_DIST = 1.5;

    private static final double TRIGGER_RANGE = 10.0;

    /**
     * Builds a fresh EffectiveSettings for the bot's name on each call, so range changes apply on
     * the next smash tick.
     */
    private double attackRange() {
        return new EffectiveSettings(bot.method_5820()).attackRange();
    }

    /**
     * Static, so all controllers share one generator for height rolls.
     */
    private static final Random RNG = new Random();

    private final StunSlam stunSlam = new StunSlam();

    private final class_3222 bot;
    private final MinecraftServer server;

    public MaceController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
    }

    /**
     * Returns true while the controller keeps control this tick, and false when idle, finished or
     * aborted. The decrement runs before dispatch, so a cooldown of 12 set on one tick blocks
     * starts until the twelfth call after it.
     */
    public boolean tick(class_1309 target, double dist) {
        if (cooldownLeft > 0) cooldownLeft--;
        return switch (phase) {
            case IDLE       -> tickIdle(target, dist);
            case LAUNCHING  -> tickLaunching();
            case AIRBORNE   -> tickAirborne(target);
            case SMASHING   -> tickSmashing(target);
        };
    }

    public boolean isExecuting() { return phase != Phase.IDLE; }

    int cooldownLeft() { return cooldownLeft; }

    /**
     * findWindChargeSlot may move a wind charge into the hotbar, so this check can change the
     * inventory.
     */
    public boolean hasGearForCombo() {
        return findMaceSlot() >= 0 && findWindChargeSlot() >= 0;
    }

    /**
     * Restores prevSlot only when a combo was underway; cooldownLeft is left as is.
     */
    public void reset() {
        if (phase != Phase.IDLE) {
            InventoryUtils.select(bot.method_31548(), prevSlot);
        }
        phase = Phase.IDLE;
        phaseTick = 0;
        if (crouchBoostActive) { bot.method_5660(false); crouchBoostActive = false; }
    }

    /**
     * Name of the last gate tickIdle reached, or "started" once a launch begins.
     */
    String idleWhy = "-";

    private boolean tickIdle(class_1309 target, double dist) {
        idleWhy = "technique";
        if (!EffectiveSettings.of(bot.method_5820()).techniques().windchargeMace) return false;
        idleWhy = "target";
        if (target == null || !target.method_5805()) return false;
        idleWhy = "cooldown";
        if (cooldownLeft > 0) return false;
        idleWhy = "air";
        if (!bot.method_24828()) return false;
        idleWhy = "range";
        if (dist > TRIGGER_RANGE) return false;
        idleWhy = "wcCooldown";
        float wcLeft = bot.method_7357().method_7905(new class_1799(class_1802.field_49098), 0f);
        boolean discipline = new EffectiveSettings(bot.method_5820()).techniques().wcFullCooldownDiscipline;
        // The value from method_7905 for a wind-charge stack must be 0 under discipline, or at
        // most 0.2 otherwise; 0.15 passes only without discipline.
        if (wcLeft > (discipline ? 0.0f : 0.2f)) return false;
        idleWhy = "slots";
        maceSlot = findMaceSlot();
        windChargeSlot = findWindChargeSlot();
        // The found slots are kept in fields for the later phases.
        if (maceSlot < 0 || windChargeSlot < 0) return false;
        idleWhy = "roll";
        // A failed roll sets a 20-tick cooldown so the roll is not retried every tick.
        if (!EffectiveSettings.of(bot.method_5820()).roll()) {
            cooldownLeft = ROLL_COOLDOWN;
            return false;
        }
        idleWhy = "started";

        // Saved before any slot change so reset, abort and the smash path can restore it.
        prevSlot = bot.method_31548().method_67532();
        targetHeight = rollTargetHeight();
        enterPhase(Phase.LAUNCHING);
        return true;
    }

    private boolean tickLaunching() {
        phaseTick++;

        InventoryUtils.select(bot.method_31548(), windChargeSlot);

        bot.method_36457(80f);

        BotCommands.stopMoving(server, bot.method_5820());
        bot.method_5728(false);

        // Wait a few ticks for the wind charge cooldown before giving up
        if (bot.method_7357().method_7904(new class_1799(class_1802.field_49098))) {
            // Waits through phaseTick 1 to 4 and aborts on the fifth blocked tick.
            if (phaseTick > 4) { abort(); return false; }
            return true;
        }

        // Reference height for heightGained, taken just before firing.
        launchY = bot.method_23318();

        boolean crouch = new EffectiveSettings(bot.method_5820()).techniques().wcCrouchBoost;
        // Crouch is set before firing and undone if firing fails; otherwise faceTarget releases it
        // on the first airborne tick, or abort and reset do when the combo ends before that.
        if (crouch) bot.method_5660(true);
        if (!fireWindCharge()) {
            if (crouch) bot.method_5660(false);
            abort(); return false;
        }

        BotCommands.jumpOnce(server, bot.method_5820());

        if (crouch) crouchBoostActive = true;

        enterPhase(Phase.AIRBORNE);
        return true;
    }

    private boolean tickAirborne(class_1309 target) {
        phaseTick++;
        if (target == null || !target.method_5805()) { abort(); return false; }

        // Upper bound so a combo that never starts descending cannot hold control forever.
        if (phaseTick > MAX_AIRBORNE_TICKS) { abort(); return false; }

        InventoryUtils.select(bot.method_31548(), maceSlot);

        double heightGained = bot.method_23318() - launchY;
        double yVel = bot.method_18798().field_1351;

        faceTarget(target);
        driftToward(target);

        // Switches only while descending, after climbing targetHeight; with launchY 64 and
        // targetHeight 4.3, y 68.5 and falling qualifies.
        boolean reachedGoal = (yVel < -0.05) && (heightGained >= targetHeight);

        // Fallback when the roll height is never reached: any descent after 20 airborne ticks
        // starts the smash.
        boolean alreadyFalling = (yVel < -0.05) && (phaseTick > 20);

        if (reachedGoal || alreadyFalling) {
            enterPhase(Phase.SMASHING);
        }
        return true;
    }

    private boolean tickSmashing(class_1309 target) {
        phaseTick++;

        if (target == null || !target.method_5805()) { abort(); return false; }
        if (phaseTick > MAX_SMASH_TICKS) { abort(); return false; }

        InventoryUtils.select(bot.method_31548(), maceSlot);
        faceTarget(target);
        driftToward(target);

        double dist = bot.method_5739(target);
        boolean inRange = dist <= attackRange();

        boolean hasFall = bot.field_6017 > MIN_FALL_DIST && MaceSmashGates.botMayUseSmashFallBonus(bot);
        // method_24828 is ignored for the first three smash ticks.
        boolean landed = bot.method_24828() && phaseTick > 3;

        if (inRange && hasFall) {
            // Without a method_6057 result the bot keeps falling and waiting, and aborts only once
            // landed.
            if (!bot.method_6057(target)) {

                if (landed) { abort(); return false; }
                return true;
            }
            bot.method_5728(true);
            EffectiveSettings ssEffs = EffectiveSettings.of(bot.method_5820());
            TechniqueConfig ssCfg = ssEffs.techniques();
            // The axe slot may be -1; StunSlam gets both slots and the technique settings.
            StunSlam.Result ssRes = stunSlam.tick(bot, target, findAxeSlot(), maceSlot, ssCfg.stunSlamVariant, ssCfg.stunSlam, ssEffs);
            // HOLD stays in SMASHING, so the next tick calls stunSlam.tick again.
            if (ssRes == StunSlam.Result.HOLD) return true;
            // Plain mace hit when the stun slam did not land the smash itself
            if (ssRes != StunSlam.Result.SMASHED) {

                InventoryUtils.select(bot.method_31548(), maceSlot);
                EquipmentSync.syncNow(bot);
                bot.method_7324(target);
                McCompat.swing(bot, class_1268.field_5808);
            }
            // Success takes a 12-tick cooldown versus 10 for an abort.
            InventoryUtils.select(bot.method_31548(), prevSlot);
            cooldownLeft = COOLDOWN_TICKS;
            enterPhase(Phase.IDLE);
            return false;
        }

        if (landed) {
            abort(); return false;
        }
        return true;
    }

    /**
     * Resetting phaseTick here is what gives each phase its own timeout clock.
     */
    private void enterPhase(Phase next) {
        phase = next;
        phaseTick = 0;
    }

    /**
     * Every failure path funnels here, so the held slot is always restored before IDLE.
     */
    private void abort() {
        InventoryUtils.select(bot.method_31548(), prevSlot);
        cooldownLeft = ABORT_COOLDOWN;
        if (crouchBoostActive) { bot.method_5660(false); crouchBoostActive = false; }
        enterPhase(Phase.IDLE);
    }

    private boolean fireWindCharge() {
        return SwapEngine.fireWindCharge(bot, windChargeSlot, 80f);
    }

    /**
     * Returns -1 unless InventoryWatcher reports a hotbar index, 0 to 8. It then picks the hotbar
     * mace with the highest ItemEvaluator score; ties keep the lower slot because the test is
     * strict, and scores of -1 or less are never chosen.
     */
    private int findMaceSlot() {
        int first = InventoryWatcher.find(bot, class_1802.field_49814);
        if (first < 0 || first >= 9) return -1;
        var inv = bot.method_31548();
        int best = -1;
        double bestScore = -1;
        for (int i = 0; i < 9; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_31574(class_1802.field_49814)) {
                double score = ItemEvaluator.scoreMace(s);
                if (score > bestScore) { bestScore = score; best = i; }
            }
        }
        return best;
    }

    /**
     * First hotbar slot whose stack has tag field_42612, or -1.
     */
    private int findAxeSlot() {
        var inv = bot.method_31548();
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_31573(class_3489.field_42612)) return i;
        }
        return -1;
    }

    /**
     * Prefers the first hotbar match; otherwise it moves one found elsewhere and returns whatever
     * moveToHotbarSafe gives.
     */
    private int findWindChargeSlot() {
        var inv = bot.method_31548();
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_49098)) return i;
        }

        int i = InventoryWatcher.find(bot, class_1802.field_49098);
        if (i < 0) return -1;
        return InventoryUtils.moveToHotbarSafe(inv, i);
    }

    /**
     * Uniform in [4.0, 5.0), so climb heights vary between combos.
     */
    private double rollTargetHeight() {
        return 4.0 + RNG.nextDouble();
    }

    private boolean crouchBoostActive = false;

    private final DiveLead lead = new DiveLead();

    /**
     * Aims at the target's method_23318 by default. With HORIZONTAL preference and method_7261(0f)
     * above 0.9, it aims at method_23320 minus 0.4 instead. The first angle goes to both
     * method_36456 and field_6241.
     */
    private void faceTarget(class_1309 target) {
        if (crouchBoostActive) { bot.method_5660(false); crouchBoostActive = false; }
        TechniqueConfig.HitPreference hitPref = new EffectiveSettings(bot.method_5820()).techniques().wcHitPreference;
        double aimY = target.method_23318();

        if (hitPref == TechniqueConfig.HitPreference.HORIZONTAL && bot.method_7261(0f) > 0.9f) {
            aimY = target.method_23320() - 0.4;
        }
        float[] look = BotMath.overheadSafeAngles(
                bot.method_36454(),
                target.method_23317() - bot.method_33571().field_1352,
                aimY - bot.method_23320(),
                target.method_23321() - bot.method_33571().field_1350);
        bot.method_36456(look[0]);
        bot.method_36457(look[1]);
        bot.field_6241 = look[0];
    }

    private void driftToward(class_1309 target) {
        // Height above the target is clamped to at least 0 and vertical velocity to at most 0
        // before ticksToDrop, so the lead never uses a negative drop or upward speed.
        class_243 aimPt = lead.lead(target,
            DiveLead.ticksToDrop(
                Math.max(0, bot.method_23318() - target.method_23320()),
                Math.min(0, bot.method_18798().field_1351)));
        double tx = aimPt.field_1352 - bot.method_23317();
        double tz = aimPt.field_1350 - bot.method_23321();
        double horiz = Math.sqrt(tx * tx + tz * tz);
        // Vertical distance uses the target's method_23318, not the lead point; tx 3, tz 4 and no
        // height gap give 5, so the bot moves with method_5728(true).
        double dist = Math.sqrt(horiz * horiz + Math.pow(target.method_23318() - bot.method_23318(), 2));
        if (dist > 1.5 && horiz > 0.05) {
            BotCommands.moveToward(server, bot, tx, tz);
            bot.method_5728(dist > 3.0);
        } else {
            BotCommands.stopMoving(server, bot.method_5820());
            bot.method_5728(false);
        }
    }
}
