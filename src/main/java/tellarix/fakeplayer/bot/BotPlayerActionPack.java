/*
 * Turns queued input into per-tick actions for a server-side player: one timed slot per ActionType
 * (use, attack, jump, drops, hand swap, swing), plus walking intent, sneaking, sprinting and eased
 * head turns. Callers fill slots with start, stop and startOrExtend and set movement with the
 * setters. onUpdate, once per tick, eases the look, runs due callbacks, advances every slot, then
 * settles the vehicle jump, sprint and movement input. Firing dispatches to click handlers that
 * ray trace a target and then interact, strike, or build up block-breaking progress across ticks
 * in miningPos and miningProgress. Releasing a slot undoes whatever it left pressed.
 */
package tellarix.fakeplayer.bot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1316;
import net.minecraft.class_1533;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2183;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2735;
import net.minecraft.class_2846;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_9334;

import tellarix.bot.ai.CloseDebug;
import tellarix.compat.McCompat;
import tellarix.compat.VexSpear;
import tellarix.fakeplayer.util.RayTrace;
import tellarix.util.HeadMotion;
import tellarix.util.WebDetect;

public class BotPlayerActionPack
{
    public final class_3222 player;
    /**
     * One Action per ActionType, indexed by ordinal; null means the slot is idle. Sized from
     * ActionType.ALL so it always matches the enum.
     */
    private final Action[] slots = new Action[ActionType.ALL.length];
    /**
     * Requested states. tickSprint reapplies sprinting every tick, and applyMovement scales input
     * down while sneaking.
     */
    private boolean sneaking, sprinting;
    /**
     * Raw movement intent from the setters; appliedForward and appliedStrafing chase these values
     * one tick at a time.
     */
    private float forward, strafing;
    /** Per-tick movement input eased toward `forward`/`strafing` so walking, stopping and turning build
     *  up and bleed off speed instead of snapping instantly. */
    private float appliedForward, appliedStrafing;
    /**
     * From rest to 1 takes five ticks (0.22, 0.44, 0.66, 0.88, 1.0); from 1 back to rest takes two
     * (0.2, 0).
     */
    private static final float MOVE_ACCEL = 0.22f, MOVE_DECEL = 0.80f;
    /**
     * Kept within 0.1..1 by setSpeedScale and multiplied into both movement inputs.
     */
    private float speedScale = 1;

    /**
     * Vertical velocity added per tick while flying, for a tap or a held jump (up) or sneaking
     * (down).
     */
    private static final double FLY_CLIMB = 0.15;

    /**
     * Block being broken over several ticks, or null. miningProgress sums the per-tick break
     * amount and the break finishes once it reaches 1.
     */
    private class_2338 miningPos;
    private float miningProgress;
    /**
     * Both count down only when clickUse or mine is actually called, so they measure firings
     * rather than game ticks.
     */
    private int mineCooldown, useCooldown;

    public boolean autoJump = false;
    /**
     * Number of jumps to inject at the start of the next tick; checkLedge sets it to 1 and skips
     * while it is pending.
     */
    private int autoJumpQueued;

    /**
     * Server tick of the last on-foot jump tap. Starting far in the past means the first tap can
     * never count as a double tap.
     */
    private long lastTapTick = -100;
    /**
     * Set by holdJump while flying. Cleared by releaseJump, or by applyMovement once the JUMP slot
     * is empty.
     */
    private boolean holdingJump;
    /**
     * Remaining ticks of pressed jump for a vehicle that is not a class_1316 mount.
     * releaseVehicleJump asks for one release on the tick after.
     */
    private int vehicleJumpTicks;
    private boolean releaseVehicleJump;

    /**
     * Charge passed to a class_1316 mount; it grows by one per held tick and is capped at 100.
     */
    private int mountJumpCharge;

    /**
     * A callback together with the server tick from which it may run; runDelayed drains the list.
     */
    private record Delayed(long dueTick, Runnable run) {}
    private final List<Delayed> delayed = new ArrayList<>();

    /**
     * stopAll leaves every slot empty and all movement, sneak, sprint and easing state at rest.
     */
    public BotPlayerActionPack(class_3222 playerIn)
    {
        player = playerIn;
        stopAll();
    }

    /**
     * A holding action never replaces an occupied slot, so repeating a hold request does not
     * restart it. Otherwise the previous action is released (use stopped, jump let go, mining
     * aborted) before the new one takes its place.
     */
    public BotPlayerActionPack start(ActionType type, Action action)
    {
        int i = type.ordinal();
        if (action.hold && slots[i] != null) return this;
        Action old = slots[i];
        slots[i] = null;
        if (old != null) release(type);
        slots[i] = action;
        return this;
    }

    /**
     * Unlike start, this marks the old action's lifetime as -1. For USE, the cooldown reset and
     * the method_6075 call happen even when the slot was already empty.
     */
    public BotPlayerActionPack stop(ActionType type)
    {
        Action old = slots[type.ordinal()];
        slots[type.ordinal()] = null;
        if (old != null)
        {
            old.lifetime = -1;
            release(type);
        }
        if (type == ActionType.USE)
        {
            useCooldown = 0;
            player.method_6075();
        }
        return this;
    }

