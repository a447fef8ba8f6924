/*
 * Chooses and runs at most one slot-swap attack per call for one bot, from the per-tick decision
 * in maybeSwapAttack down through spearReachStrike, driveDetap and the hotbar finders. It counts
 * down every cooldown on each call, then tries the techniques in a fixed priority order. Each
 * technique selects a weapon slot, attacks, and selects a slot again straight away. The detap
 * spear→mace combo is the one multi-tick path: its step, due tick, target and prior slot persist
 * across calls, and while it runs every call goes straight to driveDetap. Callers are expected to
 * read consumeLaunchFlag after the same call that set it, because the next call clears it.
 */
package tellarix.bot.ai;

import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.world.item.component.PiercingWeapon;

import tellarix.EffectiveSettings;
import tellarix.TellaRix;
import tellarix.compat.VexSpear;
import tellarix.settings.TechniqueConfig;
import tellarix.util.EnchantmentUtils;
import tellarix.util.EquipmentSync;
import tellarix.util.IFrames;
import tellarix.util.InventoryUtils;
import tellarix.util.SwapEngine;
import tellarix.util.VexLog;

/**
 * The slot-swap attack combos, built on {@link SwapEngine}. The order in {@link #maybeSwapAttack}:
 *
 * SPEAR REACH SWAP — when the target is beyond the sword's {@value #VANILLA_REACH} but within
 *     {@value #SPEAR_OUT_FROM}, the spear is held (see {@link #spearReachSlot}); once it has been
 *     held for {@value #SWORD_CHARGE_TICKS} ticks and the target is within {@value #SPEAR_REACH},
 *     the sword lands the hit.
 *
 * DETAP SPEAR→MACE — hold the SPEAR and jab with it, then hit with the MACE (when falling) or the
 *     sword (when grounded). Needs a spear and a mace in the hotbar. Opt-in
 *     ({@code TechniqueConfig.detapSpearMace}), only for targets at ≤8 HP.
 *
 * DETAP BREACH — target at ≤8 HP with ≤10 i-frames and in reach: attack with the breach mace in
 *     the same tick. Opt-in.
 *
 * BREACH STALE SWAP — sword in hand, full charge, in reach, target armor ≥10 → stale-swap to the
 *     BREACH mace.
 *
 * SWORD_WB STALE SWAP — sword in hand, full charge, falling, in reach → stale-swap to a mace with
 *     WIND_BURST. Sets the launch flag.
 *
 * FALLING MACE STALE SWAP — full charge, in reach, falling or target armor below 10: stale-swap to
 *     the mace FROM a held wind charge, or else from a held sword.
 *
 * Cooldowns prevent machine-gunning techniques; between combos the bot drops back to plain melee.
 */
public final class SwapTechniques {

    // === Cooldowns (ticks) ===
    private static final int CD_SWAP = 60;         // falling mace swap / spear reach swap
    private static final int CD_LAUNCH = 80;       // sword → wind-burst mace swap
    private static final int CD_DETAP = 100;       // detap spear→mace combo
    private static final int CD_BREACH = 60;       // breach swap / detap breach

    private final class_3222 bot;
    /**
     * Cooldown for the falling mace stale swap, counted in maybeSwapAttack calls; a value of 0 or
     * less means the swap is ready.
     */
    private int cdMaceSwap;

    /**
     * Cooldown for the sword to wind-burst mace swap; set to CD_LAUNCH (80) when it fires.
     */
    private int cdSwordWb;
    /** Cooldown for the breach stale-swap. */
    private int cdBreach;
    /** Cooldown for the spear REACH SWAP — spear to build the reach band, then sword to land it. */
    private int cdReach;
    /** Cooldown for the DETAP spear→mace combo. */
    private int cdDetapSpear;
    /** Cooldown for the DETAP BREACH combo (reserved for ≤8 HP targets). */
    private int cdDetapBreach;

    // === Spear REACH SWAP distances
    private static final double VANILLA_REACH = 3.0;
    private static final double SPEAR_REACH = 4.5; // max distance for the sword strike
    private static final double SPEAR_OUT_FROM = 8.5; // max distance at which the spear is held

    /**
     * The spear must be the selected slot on this many consecutive spearReachStrike calls before
     * the sword hit is allowed.
     */
    private static final int SWORD_CHARGE_TICKS = 13;

    /**
     * Counts consecutive calls with the spear selected; it drops to 0 when the spear is not
     * selected and after each sword strike.
     */
    private int spearOutTicks;

