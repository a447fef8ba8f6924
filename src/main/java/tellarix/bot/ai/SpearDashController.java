/*
 * Drives a sprinting dash at a distant target with a Lunge piercing weapon. tick is called once
 * per tick with the target and its distance. While idle it runs a chain of start checks. Once
 * active it steers and sprints at the target and keeps a non-weapon hand slot selected between
 * thrusts. On a grounded, charged tick it swaps to the spear and attacks. Every exit goes through
 * stop, which restores the slot held before the dash and sets the cooldown that the next start
 * must wait out. A speed reading taken before each thrust feeds the dud count.
 */
package tellarix.bot.ai;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.component.PiercingWeapon;

import tellarix.EffectiveSettings;
import tellarix.compat.VexSpear;
import tellarix.util.BotCommands;
import tellarix.util.EnchantmentUtils;
import tellarix.util.InventoryUtils;

/**
 * Piercing-weapon dash: with a Lunge spear in the hotbar the bot sprints at a distant target
 * and releases a piercing attack from the ground, then rests the spear for a few ticks. Two
 * dashes in a row that gain no speed count as duds and put the dash on a long cooldown.
 * Kits carrying a mace together with its charge item never use the dash.
 */
public final class SpearDashController {
    /** Minimum distance to start a dash. */
    private static final double START_DIST = 9.0;
    /** Closer than this the dash ends. */
    private static final double STOP_DIST = 5.0;
    /**
     * Farthest distance at which a dash starts or keeps running.
     */
    private static final double MAX_DIST = 64.0;
    /**
     * Largest height difference to the target that usable accepts.
     */
    private static final double MAX_DY = 3.0;
    /**
     * Ticks the spear stays selected after a thrust before the hand slot returns.
     */
    private static final int SPEAR_OUT_TICKS = 3;
    /**
     * Attack charge the bot needs before it thrusts.
     */
    private static final float CHARGE = 0.9F;
    /**
     * Number of one-block steps that laneClear samples toward the target.
     */
    private static final int LANE_BLOCKS = 6;
    /**
     * Cooldown after an ordinary abort, such as losing sight or a blocked lane.
     */
    private static final int COOLDOWN_TICKS = 40;
    /** Cooldown after repeated duds. */
    private static final int DUD_COOLDOWN_TICKS = 300;

    private final class_3222 bot;
    private final MinecraftServer server;
    private boolean active;
    /**
     * Countdown after a thrust; while it is above zero no new thrust is tried.
     */
    private int spearOut;
    /**
     * Ticks before a new dash may start; counted down at the top of every tick, active or not.
     */
    private int cooldown;
    /**
     * Slot selected when the dash began; stop restores it and clears it to -1.
     */
    private int prevSlot = -1;
    /** Consecutive dashes that gained the bot no appreciable speed - the dud detector. */
    private int duds;
    /** Horizontal speed captured just before the thrust; negative = no measurement pending.
     * stop() resets this, so a dud measurement can never leak into the next active phase. */
    private double speedBeforeDash = -1.0;

