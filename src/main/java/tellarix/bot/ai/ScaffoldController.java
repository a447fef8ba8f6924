/*
 * Builds a path toward a target entity (`tick`) or a spot (`tickTo`); both lead into `build`.
 * `build` decides whether an episode starts, flips between tower and bridge mode, and dispatches
 * to `tickTower` or `tickBridge`. Episode state (`active`, `mode`, `supportPos`, the best-progress
 * values and counters) persists across ticks until `reset`, while `abort` also sets a cooldown
 * that blocks new episodes. `gotoMode` is set by whichever entry point ran and selects the
 * thresholds returned by `towerMinDy` and `bridgeDone`. Movement is sent through `BotCommands`,
 * and blocks are placed directly through `field_13974.method_14262` with a constructed hit result.
 */
package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;
import tellarix.compat.McCompat;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * Builds toward a target in two modes:
 *  - TOWER when the target is well above: look straight down, jump, and place
 *    a block on the support under the feet once high enough.
 *  - BRIDGE when there is a gap toward the target: place blocks off the edge
 *    of the support block in the target's direction, moving per the
 *    configured bridge mode.
 */
public final class ScaffoldController {

    private static final double TOWER_MIN_DY = 4.0;

    /** Goto-mode bridge termination distance. */
    private static final double GOTO_BRIDGE_DONE = 1.2;
    /** Goto-mode TOWER threshold: build up if the waypoint is this far above current Y. */
    private static final double GOTO_TOWER_MIN_DY = 1.5;

    /** True for builds driven by {@link #tickTo}; cleared by the fight tick.
     *  Read by {@code towerMinDy()} and {@code bridgeDone()}. */
    private boolean gotoMode;

    private static final double LAUNCH_VY = 0.7; // target vertical speed above this counts as launched
    private static final double START_MAX_HORIZ = 8.0; // horizontal cap for a tower or short bridge
    private static final double CHASE_BRIDGE_MAX_HORIZ = 48.0; // cap for a bridge started over a deep gap
    private static final int DEEP_GAP_BLOCKS = 5;    // gap at least this deep counts as deep

    /** Tower trigger height — effective {@code buildUpMinHeight}; in goto mode,
     *  fixed {@link #GOTO_TOWER_MIN_DY}. */
    private double towerMinDy() {
        return gotoMode ? GOTO_TOWER_MIN_DY : EffectiveSettings.of(bot.method_5820()).buildUpMinHeight();
    }

    /** Horizontal distance at which a bridge is done. */
    private double bridgeDone() { return gotoMode ? GOTO_BRIDGE_DONE : BRIDGE_DONE_HORIZ; }

    /** When false, tower and short bridge starts are skipped. */
    private boolean buildUp = true;
    /**
     * `build` aborts once the horizontal distance exceeds this cap plus 6, i.e. 14 for starts and
     * 54 for chase bridges. `tickBridge` also compares it with `CHASE_BRIDGE_MAX_HORIZ` to
     * recognise a chase bridge.
     */
    private double maxHoriz = START_MAX_HORIZ;       // per-episode cap, set at start from the trigger mode
    /**
     * Used only by the chase-bridge end test, which requires at least one placed block.
     */
    private int bridgeBlocks = 0;                    // blocks placed this episode
    /**
     * A tower ends once the target is at most 0.5 above the bot's feet and the bot is on the
     * ground.
     */
    private static final double DONE_DY = 0.5;
    private static final double BRIDGE_DONE_HORIZ = 3.0;
    private static final float GOD_PITCH = 73.0f;
    private static final float MOONWALK_PITCH = 70.0f;
    private static final float MOONWALK_YAW_OFF = 50.0f; // yaw turned this far off the target-ward direction
    /** Distance to the edge at which a non-crouching bridge places. */
    private static final double EARLY_PLACE_FRAC = 0.55;
    /** GOD and MOONWALK bridges jump once every this many placements. */
    private static final int GOD_RESET_EVERY = 8;
    private static final int MOONWALK_RESET_EVERY = 10;
    /**
     * Counts placements toward the periodic jump. `reset` does not clear it; only `abort` and
     * reaching the jump count do, so the count carries across finished episodes.
     */
    private int blocksSincePlaceReset = 0;
    /** Distance to the edge at which a crouching bridge places. */
    private static final double EDGE_PLACE_FRAC = 0.45;
    /**
     * Ticks without progress (climb for towers, approach for bridges) before `abort`.
     */
    private static final int STUCK_TICKS = 80;
    /**
     * Ticks after an abort during which `build` will not start a new episode.
     */
    private static final int ABORT_COOLDOWN = 100;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private enum Mode { TOWER, BRIDGE }