    // === Detap spear→mace state machine ===
    private int detapStep = 0;
    /**
     * World time at which the next detap step is due; -1 means no step is scheduled.
     */
    private long detapDue = -1;
    private class_1309 detapTarget;
    /**
     * Hotbar slot selected before the detap started, put back by reset and restore; -1 means none
     * was recorded.
     */
    private int detapPrevSlot = -1;

    /**
     * Launch flag. Set when the wind-burst mace stale swap fires. Read-once via
     * {@link #consumeLaunchFlag()}.
     */
    private boolean launchedThisTick = false;

    public SwapTechniques(class_3222 bot) {
        this.bot = bot;
    }

    /** Read-once launch flag. */
    public boolean consumeLaunchFlag() {
        // Reading clears the flag, so a second read in the same tick returns false.
        boolean f = launchedThisTick;
        launchedThisTick = false;
        return f;
    }

    /** Decrement the swap cooldowns. Called once per tick from {@link #maybeSwapAttack}. */
    public void tickCooldowns() {
        // Each counter stops at 0 rather than going negative, so a CD of 60 blocks its technique
        // for the next 60 decrements.
        if (cdMaceSwap > 0) cdMaceSwap--;

        if (cdSwordWb > 0) cdSwordWb--;
        if (cdBreach > 0) cdBreach--;
        if (cdReach > 0) cdReach--;
        if (cdDetapSpear > 0) cdDetapSpear--;
        if (cdDetapBreach > 0) cdDetapBreach--;
    }

    /** True while a multi-tick combo has control of the hotbar/input. */
    public boolean isExecuting() {
        // Only the detap combo sets detapStep above 0, so this is true from its step 1 until
        // reset.
        return detapStep > 0;
    }

    /**
     * Abort any in-flight combo: stop using the held item, put the previous slot back and clear
     * the combo state.
     */
    public void reset() {
        // The use release runs before the slot is reselected so that nothing is left in use once
        // the hand changes.
        if (detapStep > 0 && bot.method_6115()) bot.method_6021(); // lowering the spear mid-detap
        if (detapStep > 0 && detapPrevSlot >= 0) {
            InventoryUtils.select(bot.method_31548(), detapPrevSlot);
            EquipmentSync.syncNow(bot);
        }
        // The fields are cleared even when no combo was running, so calling reset at any time
        // leaves the idle state (step 0, due -1, no target, no slot).
        detapStep = 0;
        detapDue = -1;
        detapTarget = null;
        detapPrevSlot = -1;
    }

