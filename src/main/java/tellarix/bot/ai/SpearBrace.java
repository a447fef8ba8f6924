/*
 * Runs a per-bot spear brace as a small state machine driven by tick. While no diver is set, tick
 * checks whether a brace may start, and begin records the diver, the spear slot and the starting
 * heights, then starts using the main-hand item. Each later tick re-aims at the diver and lets the
 * kinetic weapon deal contact damage. stop is the single exit: it releases the spear, restores the
 * earlier hotbar slot and sets the rest period that tick checks before starting a new brace.
 */
package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.world.item.component.KineticWeapon;

import tellarix.TellaRix;
import tellarix.compat.VexSpear;
import tellarix.compat.VexStab;
import tellarix.util.BotMath;
import tellarix.util.InventoryUtils;
import tellarix.util.VexLog;

/**
 * Spear brace: while a player drops toward the bot from above, the bot holds a kinetic
 * weapon out and aims it at the diver, so the fall carries the diver onto the spear.
 */
final class SpearBrace {
    /** Ticks of continuous bracing before the brace expires. */
    private static final int MAX_HOLD = 60;
    /** Ticks the diver may stop being the threat before the brace ends. */
    private static final int QUIET_TICKS = 4;
    /** Pause after a brace ends before another one can start. */
    private static final int REST_TICKS = 20;

    private final class_3222 bot;
    private final String botName;
    private class_1657 diver;
    /** Slot holding the kinetic weapon; meaningful only while a diver is set. */
    private int spearSlot = -1;
    /**
     * Hotbar slot selected before the brace; stop puts it back only when it lies in 0 to 8.
     */
    private int prevSlot = -1;
    /**
     * Aiming ticks so far; once it reaches MAX_HOLD, the next tick ends the brace.
     */
    private int held;
    private int quiet;
    /** Stab check result when the brace began; if set, a hit only counts past the cooldown. */
    private boolean markedAtStart;
    /**
     * Heights from the previous tick, used to measure how fast the gap between bot and diver
     * shrinks.
     */
    private double lastBotY;
    private double lastDiverY;
    /**
     * Game time before which no new brace starts; Long.MIN_VALUE lets the very first brace start
     * at once.
     */
    private long restUntil = Long.MIN_VALUE;

    SpearBrace(class_3222 bot, String botName) {
        this.bot = bot;
        this.botName = botName;
    }

    boolean active() {
        return diver != null;
    }