    private boolean active = false;
    private Mode mode = Mode.TOWER;
    private boolean targetLaunched = false;
    private class_2338 supportPos = null;
    /**
     * Highest feet Y reached in a tower; a climb of over 0.5 above it counts as progress.
     */
    private double bestY = Double.NEGATIVE_INFINITY;
    /**
     * Closest horizontal distance reached in a bridge; getting 0.25 closer counts as progress.
     */
    private double bestHoriz = Double.POSITIVE_INFINITY;
    private int ticksWithoutProgress = 0;
    /**
     * Ticks left before the next bridge placement; both entry ticks count it down.
     */
    private int placeCooldown = 0;
    private int cooldown = 0;

    public ScaffoldController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        botName = bot.method_5820();
    }

    public boolean isActive() { return active; }

    public void reset() {
        if (active) {
            // Only an active episode un-crouches and stops movement, so an idle reset leaves
            // commands from other code untouched.
            bot.method_5660(false);
            BotCommands.stopMoving(server, botName);
        }
        active = false;
        supportPos = null;
        bestY = Double.NEGATIVE_INFINITY;
        bestHoriz = Double.POSITIVE_INFINITY;
        ticksWithoutProgress = 0;
        placeCooldown = 0;
        // `cooldown`, `gotoMode` and `blocksSincePlaceReset` survive a reset.
        targetLaunched = false;
        bridgeBlocks = 0;
    }

    /** Where a pillar block was found: inventory slot and the hand to place with. */
    private record BlockSlot(int slot, class_1268 hand) {
        /**
         * Returns the stack in the recorded hand, so placement uses the same hand that `findBlock`
         * chose.
         */
        class_1799 stack(class_3222 bot) {
            return hand == class_1268.field_5810 ? bot.method_6079() : bot.method_6047();
        }
    }

    /** First main-inventory slot holding a pillar block, else the off-hand;
     *  null if none anywhere. */
    private BlockSlot findBlock() {
        class_1661 inv = bot.method_31548();
        // Main inventory slots 0–35 are scanned before the off-hand. The off-hand index 40 is
        // recorded, but `holdBlock` returns early for the off-hand.
        for (int i = 0; i < 36; i++) {
            if (isPillarBlock(inv.method_5438(i))) return new BlockSlot(i, class_1268.field_5808);
        }
        if (isPillarBlock(bot.method_6079())) return new BlockSlot(40, class_1268.field_5810);
        return null;
    }

    /** Pillar material: a placeable block that blocks motion, excluding
     *  fluid-drainable and falling blocks and a few specific blocks. */
    public static boolean isPillarBlock(class_1799 stack) {
        if (stack.method_7960() || !(stack.method_7909() instanceof class_1747 item)) return false;
        class_2248 block = item.method_7711();
        // Block kinds the class doc names as fluid-drainable and falling are rejected here,
        // followed by a fixed list of specific blocks.
        if (block instanceof class_2343) return false;
        if (block instanceof class_2346) return false;
        if (block == class_2246.field_10029 || block == class_2246.field_10092 || block == class_2246.field_10375) return false;
        if (block == class_2246.field_10030 || block == class_2246.field_21211) return false;
        // Anything that passes must still block motion in its default state.
        if (!McCompat.blocksMotion(block.method_9564())) return false;
        return true;
    }

    public boolean tick(class_1309 target) { return tick(target, true); }

    /** Fight-mode tick. {@code buildUp=false} skips tower and short bridge
     *  starts. Always clears gotoMode so the fight thresholds apply. */
    public boolean tick(class_1309 target, boolean buildUp) {
        this.buildUp = buildUp;
        // Both cooldowns count down before the target check, so they keep expiring while there is
        // no target.
        if (cooldown > 0) cooldown--;
        if (placeCooldown > 0) placeCooldown--;
        if (target == null || !target.method_5805()) {
            reset();
            return false;
        }
        // Target rising fast without elytra: don't start a tower after it.
        if (target.method_18798().field_1351 > LAUNCH_VY && !target.method_6128()) targetLaunched = true;
        gotoMode = false; // fight tick always clears goto flag before thresholds read it
        // Target no longer well above: forget the launch.
        if (target.method_23318() - bot.method_23318() < towerMinDy()) targetLaunched = false;
        return build(target.method_73189()); // aim at the feet
    }

    /** Non-combat tick toward a spot: same as the fight tick, but with the
     *  goto-mode thresholds and building always allowed. */
    public boolean tickTo(class_243 spot) {
        if (cooldown > 0) cooldown--;
        if (placeCooldown > 0) placeCooldown--;
        // Goto ticks never treat a spot as launched, and they force building on; the chase-bridge
        // start is still excluded by its `!gotoMode` test.
        targetLaunched = false;
        gotoMode = true;
        buildUp = true;
        return build(spot);
    }

    /** Starts an episode when a trigger applies, switches modes mid-episode
     *  and runs the current mode. */
    private boolean build(class_243 target) {
        // `dy` is measured from the bot's feet, so a positive value means the target is above
        // them.
        double dy = target.field_1351 - bot.method_23318();
        double horiz = Math.hypot(target.field_1352 - bot.method_23317(), target.field_1350 - bot.method_23321());

        if (!active) {
            if (cooldown > 0) return false;
            if (findBlock() == null) return false;

            // Triggers are tried in order: tower, short bridge, chase bridge. In goto mode, a spot
            // 2 above and 5 away starts a tower. A spot 1 above and 5 away starts a short bridge
            // only if the bot is on the ground and the block ahead and the one below it are both
            // replaceable.
            if (buildUp && dy >= towerMinDy() && horiz <= START_MAX_HORIZ && !targetLaunched) {
                mode = Mode.TOWER; maxHoriz = START_MAX_HORIZ;
            } else if (buildUp && dy >= -1.5 && dy < towerMinDy() && horiz > bridgeDone()
                    && horiz <= START_MAX_HORIZ && bot.method_24828() && gapTowards(target)) {
                // Short bridge across a gap directly ahead.
                mode = Mode.BRIDGE; maxHoriz = START_MAX_HORIZ;
            } else if (!gotoMode && dy >= -1.5 && dy < towerMinDy() && horiz > bridgeDone()
                    && horiz <= CHASE_BRIDGE_MAX_HORIZ && bot.method_24828()
                    && deepGapTowards(target)) {
                // Long chase bridge, only over a deep gap.
                mode = Mode.BRIDGE; maxHoriz = CHASE_BRIDGE_MAX_HORIZ;
            } else {
                // No trigger applies, so nothing is built this tick.
                return false;
            }
            active = true; supportPos = null;
            // Progress markers start from the current state so the stuck counter measures this
            // episode only.
            bestY = bot.method_23318(); bestHoriz = horiz; ticksWithoutProgress = 0;
        }

        // Checked every tick, so running out of blocks or the target getting away ends the episode
        // with the abort cooldown.
        if (findBlock() == null || horiz > maxHoriz + 6.0) { abort(); return false; }

        // Mode flips mid-episode: a bridge becomes a tower when the target is far enough above and
        // was not launched there.
        if (mode == Mode.BRIDGE && dy >= towerMinDy() && buildUp && !targetLaunched) {
            // `supportPos` and `bestY` restart so the tower measures its climb from where the
            // bridge left off.
            mode = Mode.TOWER; supportPos = null; bestY = bot.method_23318(); ticksWithoutProgress = 0;
        } else if (mode == Mode.TOWER && dy <= DONE_DY && bot.method_24828()) {
            // With the goto values, the tower finishes once the bot lands within 1.2 blocks
            // horizontally at or above 0.5 below the spot.
            if (horiz <= bridgeDone()) { reset(); return false; }   // at the target's level and close enough
            // landed at the target's level with distance left: bridge the rest
            mode = Mode.BRIDGE;
            // Un-crouches and restarts the approach marker for the bridge that follows.
            bot.method_5660(false); bestHoriz = horiz; ticksWithoutProgress = 0;
        }

        return mode == Mode.TOWER ? tickTower() : tickBridge(target, horiz);
    }

    /** Ends the episode and blocks a new one for a while. */
    private void abort() {
        blocksSincePlaceReset = 0;
        reset(); cooldown = ABORT_COOLDOWN;
    }

    private boolean tickTower() {
        // Cannot be null here, because `build` aborted this tick otherwise.
        BlockSlot blocks = findBlock();
        // Progress is measured by climb height.
        if (bot.method_23318() > bestY + 0.5) { bestY = bot.method_23318(); ticksWithoutProgress = 0; }
        else if (++ticksWithoutProgress > STUCK_TICKS) { abort(); return false; }

        BotCommands.stopMoving(server, botName);
        BotCommands.setSprinting(server, botName, false);
        bot.method_36457(90.0f);          // look straight down
        bot.field_6241 = bot.method_36454();

        holdBlock(blocks);

        // Damp horizontal drift so the bot stays over its pillar.
        class_243 vel = bot.method_18798();
        // Horizontal velocity is cut to 40% each tick while vertical velocity is kept.
        bot.method_18800(vel.field_1352 * 0.4, vel.field_1351, vel.field_1350 * 0.4);
        if (bot.method_24828()) {      // on the ground: remember the support and jump
            // The support is the block just below the bot's block position, taken at the moment of
            // the jump.
            supportPos = bot.method_24515().method_10074();
            BotCommands.jumpOnce(server, botName);
            return true;
        }
        // Example: support at y 63, so the bot stood at 64 and places into 64 once its feet reach
        // at least 65, after the jump has cleared the space.
        if (supportPos != null && bot.method_23318() >= supportPos.method_10264() + 2.0) {
            class_2338 place = supportPos.method_10084();   // the block above the support
            class_3218 level = bot.method_51469();
            // Places only into replaceable space and only against a support that is not air.
            if (level.method_8320(place).method_45474() &&   // only into replaceable space
                !level.method_8320(supportPos).method_26215()) {
                // The hit lies at the centre of the support's top face and uses the up side, so
                // the new block goes directly above it.
                class_243 hitVec = class_243.method_24953(supportPos).method_1031(0, 0.5, 0);
                class_3965 hit = new class_3965(hitVec, class_2350.field_11036, supportPos, false);
                bot.field_13974.method_14262(bot, level, blocks.stack(bot), blocks.hand, hit);
                McCompat.swing(bot, blocks.hand);
                // Cleared so only one block is placed per jump; the next ground contact records
                // the new support.
                supportPos = null;
            }
        }
        return true;
    }

    private boolean tickBridge(class_243 target, double horiz) {
        // The done check comes before progress tracking, so a finished bridge never counts as
        // stuck.
        if (horiz <= bridgeDone()) { reset(); return false; }
        BlockSlot blocks = findBlock();
        // Approach progress needs a gain of more than 0.25 blocks; otherwise the stuck counter
        // grows.
        if (horiz < bestHoriz - 0.25) { bestHoriz = horiz; ticksWithoutProgress = 0; }
        else if (++ticksWithoutProgress > STUCK_TICKS) { abort(); return false; }

        double tx = target.field_1352 - bot.method_23317(), tz = target.field_1350 - bot.method_23321();
        BotSettings.BridgeMode bridgeMode = EffectiveSettings.of(botName).bridgeMode();
        // Example: a target straight along +z gives `awayYaw` 180 and `towardYaw` 360, which
        // matches `RiptideSwim.aim`, where facing +z is yaw 0.
        float awayYaw = (float) Math.toDegrees(Math.atan2(tx, -tz));
        float towardYaw = awayYaw + 180.0f;
        holdBlock(blocks);
        switch (bridgeMode) {
            case GOD:
                bot.method_36456(towardYaw);
                bot.field_6241 = towardYaw;
                bot.method_36457(GOD_PITCH);
                // GOD faces the target, looks down at `GOD_PITCH` and sprints forward.
                BotCommands.setSprinting(server, botName, true);
                BotCommands.setMovement(server, botName, 0.9f, 0.0f);
                break;
            case MOONWALK: {
                // MOONWALK turns 50 degrees off the target direction and moves with both movement
                // inputs non-zero, without sprinting.
                float sideYaw = towardYaw + MOONWALK_YAW_OFF;
                bot.method_36456(sideYaw);
                bot.field_6241 = sideYaw;
                bot.method_36457(MOONWALK_PITCH);
                BotCommands.setSprinting(server, botName, false);
                BotCommands.setMovement(server, botName, 0.55f, 0.75f);
                break;
            }
            default:
                // Face away from the target and walk backwards.
                bot.method_36456(awayYaw);
                bot.field_6241 = awayYaw;
                bot.method_36457(76.0f);
                BotCommands.setSprinting(server, botName, false);
                BotCommands.setMovement(server, botName, -0.8f, 0.0f);
                break;
        }

        // Rotation and movement are set every tick, but placement only happens while standing on a
        // non-air support.
        if (!bot.method_24828()) return true;
        class_2338 support = bot.method_23312();
        class_3218 level = bot.method_51469();
        if (level.method_8320(support).method_26215()) return true;

        // The step follows the dominant axis, with ties going to x. For example, tx 3 and tz -5
        // gives `field_11043`.
        class_2350 step = Math.abs(tx) >= Math.abs(tz) ? (tx > 0 ? class_2350.field_11034 : class_2350.field_11039)
                : (tz > 0 ? class_2350.field_11035 : class_2350.field_11043);
        class_2338 next = support.method_10093(step);
        // A chase bridge that has reached solid ground two blocks ahead is done.
        if (maxHoriz == CHASE_BRIDGE_MAX_HORIZ && bridgeBlocks > 0 && !level.method_8320(next).method_45474()
                && !level.method_8320(next.method_10093(step)).method_45474()) {
            reset();
            return false;
        }
        // Placement is considered only when the next block ahead is replaceable; otherwise the bot
        // just un-crouches.
        if (level.method_8320(next).method_45474()) {
            // Only the NINJA mode crouches while bridging.
            boolean crouchBridge = bridgeMode == BotSettings.BridgeMode.NINJA;
            bot.method_5660(crouchBridge);
            // Distance from the bot to the support's edge in the step direction.
            double toEdge;
            switch (step) {
                case field_11043:
                    toEdge = bot.method_23321() - support.method_10260();
                    break;
                case field_11035:
                    toEdge = support.method_10260() + 1 - bot.method_23321();
                    break;
                case field_11039:
                    toEdge = bot.method_23317() - support.method_10263();
                    break;
                default:
                    toEdge = support.method_10263() + 1 - bot.method_23317();
                    break;
            }
            double placeFrac = crouchBridge ? EDGE_PLACE_FRAC : EARLY_PLACE_FRAC;
            if (toEdge <= placeFrac && placeCooldown == 0) {
                // The hit lies at the centre of the support's face toward `step`, so the new block
                // lands in `next`.
                class_243 hitVec = class_243.method_24953(support)
                        .method_1031(step.method_10148() * 0.5, 0, step.method_10165() * 0.5);
                class_3965 hit = new class_3965(hitVec, step, support, false);
                bot.field_13974.method_14262(bot, level, blocks.stack(bot), blocks.hand, hit);
                McCompat.swing(bot, blocks.hand);
                bridgeBlocks++;
                // A crouching bridge waits 3 ticks between placements and the others 2.
                placeCooldown = crouchBridge ? 3 : 2;
                int resetEvery = bridgeMode == BotSettings.BridgeMode.GOD ? GOD_RESET_EVERY
                        : bridgeMode == BotSettings.BridgeMode.MOONWALK ? MOONWALK_RESET_EVERY : 0;
                // Every 8th GOD or 10th MOONWALK placement triggers a jump if the bot is on the
                // ground; other modes never jump.
                if (resetEvery > 0 && ++blocksSincePlaceReset >= resetEvery) {
                    blocksSincePlaceReset = 0;
                    if (bot.method_24828()) BotCommands.jumpOnce(server, botName);
                }
            }
        } else {
            bot.method_5660(false);
        }
        return true;
    }

    /** True when the block ahead toward the target and the one below it are both replaceable. */
    private boolean gapTowards(class_243 target) {
        double tx = target.field_1352 - bot.method_23317(), tz = target.field_1350 - bot.method_23321();
        class_2350 step = Math.abs(tx) >= Math.abs(tz) ? (tx > 0 ? class_2350.field_11034 : class_2350.field_11039)
                : (tz > 0 ? class_2350.field_11035 : class_2350.field_11043);
        class_2338 next = bot.method_23312().method_10093(step);
        class_3218 level = bot.method_51469();
        // Requires two stacked replaceable blocks ahead, so a one-block dip does not count as a
        // gap.
        return level.method_8320(next).method_45474() && level.method_8320(next.method_10074()).method_45474();
    }

    /** A gap toward the target that stays open at least {@link #DEEP_GAP_BLOCKS} blocks down. */
    private boolean deepGapTowards(class_243 target) {
        if (!gapTowards(target)) return false;
        double tx = target.field_1352 - bot.method_23317(), tz = target.field_1350 - bot.method_23321();
        class_2350 step = Math.abs(tx) >= Math.abs(tz) ? (tx > 0 ? class_2350.field_11034 : class_2350.field_11039)
                : (tz > 0 ? class_2350.field_11035 : class_2350.field_11043);
        class_2338 next = bot.method_23312().method_10093(step);
        class_3218 level = bot.method_51469();
        for (int d = 1; d <= DEEP_GAP_BLOCKS; d++) {
            // Checks 1–5 blocks below the block ahead; with `gapTowards` already done, any solid
            // block within five below ends the test.
            if (!level.method_8320(next.method_10087(d)).method_45474()) return false;
        }
        return true;
    }

    /** Moves the block to the hotbar and selects it; off-hand blocks need nothing. */
    private void holdBlock(BlockSlot blocks) {
        // An off-hand block is placed from the off-hand, so the hotbar selection stays as it is.
        if (blocks.hand == class_1268.field_5810) return;
        class_1661 inv = bot.method_31548();
        // The block's inventory slot may lie outside the hotbar, so the slot returned by the move
        // is the one that gets selected.
        int slot = InventoryUtils.moveToHotbarSafe(inv, blocks.slot);
        InventoryUtils.select(inv, slot);
    }
}