    public SpearDashController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
    }

    /** True while the dash owns sprint and yaw. */
    public boolean isExecuting() {
        return active;
    }

    /** Run the dash; returns true while it owns the bot this tick. */
    public boolean tick(class_1309 target, double dist) {
        // Because the decrement comes first, stop(40) followed by one call per tick lets a new
        // dash start 40 ticks later, and stop(0) allows one on the very next tick.
        if (cooldown > 0) cooldown--;
        if (!active) {
            if (cooldown > 0 || target == null || !target.method_5805()) return false;
            if (dist < START_DIST || dist > MAX_DIST) return false;
            if (!usable(target)) return false;
            if (!EffectiveSettings.of(bot.method_5820()).techniques().spearDash) return false;
            // Needs a Lunge spear in the hotbar.
            if (spearSlot() < 0) return false;
            // Kits with a mace and its charge item keep to the mace.
            if (hasSpearMaceKit()) return false;
            if (!laneClear(target)) return false;
            // Starting falls through into the active branch, so the bot steers and may thrust on
            // the same tick.
            active = true;
            spearOut = 0;
            // The dud count carries over from earlier dashes; only a thrust that gains speed
            // clears it.
            speedBeforeDash = -1.0;
            prevSlot = InventoryUtils.selected(bot.method_31548());
        }

        int spear = spearSlot();
        // Checks again on every active tick, since the target, the spear or the distance can
        // change mid-dash.
        if (target == null || !target.method_5805() || spear < 0 || dist > MAX_DIST) {
            stop(COOLDOWN_TICKS);
            return false;
        }

        // Close enough: the dash is done.
        if (dist < STOP_DIST) {
            // Reaching the target is a success, so it sets no cooldown.
            stop(0);
            return false;
        }
        if (!usable(target)) {
            stop(COOLDOWN_TICKS);
            return false;
        }
        // Dud detection: the tick after a thrust, compare the speed with the speed before it;
        // two thrusts in a row without a clear gain end the dash with a long cooldown.
        if (speedBeforeDash >= 0.0) {
            double now = bot.method_18798().method_37267();
            // Example: 0.28 before the thrust and 0.5 after is below 0.58, so it counts as a dud;
            // 0.7 after resets the count to 0. The reading is cleared so each thrust is measured
            // only once.
            duds = now < speedBeforeDash + 0.3 ? duds + 1 : 0;
            speedBeforeDash = -1.0;
            if (duds >= 2) {
                stop(DUD_COOLDOWN_TICKS);
                return false;
            }
        }

        // Face the target and sprint at it.
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        // Example: a target straight along +z gives yaw 0, and one along +x gives -90.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        bot.method_36456(yaw);
        // The same yaw is also written to field_6241, and the pitch is levelled.
        bot.field_6241 = yaw;
        bot.method_36457(0.0F);
        // Movement and sprint are sent again on every active tick, not only when the dash starts.
        BotCommands.moveForward(server, bot.method_5820());
        BotCommands.setSprinting(server, bot.method_5820(), true);
        bot.method_5728(true);
        // After a thrust the spear stays selected for a few ticks, then the hand slot returns.
        var inv = bot.method_31548();
        if (spearOut > 0) {
            // With SPEAR_OUT_TICKS at 3, the hand slot comes back on the third tick after the
            // thrust.
            if (--spearOut == 0) {
                InventoryUtils.select(inv, handSlot(spear));
            }
            return true;
        }
        int hand = handSlot(spear);
        // The spear sits in its slot but is selected only on the thrust tick itself; otherwise the
        // hand slot is held.
        if (InventoryUtils.selected(inv) != hand) {
            InventoryUtils.select(inv, hand);
            return true; // wait a tick after switching
        }
        // Thrust only from the ground with a charged attack.
        if (!bot.method_24828() || bot.method_7261(0.5F) < CHARGE) {
            return true;
        }
        // The lane is checked again at each thrust, so new obstacles end the dash with a cooldown
        // instead of a thrust.
        if (laneClear(target)) {
            class_1799 stack = inv.method_5438(spear);
            PiercingWeapon pw = stack.method_58694(VexSpear.PIERCING_WEAPON);
            if (pw == null) {
                stop(COOLDOWN_TICKS);
                return false;
            }
            speedBeforeDash = bot.method_18798().method_37267(); // arms the dud detector
            // Selected in the same tick as the attack so the thrust uses the spear stack.
            InventoryUtils.select(inv, spear);
            pw.attack(bot, class_1304.field_6173);
            // The measurement armed above is read on the next tick, which takes the spearOut
            // branch only after the dud check has run.
            spearOut = SPEAR_OUT_TICKS;
        } else {
            stop(COOLDOWN_TICKS);
            return false;
        }
        return true;
    }

    public void reset() {
        // Only an active dash is stopped, so an idle reset leaves a running cooldown untouched.
        if (active) stop(0);
    }

    private void stop(int cooldownTicks) {
        // Restored before active is cleared so the bot leaves the dash holding what it held
        // before.
        if (prevSlot >= 0) InventoryUtils.select(bot.method_31548(), prevSlot);
        prevSlot = -1;
        active = false;
        spearOut = 0;
        speedBeforeDash = -1.0;
        cooldown = cooldownTicks;
    }

    /** Not in water or lava, not gliding, riding or using an item; target within height range and in sight. */
    private boolean usable(class_1309 target) {
        if (bot.method_5799() || bot.method_5771() || bot.method_6128() || bot.method_5765()
                || bot.method_6115() || Math.abs(target.method_23318() - bot.method_23318()) > MAX_DY) {
            return false;
        }
        // The line-of-sight check comes last, after the cheaper state checks.
        return bot.method_6057(target);
    }

    /**
     * Lane: up to six blocks along the straight line to the target, each with two blocks of
     * open space, a floor no more than one step down, and no fluid or hazardous floor block.
     */
    private boolean laneClear(class_1309 target) {
        class_1937 level = bot.method_51469();
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        double len = Math.sqrt(dx * dx + dz * dz);
        // A target almost straight above or below has no horizontal direction, so there is no
        // lane.
        if (len < 0.001) return false;
        dx /= len;
        dz /= len;
        // Example: 9.4 blocks away gives 6 steps, and 3.7 blocks away gives 3.
        int steps = (int) Math.min(LANE_BLOCKS, Math.floor(len));
        // The 0.01 keeps a bot standing a hair under a block top from being measured one block too
        // low.
        int y = (int) Math.floor(bot.method_23318() + 0.01);
        class_2338.class_2339 p = new class_2338.class_2339();
        for (int i = 1; i <= steps; i++) {
            // Each sample lies i blocks along the unit direction from the bot's exact position,
            // floored to a block.
            int x = (int) Math.floor(bot.method_23317() + dx * i);
            int z = (int) Math.floor(bot.method_23321() + dz * i);
            if (!open(level, p.method_10103(x, y, z)) || !open(level, p.method_10103(x, y + 1, z))) return false;
            class_2680 floor = level.method_8320(p.method_10103(x, y - 1, z));
            // The collision shape is read with p already moved down to the floor cell.
            if (floor.method_26220(level, p).method_1110()) {
                // No floor at foot level: accept a one-block step down onto solid ground without fluid.
                class_2680 below = level.method_8320(p.method_10103(x, y - 2, z));
                // The step-down case needs a solid block two below foot level with no fluid;
                // otherwise the lane fails.
                if (below.method_26220(level, p).method_1110() || !below.method_26227().method_15769()) return false;
            }
            // The fluid and block checks apply to the foot-level floor cell even when the
            // step-down case was taken.
            if (!floor.method_26227().method_15769() || floor.method_27852(class_2246.field_10092)
                    || floor.method_27852(class_2246.field_17350)) {
                return false;
            }
        }
        return true;
    }

    private static boolean open(class_1937 level, class_2338 p) {
        class_2680 s = level.method_8320(p);
        // A cell is open when it has an empty collision shape, no fluid and is none of the three
        // listed blocks.
        return s.method_26220(level, p).method_1110() && s.method_26227().method_15769()
                && !s.method_27852(class_2246.field_10036) && !s.method_27852(class_2246.field_10343)
                && !s.method_27852(class_2246.field_16999);
    }

    private int spearSlot() {
        var inv = bot.method_31548();
        for (int i = 0; i < 9; i++) {
            class_1799 stack = inv.method_5438(i);
            // Takes the first hotbar piercing weapon that is not the mace item and has Lunge at
            // level 1 or higher.
            if (stack.method_57826(VexSpear.PIERCING_WEAPON) && !stack.method_31574(class_1802.field_49814)
                    && EnchantmentUtils.hasEnchantAtLeast(stack, "lunge", 1)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Slot to hold while the spear rests: an empty slot first, then the first item without any
     * of the excluded components or weapon components, else the previous slot or the one after
     * the spear.
     */
    private int handSlot(int spear) {
        var inv = bot.method_31548();
        int plain = -1;
        for (int i = 0; i < 9; i++) {
            if (i == spear) continue;
            class_1799 stack = inv.method_5438(i);
            // An empty slot wins at once, even over a plain item found earlier in the loop.
            if (stack.method_7960()) return i;
            if (plain >= 0) continue;
            if (stack.method_57826(class_9334.field_55878)
                    || stack.method_57826(class_9334.field_50077)
                    || stack.method_57826(VexSpear.PIERCING_WEAPON) || stack.method_57826(VexSpear.KINETIC_WEAPON)) {
                continue;
            }
            plain = i;
        }
        if (plain >= 0) return plain;
        // Example: with no usable prevSlot and the spear in slot 8, the fallback wraps to slot 0.
        return prevSlot >= 0 && prevSlot != spear ? prevSlot : (spear + 1) % 9;
    }

    /** True when the hotbar holds both a mace and its charge item. */
    private boolean hasSpearMaceKit() {
        var inv = bot.method_31548();
        boolean mace = false;
        boolean charge = false;
        for (int i = 0; i < 9; i++) {
            class_1799 it = inv.method_5438(i);
            if (it.method_31574(class_1802.field_49814)) mace = true;
            else if (it.method_31574(class_1802.field_49098)) charge = true;
        }
        // Both items must sit in the hotbar; because of the else-if, one stack never counts as
        // both.
        return mace && charge;
    }
}