    /** Hotbar slot with a kinetic weapon, or -1. */
    int findSpear() {
        class_1661 inv = bot.method_31548();
        // Checks only the nine hotbar slots and returns the lowest matching one.
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_57826(VexSpear.KINETIC_WEAPON)) return i;
        }
        return -1;
    }

    boolean hasSpear() {
        return findSpear() >= 0;
    }

    /**
     * Run the brace, or start one against {@code threat}. Returns whether the spear owns
     * the bot this tick.
     */
    boolean tick(class_1657 threat, boolean allowed) {
        // --- no brace running: find out whether one can start this tick ---
        if (diver == null) {
            if (!allowed || threat == null) return false;
            if (bot.method_51469().method_8510() < restUntil) return false;
            int slot = findSpear();
            if (slot < 0) return false;
            // begin falls through into the running branch, so a new brace already aims and can
            // land a hit on its first tick.
            begin(threat, slot);
        }
        // --- brace running ---
        class_1661 inv = bot.method_31548();
        // The slot is fixed at begin; if that slot no longer holds a kinetic weapon, kinetic is
        // null and the check below stops the brace.
        class_1799 spear = inv.method_5438(spearSlot);
        KineticWeapon kinetic = spear.method_58694(VexSpear.KINETIC_WEAPON);
        if (!allowed || kinetic == null || !diver.method_5805() || diver.method_73183() != bot.method_51469()) {
            stop();
            return false;
        }
        // The brace ends once the diver has not been the threat for too long.
        quiet = threat == diver ? 0 : quiet + 1;
        // Also ends once the diver passes the method_24828 check or is less than half a block
        // above the bot, since the fall can no longer carry it onto the spear.
        if (diver.method_24828() || diver.method_23318() - bot.method_23318() < 0.5
                || quiet > QUIET_TICKS || held >= MAX_HOLD) {
            stop();
            return false;
        }
        InventoryUtils.select(inv, spearSlot);
        if (!bot.method_6115() || bot.method_6058() != class_1268.field_5808) {
            bot.method_6019(class_1268.field_5808); // begin the charge
        }
        // Aim at the middle of the diver's body.
        class_243 eye = bot.method_33571();
        float[] r = BotMath.getAngles(eye.field_1352, eye.field_1351, eye.field_1350,
                diver.method_23317(), diver.method_23318() + diver.method_17682() * 0.5,
                diver.method_23321());
        bot.method_36456(r[0]);
        bot.method_5847(r[0]);
        bot.method_36457(r[1]);
        held++;
        // Positive while the diver falls toward the bot faster than the bot moves.
        double closing = (bot.method_23318() - lastBotY) - (diver.method_23318() - lastDiverY);
        // Stored after closing is computed so the next tick measures against this one. Example:
        // the bot stays at 64.0 while the diver drops from 70.0 to 69.2, giving 0 - (-0.8) = 0.8,
        // above the 0.05 needed; a hovering or rising diver gives zero or less.
        lastBotY = bot.method_23318();
        lastDiverY = diver.method_23318();
        // Let the held spear hit whatever it touches this tick.
        kinetic.damageEntities(spear, spear.method_7935(bot) - held, bot, class_1304.field_6173);
        int cooldown = kinetic.contactCooldownTicks();
        // A hit counts only after the weapon's delay, while the diver closes in, and past the
        // cooldown if the diver was already marked when the brace began.
        if (held > kinetic.delayTicks() && closing > 0.05 && VexStab.stab(diver, cooldown)
                && (!markedAtStart || held > cooldown)) {
            VexLog.detail(TellaRix.LOGGER, "[TellaRix] '{}' spear met {} on the way down.",
                    botName, diver.method_5820());
            // A counted hit ends the brace through stop like every other exit, so the rest period
            // applies here too.
            stop();
            return false;
        }
        return true;
    }

    private void begin(class_1657 who, int slot) {
        class_1661 inv = bot.method_31548();
        this.diver = who;
        this.spearSlot = slot;
        // Saved before the spear slot is selected so stop can return to it.
        prevSlot = InventoryUtils.selected(inv);
        held = 0;
        quiet = 0;
        lastBotY = bot.method_23318();
        lastDiverY = who.method_23318();
        if (bot.method_6115()) bot.method_6021(); // stop any item in use
        InventoryUtils.select(inv, slot);
        bot.method_6019(class_1268.field_5808);
        // Uses a fixed 10 because the weapon's own contact cooldown is read only later in tick.
        markedAtStart = VexStab.stab(who, 10);
        VexLog.detail(TellaRix.LOGGER, "[TellaRix] '{}' holds its spear out at {}.",
                botName, who.method_5820());
    }

    private void stop() {
        // Keeps stop and reset harmless when idle and stops the rest period from being renewed
        // when no brace ran.
        if (diver == null) return;
        // Only stop using the item if it is the spear.
        if (bot.method_6115() && bot.method_6058() == class_1268.field_5808
                && bot.method_6030().method_57826(VexSpear.KINETIC_WEAPON)) {
            bot.method_6021();
        }
        if (prevSlot >= 0 && prevSlot < 9) InventoryUtils.select(bot.method_31548(), prevSlot);
        diver = null;
        spearSlot = -1;
        prevSlot = -1;
        // Example: a brace ending at game time 1000 blocks new braces until 1020.
        restUntil = bot.method_51469().method_8510() + REST_TICKS;
    }

    /** Ends any running brace. */
    void reset() {
        stop();
    }
}