    /**
     * Per-tick attack/swap decision. Mutually exclusive — at most one fires per tick.
     * Returns true if a hit (or a detap combo step) was done or queued.
     */
    public boolean maybeSwapAttack(class_1309 target, double dist, EffectiveSettings effs) {
        // Clearing the flag first means it only reports a wind-burst swap made during this call.
        launchedThisTick = false;
        tickCooldowns();
        // An in-flight detap combo owns the bot — keep stepping it.
        if (detapStep > 0) return driveDetap();
        if (target == null || !target.method_5805()) return false;
        // Stand down while another combo holds a smash.
        if (SpearMaceSwap.holdsSmash(bot) || DoublePop.holdsSmash(bot)) return false;
        TechniqueConfig cfg = effs.techniques();

        // 0a. SPEAR REACH STALE-SWAP — spear held long enough, target in spear reach: sword hit.
        if (cfg.spearReachSwap && spearReachStrike(target)) return true;

        // 0b. DETAP SPEAR→MACE — for ≤8 HP targets at 2.2-4 blocks: jab with the spear, then
        //     follow up with the mace or sword. Opt-in; 100-tick CD.
        long now = bot.method_51469().method_8510();
        // The same test on field_6017 and method_6128 is used in driveDetap step 3 and, with
        // method_5799 added, in spearReachSlot.
        boolean falling = bot.field_6017 > 1.5 && !bot.method_6128();
        float charge = bot.method_7261(0.0f);
        // Both detap paths are checked before the charge gate, so they can fire without a full
        // attack charge. Example: a 6 HP target at 3.0 blocks with a spear and any mace in the
        // hotbar starts the combo, while the same target at 2.0 blocks does not.
        if (cfg.detapSpearMace && cdDetapSpear <= 0 && target.method_6032() <= 8f && dist >= 2.2
                && dist <= 4.0 && findSpear() >= 0 && findMace(false) >= 0) {
            detapStep = 1;
            detapDue = now;
            detapTarget = target;
            // The slot is recorded before step 1 selects the spear, so the combo can hand back the
            // item the bot held before it started.
            detapPrevSlot = InventoryUtils.selected(bot.method_31548());
            // The cooldown is set before the first step, so a combo that aborts at once still uses
            // up its 100 ticks.
            cdDetapSpear = CD_DETAP;
            return driveDetap(); // step 1 fires immediately
        }
        // 0c. DETAP BREACH — target at ≤8 HP with at most 10 i-frames and in reach: attack with
        //     the breach mace this tick. Opt-in.
        if (cfg.detapBreach && cdDetapBreach <= 0 && target.method_6032() <= 8f && dist <= VANILLA_REACH
                && IFrames.forHit(target) <= 10 && findMace(true) >= 0) {
            // findMace(true) is called again here, which returns the same slot as the check above
            // because nothing in between changes the inventory.
            SwapEngine.syncedAttack(bot, findMace(true), target);
            restore();
            cdDetapBreach = CD_BREACH;
            return true;
        }

        // Only a charge above 0.9 continues; a charge of exactly 0.9 stops here.
        if (charge <= 0.9f) return false; // every remaining technique needs a full charge

        int swordSlot = findSword();

        // 1. BREACH STALE-SWAP — sword held, in reach, target armor ≥10 → breach mace.
        if (cfg.breachSwap && cdBreach <= 0 && swordSlot >= 0
                && dist <= VANILLA_REACH && target.method_6096() >= 10) {
            int breachMace = findMace(true); // requires a breach-enchanted mace
            // The stale swap is only done from the sword; if another slot is selected, this
            // technique is skipped and the later ones are tried.
            if (breachMace >= 0 && heldIsSynced(swordSlot)) {
                SwapEngine.staleSwapAttack(bot, breachMace, target);
                // The sword slot is selected again straight after the hit, so the mace is held
                // only for the attack itself.
                restoreTo(swordSlot);
                cdBreach = CD_BREACH;
                return true;
            }
        }

        // 2. SWORD_WB STALE SWAP — sword held, falling, in reach → wind-burst mace.
        if (cfg.swordWbSwap && cdSwordWb <= 0 && swordSlot >= 0 && falling && dist <= VANILLA_REACH) {
            int windBurstMace = findWindBurstMace();
            if (windBurstMace >= 0 && heldIsSynced(swordSlot)) {
                SwapEngine.staleSwapAttack(bot, windBurstMace, target);
                restoreTo(swordSlot);
                cdSwordWb = CD_LAUNCH;
                // Only this technique sets the launch flag.
                launchedThisTick = true;
                return true;
            }
        }

        // 3. FALLING MACE STALE-SWAP — in reach, falling or target armor below 10 → mace,
        //    swapped from a held wind charge, or else from a held sword.
        if (cfg.maceSwap && cdMaceSwap <= 0 && dist <= VANILLA_REACH) {
            int maceSlot = findMace(false);
            // The armor test applies only when the bot is not falling. Example: a grounded bot
            // facing a target with armor 12 skips the swap, while one with armor 8 gets it.
            if (maceSlot >= 0 && (falling || target.method_6096() < 10)) {
                int windSlot = findWindCharge();
                // A selected wind charge wins over a selected sword; if neither is the selected
                // slot, popSlot is -1 and nothing fires. Example: with a wind charge in slot 3 and
                // the sword selected in slot 0, popSlot is 0.
                int popSlot = (windSlot >= 0 && heldIsSynced(windSlot)) ? windSlot
                        : (swordSlot >= 0 && heldIsSynced(swordSlot)) ? swordSlot : -1;
                if (popSlot >= 0) {
                    SwapEngine.staleSwapAttack(bot, maceSlot, target);
                    restoreTo(popSlot);
                    cdMaceSwap = CD_SWAP;
                    return true;
                }
            }
        }

        return false;
    }

    // ================================================================ SPEAR REACH SWAP