    /**
     * When a holding action is present, only its remaining lifetime is replaced and its counters
     * keep running. For example, a hold with 3 ticks left, extended by 10, now runs 10 more ticks
     * without releasing. Any other occupant is released and replaced by continuous(ticks).
     */
    public BotPlayerActionPack startOrExtend(ActionType type, int ticks)
    {
        int i = type.ordinal();
        Action held = slots[i];
        if (held != null && held.hold)
        {
            held.lifetime = ticks;
            return this;
        }
        slots[i] = null;
        if (held != null) release(type);
        slots[i] = Action.continuous(ticks);
        return this;
    }

    /**
     * Zeroing the applied input makes the next movement ramp up from rest instead of carrying over
     * the old speed.
     */
    public BotPlayerActionPack stopAll()
    {
        for (ActionType type : ActionType.ALL)
        {
            if (slots[type.ordinal()] != null) release(type);
            slots[type.ordinal()] = null;
        }
        stopInterpolation();
        if (player instanceof BotPlayer bot) bot.clearPathFollower();
        appliedForward = 0;
        appliedStrafing = 0;
        return stopMovement();
    }

    public BotPlayerActionPack setSneaking(boolean doSneak)
    {
        sneaking = doSneak;
        // Calls method_5660 only when method_5715 disagrees with the request.
        if (player.method_5715() != doSneak) player.method_5660(doSneak);
        return this;
    }

    public BotPlayerActionPack setSprinting(boolean doSprint)
    {
        player.method_5728(doSprint);
        sprinting = doSprint;
        return this;
    }

    public BotPlayerActionPack setForward(float value) { forward = value; return this; }
    public BotPlayerActionPack setStrafing(float value) { strafing = value; return this; }

    public BotPlayerActionPack setSpeedScale(float value)
    {
        // For example, 0.05 becomes 0.1 and 2 becomes 1.
        speedScale = class_3532.method_15363(value, 0.1f, 1);
        return this;
    }

    public float getForward() { return forward; }
    public float getStrafing() { return strafing; }

    public BotPlayerActionPack stopMovement()
    {
        strafing = forward = 0;
        setSneaking(false);
        return setSprinting(false);
    }

    /**
     * Slot numbers are 1-based: slot 1 selects index 0. The same index is set on the inventory and
     * also sent as a class_2735 over the player's connection.
     */
    public void setSlot(int slot)
    {
        int index = slot - 1;
        player.method_31548().method_61496(index);
        player.field_13987.method_14364(new class_2735(index));
    }

    /**
     * The yaw remainder keeps its sign: -370 becomes -10 and 370 becomes 10. Pitch is clamped to
     * -90..90.
     */
    public BotPlayerActionPack look(float yaw, float pitch)
    {
        player.method_36456(yaw % 360.0F);
        player.method_36457(class_3532.method_15363(pitch, -90.0F, 90.0F));
        return this;
    }

    /**
     * Reads field_1343 as yaw and field_1342 as pitch. The direction overloads below use the
     * opposite order, matching how facing builds its pairs.
     */
    public BotPlayerActionPack look(class_241 rotation) { return look(rotation.field_1343, rotation.field_1342); }

    public BotPlayerActionPack look(class_2350 direction)
    {
        class_241 rot = facing(direction);
        return look(rot.field_1342, rot.field_1343);
    }

    public BotPlayerActionPack look(class_2350 direction, int ticks)
    {
        class_241 rot = facing(direction);
        return lookInterpolated(rot.field_1342, rot.field_1343, ticks);
    }

    /**
     * Same field order as look(class_241); a tick count of 0 or less falls through to an instant
     * look.
     */
    public BotPlayerActionPack look(class_241 rotation, int ticks) { return lookInterpolated(rotation.field_1343, rotation.field_1342, ticks); }

    /**
     * Relative to the current rotation. turn(10, 0) from yaw 30 looks at yaw 40.
     */
    public BotPlayerActionPack turn(float yaw, float pitch)
    {
        return look(player.method_36454() + yaw, player.method_36455() + pitch);
    }

    public BotPlayerActionPack turn(float yaw, float pitch, int ticks)
    {
        return lookInterpolated(player.method_36454() + yaw, player.method_36455() + pitch, ticks);
    }

    public BotPlayerActionPack lookAt(class_243 position)
    {
        player.method_5702(class_2183.class_2184.field_9851, position);
        return this;
    }