    /**
     * Per-tick spear slot preference for the melee loop: on the ground, with both a sword and a
     * spear in the hotbar and the target beyond vanilla reach but within {@value #SPEAR_OUT_FROM},
     * returns the spear slot to select; otherwise -1. The hits are {@link #spearReachStrike}'s job.
     */
    public int spearReachSlot(class_1309 target, EffectiveSettings effs) {
        if (target == null || !effs.techniques().spearReachSwap || cdReach > 0) return -1;
        // This uses the same fall test as maybeSwapAttack's falling flag, so the spear is only
        // offered to a grounded bot.
        if (bot.method_6128() || bot.method_5799() || bot.field_6017 > 1.5) return -1; // not gliding, in water or falling
        int sword = findSword();
        int spear = findSpear();
        if (sword < 0 || spear < 0) return -1; // need both halves of the shuffle
        double r = reach(target);
        // The band is open at 3.0 and closed at 8.5. Example: r 3.0 returns -1, r 5.0 returns the
        // spear slot, and r 8.6 returns -1.
        return r > VANILLA_REACH && r <= SPEAR_OUT_FROM ? spear : -1;
    }

    /**
     * The REACH SWAP hit: with the spear held for {@value #SWORD_CHARGE_TICKS} ticks, the target
     * within {@value #SPEAR_REACH} blocks, at most 10 i-frames and in sight, attack with the sword.
     */
    private boolean spearReachStrike(class_1309 target) {
        int spear = findSpear();
        int sword = findSword();
        // Any call without the spear selected restarts the hold count, so the 13 ticks must be
        // consecutive.
        if (spear < 0 || !heldIsSynced(spear)) { spearOutTicks = 0; return false; }

        // The count rises even on calls where the strike is refused, so once 13 is reached it
        // stays past the threshold until the target comes into range.
        spearOutTicks++; // spear is held
        double r = reach(target);
        // This does not check cdReach; the cooldown only stops spearReachSlot from offering the
        // spear again.
        if (sword < 0 || spearOutTicks < SWORD_CHARGE_TICKS || r > SPEAR_REACH
                || IFrames.forHit(target) > 10 || !bot.method_6057(target)) {
            return false; // keep holding the spear
        }
        SwapEngine.syncedAttack(bot, sword, target);
        restoreTo(sword);
        spearOutTicks = 0;
        // Example: a strike at r 2.5 sets no cooldown, while one at r 4.0 sets cdReach to 60.
        if (r > VANILLA_REACH) { // only hits from beyond vanilla reach start the cooldown
            cdReach = CD_SWAP;
            VexLog.detail(TellaRix.LOGGER, "[TellaRix] '{}' spear reach swap: sword hit from {} blocks.",
                    bot.method_5820(), String.format(Locale.ROOT, "%.2f", r));
        }
        return true;
    }

    private double reach(class_1309 target) {
        // The square root turns method_49271's squared result into blocks, so it can be compared
        // directly with the reach constants.
        return Math.sqrt(target.method_5829().method_49271(bot.method_33571()));
    }

    // ================================================================ DETAP SPEAR→MACE

    /**
     * Steps the detap spear→mace combo. Each state fires one action and schedules the next;
     * a step that runs more than 5 ticks late, or a lost target, aborts the combo.
     * Restores the prior slot when done.
     */
    private boolean driveDetap() {
        long now = bot.method_51469().method_8510();
        // A dead or cleared target aborts the combo and selects the prior slot again through
        // reset.
        if (detapTarget == null || !detapTarget.method_5805()) { reset(); return false; }
        // A step is allowed up to 5 ticks late. Example: with detapDue 100, a call at tick 105
        // still runs the step, and a call at tick 106 aborts.
        if (now > detapDue + 5) { reset(); return false; } // a step ran late → abort
        // Returning true while waiting keeps the caller from doing any other attack until the step
        // is due.
        if (now < detapDue) return true; // waiting for the next step
        // 1: select the spear and press use.
        // 2: if the spear is in use, run its piercing attack.
        // 3: release use; airborne → mace hit next tick (4), grounded → sword hit 10 ticks later (5).
        switch (detapStep) {
            case 1 -> {
                int spear = findSpear();
                if (spear < 0) { reset(); return false; }
                InventoryUtils.select(bot.method_31548(), spear);
                EquipmentSync.syncNow(bot);
                // The use press stays held into step 2, where the piercing attack needs
                // method_6115 to report the item in use.
                SwapEngine.useDown(bot, class_1268.field_5808);
                detapStep = 2;
                detapDue = now + 1;
                return true;
            }
            case 2 -> {
                class_1799 held = bot.method_6047();
                PiercingWeapon pw = held.method_58694(VexSpear.PIERCING_WEAPON);
                // If the held stack has no piercing component, or is not in use, the step does
                // nothing but still moves on to step 3.
                if (pw != null && bot.method_6115()) pw.attack(bot, class_1304.field_6173);
                detapStep = 3;
                detapDue = now + 1;
                return true;
            }
            case 3 -> {
                SwapEngine.useUp(bot); // jab over
                boolean airborne = bot.field_6017 > 1.5 && !bot.method_6128();
                detapStep = airborne ? 4 : 5;
                // Starting from step 1 at tick T, the mace hit comes at T+3 and the grounded sword
                // hit at T+12.
                detapDue = now + (airborne ? 1 : 10);
                return true;
            }
            case 4 -> {
                int mace = findMace(false);
                // If the mace is missing or out of reach, no hit is made, but the slot is still
                // restored and the combo still ends.
                boolean inReach = bot.method_5739(detapTarget) <= VANILLA_REACH && bot.method_6057(detapTarget);
                if (mace >= 0 && inReach) {
                    SwapEngine.syncedAttack(bot, mace, detapTarget);
                }
                // restore runs before reset because reset clears detapPrevSlot; in this order
                // reset sees the step and selects the same slot again.
                restore();
                reset(); // detapStep=0
                return true;
            }
            default -> { // 5 — grounded follow-up with the sword
                int sword = findSword();
                if (sword >= 0 && bot.method_5739(detapTarget) <= VANILLA_REACH && bot.method_6057(detapTarget)) {
                    SwapEngine.syncedAttack(bot, sword, detapTarget);
                }
                restore();
                reset();
                return true;
            }
        }
    }