    /**
     * Computes angles from the position returned by method_33571. A target offset of (0,0,1) gives
     * yaw 0, (1,0,0) gives yaw -90, and (0,1,1) gives pitch -45, so negative pitch looks up. Both
     * angles go through method_15393 before easing.
     */
    public BotPlayerActionPack lookAt(class_243 position, int ticks)
    {
        if (ticks <= 0) return lookAt(position);
        class_243 d = position.method_1020(player.method_33571());
        float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.field_1351, Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350)));
        return lookInterpolated(class_3532.method_15393(yaw), class_3532.method_15393(pitch), ticks);
    }

    /**
     * Stores a target and a fixed per-tick step that tickEase applies. From yaw 0 and pitch 0 to
     * yaw 90 and pitch 30 over 3 ticks, the steps are 30 and 10: yaw goes 30, then 60, then snaps
     * to 90 on the last tick. The yaw difference goes through method_15393 before it is divided.
     */
    public BotPlayerActionPack lookInterpolated(float targetYaw, float targetPitch, int ticks)
    {
        if (ticks <= 0) return look(targetYaw, targetPitch);
        easeYaw = targetYaw;
        easePitch = class_3532.method_15363(targetPitch, -90, 90);
        easeYawStep = class_3532.method_15393(targetYaw - player.method_36454()) / ticks;
        easePitchStep = (easePitch - player.method_36455()) / ticks;
        easeTicks = ticks;
        return this;
    }

    /**
     * Leaves the head wherever the easing has got to so far.
     */
    public void stopInterpolation()
    {
        easeTicks = 0;
    }

    /**
     * Ticks of easing left; 0 means no look is being eased.
     */
    private int easeTicks;
    private float easeYaw, easePitch, easeYawStep, easePitchStep;

    /**
     * Horizontal directions get a fixed yaw and pitch 0. Up and down keep the current yaw, with
     * pitch -90 or 90 in the first argument.
     */
    private class_241 facing(class_2350 d) { return switch (d) {
        case field_11043 -> new class_241(0, 180);
        case field_11035 -> new class_241(0, 0);
        case field_11034 -> new class_241(0, -90);
        case field_11039 -> new class_241(0, 90);
        case field_11036 -> new class_241(-90, player.method_36454());
        case field_11033 -> new class_241(90, player.method_36454());
    }; }

    public void onUpdate()
    {
        // All per-tick work runs as the callback of HeadMotion.withAim.
        HeadMotion.withAim(player, this::tickActions);
    }

    private void tickActions()
    {
        // A queued auto jump is installed before the clicks run, so it fires on this same tick.
        if (autoJumpQueued > 0) { autoJumpQueued--; start(ActionType.JUMP, Action.once()); }
        // Easing runs before the clicks, so this tick's ray traces use the updated aim. Movement
        // is applied last, after sprint has been settled.
        tickEase();
        runDelayed();
        tickClicks();
        tickVehicleJump();
        tickSprint();
        applyMovement();
    }

    private void tickEase()
    {
        if (easeTicks <= 0) return;
        // The final tick snaps exactly onto the stored target, so any rounding left over from the
        // stepped path is thrown away.
        if (--easeTicks == 0) { look(easeYaw, easePitch); return; }
        player.method_36456(class_3532.method_15393(player.method_36454() + easeYawStep));
        player.method_36457(class_3532.method_15363(player.method_36455() + easePitchStep, -90, 90));
    }

    private void runDelayed()
    {
        if (delayed.isEmpty()) return;
        // Due times are compared with the server tick from method_3780.
        long now = player.method_51469().method_8503().method_3780();
        for (int i = 0; i < delayed.size(); )
        {
            Delayed d = delayed.get(i);
            // The entry is removed before it runs and the index is not advanced. A callback that
            // adds a new entry that is already due is therefore still reached in this same pass.
            if (now >= d.dueTick()) { delayed.remove(i); d.run().run(); }
            else i++;
        }
    }

    private void later(int ticks, Runnable run)
    {
        // The due tick is the current server tick plus ticks; with 0 the callback runs on the next
        // runDelayed pass.
        delayed.add(new Delayed(player.method_51469().method_8503().method_3780() + ticks, run));
    }

    private void tickClicks()
    {
        // Actions that finished last tick are cleared only now, so their slot still read as taken
        // until this tick began.
        for (int i = 0; i < slots.length; i++)
            if (slots[i] != null && slots[i].done) slots[i] = null;

        Boolean used = null, attacked = null;
        // Enum order puts USE before ATTACK, so the use result is known when ATTACK comes up. A
        // use that took effect suppresses the attack.
        for (ActionType type : ActionType.ALL)
        {
            Action a = slots[type.ordinal()];
            if (a == null) continue;
            boolean skipAttack = type == ActionType.ATTACK && Boolean.TRUE.equals(used);
            if (!skipAttack)
            {
                Boolean result = advance(type, a);
                if (result != null && type == ActionType.USE) used = result;
                if (result != null && type == ActionType.ATTACK) attacked = result;
            }
            // When the attack took effect but USE fired and reported nothing done, USE fires one
            // extra time in the same tick. Example: use finds nothing, attack hits an entity, then
            // use fires again.
            if (type == ActionType.ATTACK && Boolean.TRUE.equals(attacked) && Boolean.FALSE.equals(used))
            {
                Action use = slots[ActionType.USE.ordinal()];
                if (use != null) fireAgain(ActionType.USE, use);
            }
        }
    }

    /**
     * Returns null when nothing fired (expired, still waiting, or blocked in spectator); otherwise
     * returns what fire reported.
     */
    private Boolean advance(ActionType type, Action a)
    {
        // A positive lifetime counts down, and -1 never expires. continuous(3) fires on two ticks
        // and is released on the third.
        if (a.lifetime > 0 && --a.lifetime <= 0)
        {
            release(type);
            a.done = true;
            return null;
        }
        boolean allowed = type.worksInSpectator() || !player.method_7325();
        // wait starts at the period, so interval(5) idles on ticks 1 to 4 and fires on tick 5,
        // then every fifth tick after that.
        if (--a.wait > 0)
        {
            if (allowed) idle(type);
            return null;
        }
        // A period-1 action that is not held is idled just before firing, so each firing is a
        // fresh press; once() is one of these.
        if (allowed && a.period == 1 && !a.hold) idle(type);
        Boolean result = allowed ? fire(type, a) : null;
        // A repeats value of -1 never matches the counter, so such actions run until they are
        // stopped or expire.
        if (++a.fired == a.repeats)
        {
            release(type);
            a.done = true;
            return result;
        }
        // In spectator, blocked actions still count their firings and reset their wait, so once()
        // still finishes.
        a.wait = a.period;
        return result;
    }

    /** A heuristic redirect into a sibling slot: fires its action once, without interval or expiry. */
    private void fireAgain(ActionType type, Action a)
    {
        // Leaves wait and lifetime alone; only the firing count moves toward repeats.
        if (type.worksInSpectator() || !player.method_7325()) fire(type, a);
        if (++a.fired == a.repeats)
        {
            release(type);
            a.done = true;
        }
    }

    /** Performs one firing of a slot's action; returns whether it took effect. */
    private boolean fire(ActionType type, Action a)
    {
        // Only USE and ATTACK report a real result; every other type yields false.
        return switch (type)
        {
            case USE -> clickUse();
            case ATTACK -> clickAttack(a);
            case JUMP ->
            {
                // A single-shot jump taps once; a repeating or held jump keeps holdJump active on
                // each firing.
                if (a.repeats == 1) tapJump(); else holdJump();
                yield false;
            }
            case DROP_ITEM ->
            {
                player.method_14234();
                player.method_37413(false);
                yield false;
            }
            case DROP_STACK ->
            {
                player.method_14234();
                player.method_37413(true);
                yield false;
            }
            case SWAP_HANDS ->
            {
                player.method_14234();
                // The offhand stack is held in a local while the main-hand stack is moved over,
                // then the two are crossed.
                class_1799 off = player.method_5998(class_1268.field_5810);
                player.method_6122(class_1268.field_5810, player.method_5998(class_1268.field_5808));
                player.method_6122(class_1268.field_5808, off);
                yield false;
            }
            case SWING ->
            {
                // A null hand falls back to field_5808.
                McCompat.swing(player, a.hand == null ? class_1268.field_5808 : a.hand);
                player.method_14234();
                yield false;
            }
        };
    }

    private void idle(ActionType type)
    {
        // Same reset that stop applies to USE; a JUMP is let go through releaseJump.
        if (type == ActionType.USE)
        {
            useCooldown = 0;
            player.method_6075();
        }
        else if (type == ActionType.JUMP) releaseJump();
    }

    private void release(ActionType type)
    {
        idle(type);
        // Releasing ATTACK also drops any partly broken block, so a half-mined position is not
        // left tracked.
        if (type == ActionType.ATTACK) abortMining(class_2350.field_11033);
    }

    private void tickVehicleJump()
    {
        // tapJump sets 2 ticks during the click phase, which runs earlier in the tick. Two pressed
        // ticks follow, then method_6100(false) on the third.
        if (vehicleJumpTicks > 0)
        {
            player.method_6100(true);
            if (--vehicleJumpTicks == 0) releaseVehicleJump = true;
        }
        else if (releaseVehicleJump)
        {
            player.method_6100(false);
            releaseVehicleJump = false;
        }
    }

    private void tickSprint()
    {
        // Using any item except a VexSpear.KINETIC_WEAPON cancels sprint and also clears the
        // request, so it does not come back after the use ends.
        if (slowUse())
        {
            sprinting = false;
            player.method_5728(false);
        }
        else if ((forward != 0 || strafing != 0) && player.method_7344().method_7586() <= 6
                && !player.method_31549().field_7478 && !player.method_5765())
        {
            player.method_5728(false);
        }
        else if (sprinting)
        {
            player.method_5728(true);
        }
    }

    private boolean slowUse()
    {
        // True while an item is in use, unless that item has the VexSpear.KINETIC_WEAPON
        // component.
        return player.method_6115() && !player.method_6030().method_57826(VexSpear.KINETIC_WEAPON);
    }

    private void applyMovement()
    {
        // Scale factors multiply together: sneaking while using gives 0.3 × 0.2 = 0.06, and at
        // speedScale 0.5 this becomes 0.03.
        float scale = (sneaking ? 0.3f : 1f) * (slowUse() ? 0.2f : 1f) * speedScale;

        // Smooth the intent so speed builds up, decelerates on stop, and eases when turning
        // (deceleration is faster than acceleration).
        appliedForward = approachInput(appliedForward, forward);
        appliedStrafing = approachInput(appliedStrafing, strafing);

        boolean bot = player instanceof BotPlayer;
        // A BotPlayer always gets the input written, zero included. Other players keep their own
        // values while the applied input is zero.
        if (bot || appliedForward != 0) player.field_6250 = appliedForward * scale;
        if (bot || appliedStrafing != 0) player.field_6212 = appliedStrafing * scale;

        if (bot && player.method_31549().field_7479)
        {
            // Climbs while jump is held, sinks while sneaking, and does nothing when both or
            // neither are active.
            if (holdingJump != sneaking)
                player.method_18799(player.method_18798().method_1031(0, holdingJump ? FLY_CLIMB : -FLY_CLIMB, 0));
            if (holdingJump && slots[ActionType.JUMP.ordinal()] == null) holdingJump = false;
        }
    }

    /** One tick of input ramping: quicker to stop than to get going, and turning passes through zero. */
    private static float approachInput(float cur, float target)
    {
        if (cur == target) return target;
        // Growing in magnitude uses the slow rate, and shrinking uses the fast one. Going from 1
        // to -1 steps through 0.2, -0.02, -0.24, -0.46, -0.68, -0.90 and reaches -1 on the seventh
        // tick.
        float rate = Math.abs(target) > Math.abs(cur) ? MOVE_ACCEL : MOVE_DECEL;
        return cur < target ? Math.min(cur + rate, target) : Math.max(cur - rate, target);
    }

    /** Right click edge: use held/looked-at item/block/entity. */
    private boolean clickUse()
    {
        // While cooling down, reports true without acting, which still counts as a use and
        // suppresses the attack that tick.
        if (useCooldown > 0)
        {
            useCooldown--;
            return true;
        }
        if (player.method_6115()) return true;
        class_239 hit = getTarget(player);
        if (player instanceof BotPlayer bot)
        {
        }
        return useOn(hit);
    }

    /**
     * Tries each hand in class_1268.values() order. For each hand, the hit target is tried first,
     * then a plain item use with that hand. The first success sets a 3-firing cooldown and stops
     * the loop.
     */
    private boolean useOn(class_239 hit)
    {
        for (class_1268 hand : class_1268.values())
        {
            boolean done = switch (hit.method_17783())
            {
                case field_1332 -> useOnBlock((class_3965) hit, hand);
                case field_1331 -> useOnEntity((class_3966) hit, hand);
                default -> false;
            };
            if (!done) done = player.field_13974.method_14256(player, player.method_51469(), player.method_5998(hand), hand).method_23665();
            if (done)
            {
                useCooldown = 3;
                return true;
            }
        }
        return false;
    }

    private boolean useOnBlock(class_3965 hit, class_1268 hand)
    {
        player.method_14234();
        class_2338 pos = hit.method_17777();
        // Clicking the field_11036 face lowers the limit by one. With a method_31600 value of H, a
        // block at H-1 clicked on that face is refused, as is any block at H or above.
        int ceiling = player.method_51469().method_31600() - (hit.method_17780() == class_2350.field_11036 ? 1 : 0);
        if (pos.method_10264() >= ceiling || !player.method_51469().method_8505(player, pos)) return false;
        class_1269 result = player.field_13974.method_14262(player, player.method_51469(), player.method_5998(hand), hand, hit);
        if (result instanceof class_1269.class_9860 ok)
        {
            // Any success swings the hand, except one whose swing kind is field_52426.
            if (ok.comp_2909() != class_1269.class_9861.field_52426) McCompat.swing(player, hand);
            return true;
        }
        return false;
    }

    private boolean useOnEntity(class_3966 hit, class_1268 hand)
    {
        player.method_14234();
        class_1297 entity = hit.method_17782();
        // An empty hand on an empty class_1533 frame never counts as done from interactOn, so the
        // loop goes on to item use and the other hand.
        boolean emptyOnEmptyFrame = player.method_5998(hand).method_7960()
                && entity instanceof class_1533 frame && frame.method_6940().method_7960();
        // The hit position is made relative to the position returned by the entity's method_73189
        // before both interaction calls.
        class_243 local = hit.method_17784().method_1020(entity.method_73189());
        if (McCompat.interactAt(entity, player, local, hand).method_23665()) return true;
        return McCompat.interactOn(player, entity, hand, local).method_23665() && !emptyOnEmptyFrame;
    }

    /**
     * Returns true only for an entity hit or a finished block break. It returns false while
     * consuming, on a miss, and for unfinished mining.
     */
    private boolean clickAttack(Action a)
    {
        if (consuming(player)) return false;
        if (player.method_6047().method_57826(VexSpear.KINETIC_WEAPON))
            return clickSpear();
        class_239 hit = getTarget(player);
        // When aimPastWeb turns the head onto an entity behind a web, the target is traced again
        // with the new aim.
        if (hit.method_17783() == class_239.class_240.field_1332
                && aimPastWeb(player, (class_3965) hit))
            hit = getTarget(player);
        if (CloseDebug.ON) CloseDebug.click(player, hit);
        if (hit instanceof class_3966 e)
            return hitEntity(e.method_17782(), a.hold);
        if (hit instanceof class_3965 b && hit.method_17783() == class_239.class_240.field_1332)
            return mine(b, a);
        // A held attack that misses does not swing, but still makes the method_7350 and
        // method_14234 calls.
        if (!a.hold) McCompat.swing(player, class_1268.field_5808);
        player.method_7350();
        player.method_14234();
        return false;
    }

    /** Stabs instead of swinging while a spear is held. */
    private boolean clickSpear()
    {
        // Reports false, doing nothing, until method_7261(0.5f) reaches 1.
        if (player.method_7261(0.5f) < 1) return false;
        if (player instanceof BotPlayer bot)
        {
        }
        stab();
        return true;
    }

    private void stab()
    {
        // Repeats the method_7261 check so that stab also holds the rule when called on its own.
        if (player.method_7261(0.5f) < 1) return;
        player.field_13987.method_12066(new class_2846(VexSpear.STAB, player.method_24515(), player.method_5735()));
        player.method_14234();
    }

    /** Attacks an entity. */
    private boolean hitEntity(class_1297 target, boolean held)
    {
        if (player instanceof BotPlayer bot)
        {
        }
        // Always reports true, whether or not the strike was held.
        strike(target, held);
        return true;
    }

    private void strike(class_1297 target, boolean held)
    {
        // A held strike skips method_7324 and the swing; only the method_7350 and method_14234
        // calls remain.
        if (!held)
        {
            player.method_7324(target);
            McCompat.swing(player, class_1268.field_5808);
        }
        player.method_7350();
        player.method_14234();
    }

    /** One mining tick. Creative mode breaks instantly on the first press. */
    private boolean mine(class_3965 hit, Action a)
    {
        // After a break, the next five firings return false before mining resumes.
        if (mineCooldown > 0)
        {
            mineCooldown--;
            return false;
        }
        class_2338 pos = hit.method_17777();
        class_2350 face = hit.method_17780();
        if (player.method_21701(player.method_51469(), pos, player.field_13974.method_14257()))
            return false;
        // Mining state is dropped whenever the tracked block has become air, even if the new hit
        // is a different block.
        if (miningPos != null && player.method_51469().method_8320(miningPos).method_26215())
        {
            miningPos = null; // target gone; no ABORT sent
            return false;
        }
        class_2680 state = player.method_51469().method_8320(pos);
        boolean broke = false;
        // When method_8386 is true, one start action per firing breaks the block and the cooldown
        // paces repeats.
        if (player.field_13974.method_14257().method_8386())
        {
            blockAction(pos, class_2846.class_2847.field_12968, face);
            mineCooldown = 5;
            broke = true;
        }
        else if (!pos.equals(miningPos))
        {
            // Switching blocks aborts the old one first. The first touch calls method_26179 only
            // when no progress has been recorded. A break amount of 1 or more finishes on the
            // spot.
            if (miningPos != null) blockAction(miningPos, class_2846.class_2847.field_12971, face);
            blockAction(pos, class_2846.class_2847.field_12968, face);
            boolean solid = !state.method_26215();
            if (solid && miningProgress == 0) state.method_26179(player.method_51469(), pos, player);
            if (solid && state.method_26165(player, player.method_51469(), pos) >= 1)
            {
                miningPos = null;
                broke = true;
            }
            else
            {
                miningPos = pos;
                miningProgress = 0;
            }
        }
        else
        {
            // Each firing adds the break amount for this state. At 0.25 per tick the block
            // finishes on the fourth firing.
            miningProgress += state.method_26165(player, player.method_51469(), pos);
            if (miningProgress >= 1)
            {
                blockAction(pos, class_2846.class_2847.field_12973, face);
                miningPos = null;
                mineCooldown = 5;
                broke = true;
            }
            // The crack display gets progress × 10, truncated: 0.35 shows 3.
            player.method_51469().method_8517(-1, pos, (int) (miningProgress * 10));
        }
        player.method_14234();
        McCompat.swing(player, class_1268.field_5808);
        // Clicks that are not held abort unfinished mining on the same firing. A once() click
        // therefore never leaves a half-broken block; only a block that breaks at once is taken.
        // A hold, limited or not, keeps mining until its release aborts what is left.
        if (!a.hold && miningPos != null)
            abortMining(face);
        return broke;
    }

    private void abortMining(class_2350 face)
    {
        // Does nothing when no block is tracked, so it can be called from release without any
        // check.
        if (miningPos == null) return;
        blockAction(miningPos, class_2846.class_2847.field_12971, face);
        // The -1 stage removes the crack display that mine set.
        player.method_51469().method_8517(-1, miningPos, -1);
        miningPos = null;
        miningProgress = 0;
    }

    private void blockAction(class_2338 pos, class_2846.class_2847 action, class_2350 face)
    {
        // Every block action passes the method_31600 value and -1 along with the position, action
        // and face.
        player.field_13974.method_14263(pos, action, face, player.method_51469().method_31600(), -1);
    }

    private static boolean consuming(class_3222 player)
    {
        if (!player.method_6115()) return false;
        class_1799 use = player.method_6030();
        // Counts as consuming when the item in use has the field_50075 component or is
        // class_1802.field_8574; clickAttack does nothing then.
        return use.method_57826(class_9334.field_50075) || use.method_31574(class_1802.field_8574);
    }

    /** When the block hit is a cobweb with a living entity behind it within reach, turns the head
     *  onto a clear aim point on that entity. Returns whether the aim moved. */
    private static boolean aimPastWeb(class_3222 player, class_3965 blockHit)
    {
        if (!player.method_51469().method_8320(blockHit.method_17777()).method_27852(class_2246.field_10343)) return false;
        // Reach comes from the field_47759 attribute, and its square is the distance limit for the
        // entity trace.
        double reach = player.method_45325(class_5134.field_47759);
        class_3966 behind = RayTrace.rayTraceEntities(player, 1, reach, reach * reach);
        if (behind == null || !(behind.method_17782() instanceof class_1309 target)) return false;
        class_243 p = WebDetect.clearAimPoint(player, target);
        if (p == null) return false;
        class_243 d = p.method_1020(player.method_33571());
        float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.field_1351, Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350)));
        // Yaw, method_5847 and pitch are set at once without easing; an easing already in progress
        // keeps stepping from this new angle.
        player.method_36456(yaw);
        player.method_5847(yaw);
        player.method_36457(pitch);
        return true;
    }

    static class_239 getTarget(class_3222 player)
    {
        // A block within the field_47758 range wins. Otherwise a second trace with the field_47759
        // range decides, which is the range aimPastWeb uses for entities.
        class_239 block = RayTrace.rayTrace(player, 1, player.method_45325(class_5134.field_47758), false);
        if (block.method_17783() == class_239.class_240.field_1332) return block;
        return RayTrace.rayTrace(player, 1, player.method_45325(class_5134.field_47759), false);
    }

    private void tapJump()
    {
        // On a class_1316 mount, a tap charges to 1 and releases straight away. Any other vehicle
        // gets a two-tick press through tickVehicleJump.
        if (player.method_5765())
        {
            if (player.method_5854() instanceof class_1316 mount)
            {
                mount.method_6155(1);
                mount.method_6156();
                mountJumpCharge = 0;
            }
            else
            {
                vehicleJumpTicks = 2;
                player.method_6100(true);
            }
            return;
        }
        long now = player.method_51469().method_8503().method_3780();
        // Two taps at most 7 ticks apart, for example at ticks 100 and 105, flip field_7479 when
        // field_7478 is set. Resetting lastTapTick stops a third tap at 110 from flipping it back.
        boolean doubleTap = now - lastTapTick <= 7;
        if (doubleTap && player.method_31549().field_7478)
        {
            player.method_31549().field_7479 = !player.method_31549().field_7479;
            player.method_7355();
            lastTapTick = -100;
            return;
        }
        lastTapTick = now;

        if (player.method_31549().field_7479)
        {
            // A tap while flying adds one climb impulse, only for a BotPlayer and only when not
            // sneaking.
            if (!sneaking && player instanceof BotPlayer)
                player.method_18799(player.method_18798().method_1031(0, FLY_CLIMB, 0));
        }
        else if (player.method_24828())
            player.method_6043();
        else if (!player.method_6101())
            player.method_23668(); // elytra launch
    }

    private void holdJump()
    {
        if (player.method_5854() instanceof class_1316 mount)
        {
            // The charge is capped, so 150 held ticks still pass 100.
            mountJumpCharge = Math.min(mountJumpCharge + 1, 100);
            mount.method_6155(mountJumpCharge);
        }
        else if (player.method_31549().field_7479)
            holdingJump = true;
        else
            player.method_6100(true);
    }

    private void releaseJump()
    {
        // A pending vehicle press is not cut short, because the slot timing calls idle for JUMP
        // between firings.
        if (vehicleJumpTicks <= 0) player.method_6100(false);
        holdingJump = false;
        if (player.method_5854() instanceof class_1316 mount)
        {
            mount.method_6156();
            mountJumpCharge = 0;
        }
    }

    public void updateAutoJump(float dx, float dz)
    {
        if (autoJump) checkLedge(dx, dz);
    }

    private void checkLedge(float dx, float dz)
    {
        // Needs a standing player who is not riding, has movement intent and has no jump already
        // queued.
        if (autoJumpQueued > 0 || !player.method_24828() || player.method_5765()) return;
        if (forward == 0 && strafing == 0) return;
        class_243 move = new class_243(dx, 0, dz);
        // When the actual motion is tiny, the direction comes from intendedMove instead.
        if (move.method_1027() <= 0.001d) move = intendedMove();
        if (move.method_1027() <= 0.001d) return;
        class_243 dir = move.method_1029();
        class_243 facingDir = class_243.method_1030(0, player.method_36454());
        // Skips motion that points well behind the facing direction, meaning a dot product below
        // -0.15.
        if (facingDir.field_1352 * dir.field_1352 + facingDir.field_1350 * dir.field_1350 < -0.15) return;
        // The probe distance is the larger of method_6029 × 7 and the actual move length, capped
        // at 1. A value of 0.1 probes 0.7 blocks ahead.
        double ahead = Math.min(1, Math.max(player.method_6029() * 7, move.method_1033()));
        class_238 body = player.method_5829();
        class_238 front = body.method_989(dir.field_1352 * ahead, 0, dir.field_1350 * ahead);
        // A free box ahead means there is nothing to climb.
        if (player.method_51469().method_8587(player, front)) return;
        double reach = 1.2;
        class_1293 boost = player.method_6112(class_1294.field_5913);
        // Base reach is 1.2, plus 0.75 per effect level: amplifier 0 gives 1.95.
        if (boost != null) reach += (boost.method_5578() + 1) * 0.75;
        // Lifts in 1/16 steps. It gives up if the body would collide at that height, and stops at
        // the first height where the front box is free. Rises of 0.5 or less never queue a jump;
        // the tolerance lets the last step land on the reach itself.
        for (double lift = 0.0625; lift <= reach + 1.0E-6; lift += 0.0625)
        {
            if (!player.method_51469().method_8587(player, body.method_989(0, lift, 0))) return;
            if (player.method_51469().method_8587(player, front.method_989(0, lift, 0)))
            {
                if (lift > 0.5) autoJumpQueued = 1;
                return;
            }
        }
    }

    private class_243 intendedMove()
    {
        // Rotates the (strafing, forward) input, scaled by method_6029, by the yaw. At yaw 0
        // forward points along +z; at yaw 90 it points along -x.
        float speed = player.method_6029();
        double yaw = Math.toRadians(player.method_36454());
        double sx = strafing * speed;
        double fz = forward * speed;
        return new class_243(sx * Math.cos(yaw) - fz * Math.sin(yaw), 0, fz * Math.cos(yaw) + sx * Math.sin(yaw));
    }

    public void attemptAutoJump()
    {
        // Runs the ledge check even when autoJump is false; with zero motion it always works from
        // the intended move.
        checkLedge(0, 0);
    }

    private void strikeWithFlags(boolean sprint, double fall, boolean ground, class_1297 target, boolean held)
    {
        if (consuming(player)) return;
        boolean nowSprint = player.method_5624();
        double nowFall = player.field_6017;
        boolean nowGround = player.method_24828();
        player.method_5728(sprint);
        player.field_6017 = fall;
        player.method_24830(ground);
        strike(target, held);
        player.method_5728(nowSprint);
        player.field_6017 = nowFall;
        player.method_24830(nowGround);
    }

    private void useOnHit(class_239 hit)
    {
        useOn(hit);
    }

    /**
     * Timing for one slot. repeats is -1 for unlimited, and period is the number of ticks between
     * firings. hold keeps the input pressed between firings, lifetime is -1 or a tick countdown,
     * fired counts firings, and wait counts down to the next firing.
     */
    public static class Action
    {
        public boolean done;
        public final class_1268 hand;
        final int repeats, period;
        final boolean hold;
        int lifetime, fired, wait;

        private Action(int repeats, int interval, boolean hold, int lifetime)
        {
            this.repeats = repeats;
            this.period = interval;
            this.hold = hold;
            this.lifetime = lifetime;
            this.hand = null;
            // wait starts at the interval, so the first firing comes after interval ticks: on the
            // first tick for a period of 1.
            this.wait = interval;
        }

        /**
         * once() fires on its first tick and is done. continuous() fires every tick while held.
         * interval(n) is a fresh press every n ticks.
         */
        public static Action once() { return new Action(1, 1, false, -1); }
        public static Action continuous() { return new Action(-1, 1, true, -1); }
        public static Action continuous(int ticks) { return new Action(-1, 1, true, ticks); }
        public static Action interval(int interval) { return new Action(-1, interval, false, -1); }
        public static Action interval(int interval, int ticks) { return new Action(-1, interval, false, ticks); }
    }

    /**
     * Declaration order matters: tickClicks depends on USE coming before ATTACK.
     */
    public enum ActionType
    {
        USE,
        ATTACK,
        JUMP,
        DROP_ITEM,
        DROP_STACK,
        SWAP_HANDS,
        SWING;

        static final ActionType[] ALL = values();

        /**
         * Only SWING still fires in spectator mode.
         */
        boolean worksInSpectator() { return this == SWING; }
    }
}