    /** Put the pre-combo slot back, or the sword slot if none was recorded. */
    private void restore() {
        // When no prior slot was recorded and there is no sword, findSword returns -1, which
        // restoreTo ignores.
        restoreTo(detapPrevSlot >= 0 ? detapPrevSlot : findSword());
    }

    private void restoreTo(int slot) {
        // Only hotbar slots 0–8 are selected; the -1 returned by the finders makes this a no-op.
        if (slot < 0 || slot > 8) return;
        InventoryUtils.select(bot.method_31548(), slot);
        EquipmentSync.syncNow(bot);
    }

    /** True if the hotbar slot is the currently selected one. */
    private boolean heldIsSynced(int slot) {
        // Only the selected index is compared; the item in that slot is not checked again.
        return InventoryUtils.selected(bot.method_31548()) == slot;
    }

    private int findSword() {
        class_1661 inv = bot.method_31548();
        // Returns the lowest hotbar slot whose stack has the class_3489.field_42611 tag.
        for (int i = 0; i < 9; i++)
            if (inv.method_5438(i).method_31573(class_3489.field_42611)) return i;
        return -1;
    }
    /**
     * Hotbar slot of an item with the piercing weapon component (a spear), or -1.
     */
    private int findSpear() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 9; i++) {
            class_1799 s = inv.method_5438(i);
            // The empty check comes first, so empty slots are skipped before their components are
            // read.
            if (!s.method_7960() && s.method_58694(VexSpear.PIERCING_WEAPON) != null) return i;
        }
        return -1;
    }

    /**
     * Finds a mace. {@code preferBreach=true} returns the mace with the highest Breach level and
     * requires Breach (lvl >= 1). Otherwise returns the first mace found.
     */
    private int findMace(boolean preferBreach) {
        class_1661 inv = bot.method_31548();
        int best = -1;
        int bestLvl = -1;
        for (int i = 0; i < 9; i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_31574(class_1802.field_49814)) continue;
            int lvl = EnchantmentUtils.getEnchantLevel(s, "breach");
            if (preferBreach) {
                // The strict greater-than keeps the first of tied maces. Example: Breach 0 in slot
                // 2, Breach 3 in slot 5 and Breach 3 in slot 7 gives slot 5.
                if (lvl > bestLvl) { bestLvl = lvl; best = i; }
            } else if (best < 0) {
                best = i; // first mace
            }
        }
        // When every mace has Breach 0, bestLvl ends at 0 and the breach search returns -1 even
        // though a mace exists.
        return (preferBreach && bestLvl < 1) ? -1 : best;
    }

    private int findWindCharge() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 9; i++)
            if (inv.method_5438(i).method_31574(class_1802.field_49098)) return i;
        return -1;
    }

    /** Finds a mace enchanted with Wind Burst. */
    private int findWindBurstMace() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 9; i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_31574(class_1802.field_49814)) continue;
            // Returns the lowest slot with any Wind Burst level, not the one with the highest
            // level.
            if (EnchantmentUtils.getEnchantLevel(s, "wind_burst") >= 1) return i;
        }
        return -1;
    }
}
