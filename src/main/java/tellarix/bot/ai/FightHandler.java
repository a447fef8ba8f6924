/*
 * The fight handler. Each tick, a bot with an attack target (BotManager.setAttackTarget: the
 * /tellarix fight command, a guard's pick, a raid's defender rule) fights it. The techniques come
 * first, each owning the bot while it runs, in this order: the spear brace against a player diving
 * at the bot, the wind-charge mace combo, the spear dash, the swap techniques, and scaffolding toward
 * a target above or across a gap. Otherwise the bot closes in and strikes with its best weapon once
 * its attack is charged. A target that died or left is cleared. The same per-bot object serves the
 * walk to the bot's path goal (the goto path): a riptide trident carries a bot that swims toward a
 * far goal, and the bot towers up toward a goal above.
 */
package tellarix.bot.ai;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.bot.BotManager;
import tellarix.compat.McCompat;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.util.BotCommands;
import tellarix.util.BotMath;
import tellarix.util.IFrames;
import tellarix.util.InventoryUtils;
import tellarix.util.MeleeWeaponGuard;

public final class FightHandler {
    /** By lowercase bot name. */
    private static final Map<String, FightHandler> BOTS = new ConcurrentHashMap<>();

    /** A melee hit reaches this far from the eyes to the target's box; the bot stops walking a bit inside it. */
    private static final double REACH = 3.0, STAND = 2.5;
    /** Farther than this the bot sprints at its target. */
    private static final double SPRINT = 5.0;
    /** The charge a plain hit waits for. */
    private static final float CHARGED = 0.95f;
    /** A goal this far above the bot's feet makes the walk tower up to it. */
    private static final double GOAL_ABOVE = 1.5;
    /** How far the fight command looks for an entity named by its type. */
    private static final double PICK_RANGE = 64;

    private final BotPlayer bot;
    private final String name;
    private final SpearBrace brace;
    private final MaceController mace;
    private final SpearDashController dash;
    private final SwapTechniques swap;
    private final ScaffoldController scaffold;
    private final RiptideSwim riptide;
    /** Whether the controllers may hold state from a fight; whether the goto path ran the riptide. */
    private boolean fighting, swimming;
    /** The game time of the last fight tick, which had the scaffold to itself. */
    private long fightTime = Long.MIN_VALUE;

    private FightHandler(MinecraftServer server, BotPlayer bot) {
        this.bot = bot;
        this.name = bot.method_5820();
        brace = new SpearBrace(bot, name);
        mace = new MaceController(bot, server);
        dash = new SpearDashController(bot, server);
        swap = new SwapTechniques(bot);
        scaffold = new ScaffoldController(bot, server);
        riptide = new RiptideSwim(bot);
    }

    /** The bot's handler; a bot that joined again gets a new one. */
    private static FightHandler of(MinecraftServer server, BotPlayer bot) {
        String k = bot.method_5820().toLowerCase(Locale.ROOT);
        FightHandler f = BOTS.get(k);
        if (f == null || f.bot != bot) BOTS.put(k, f = new FightHandler(server, bot));
        return f;
    }

    /**
     * The fight tick, run first in the acting loop: true when the bot fought this tick. Without a
     * target, or when it died or left (which clears it), the bot stands down and this is false.
     */
    public static boolean tick(MinecraftServer server, BotPlayer bot, String name) {
        String wanted = BotManager.getAttackTarget(name);
        FightHandler f = of(server, bot);
        class_1309 target = wanted == null || !bot.method_5805() ? null : find(server, bot, wanted);
        if (target == null) {
            if (wanted != null && bot.method_5805()) BotManager.setAttackTarget(name, null);
            f.standDown();
            return false;
        }
        f.fight(target);
        return true;
    }

    /** The living target in the bot's level that a name stands for: a player's or bot's name, or an entity's UUID. */
    private static class_1309 find(MinecraftServer server, class_3222 bot, String wanted) {
        class_1297 e = BotManager.resolvePlayerOrBotByName(server, wanted);
        if (e == null) {
            try {
                e = bot.method_51469().method_14190(UUID.fromString(wanted));
            } catch (IllegalArgumentException notUuid) {
                return null;
            }
        }
        return e instanceof class_1309 l && l != bot && l.method_5805() && l.method_73183() == bot.method_51469() ? l : null;
    }

    /** What the fight command names: a player, bot or entity UUID, else the nearest living entity of a type ("zombie"). */
    public static class_1309 pick(MinecraftServer server, class_3222 bot, String wanted) {
        class_1309 t = find(server, bot, wanted);
        if (t != null) return t;
        String type = wanted.contains(":") ? wanted : "minecraft:" + wanted;
        class_1309 best = null;
        for (class_1309 e : bot.method_51469().method_8390(class_1309.class, bot.method_5829().method_1014(PICK_RANGE),
                e -> e != bot && e.method_5805() && class_1299.method_5890(e.method_5864()).toString().equals(type)))
            if (best == null || e.method_5858(bot) < best.method_5858(bot)) best = e;
        return best;
    }

    private void fight(class_1309 target) {
        fighting = true;
        fightTime = bot.method_51469().method_8510();
        double dist = bot.method_5739(target);
        if (brace.tick(diver(target), true) || mace.tick(target, dist) || dash.tick(target, dist)) {
            bot.clearPathFollower();
            return;
        }
        EffectiveSettings effs = EffectiveSettings.of(name);
        MeleeWeaponGuard.ensureWeapon(bot);
        int spear = swap.spearReachSlot(target, effs);
        if (spear >= 0) InventoryUtils.select(bot.method_31548(), spear);
        boolean struck = swap.maybeSwapAttack(target, dist, effs);
        if (swap.isExecuting() || scaffold.tick(target)) {
            bot.clearPathFollower();
            return;
        }
        closeIn(target, struck);
    }

    /** A player in the air above and near the bot: the diver the spear brace meets. */
    private class_1657 diver(class_1309 target) {
        if (!(target instanceof class_1657 p) || p.method_24828()) return null;
        double dx = p.method_23317() - bot.method_23317(), dz = p.method_23321() - bot.method_23321();
        return p.method_23318() - bot.method_23318() > 2 && dx * dx + dz * dz < 16 ? p : null;
    }

    /** Faces the target, walks at it until close, and hits it when the attack is charged and it can be hurt. */
    private void closeIn(class_1309 target, boolean struck) {
        class_243 eye = bot.method_33571(), at = target.method_5829().method_1005();
        float[] look = BotMath.getAngles(eye.field_1352, eye.field_1351, eye.field_1350, at.field_1352, at.field_1351, at.field_1350);
        bot.method_36456(look[0]);
        bot.method_5847(look[0]);
        bot.method_36457(look[1]);
        double reach = Math.sqrt(target.method_5829().method_49271(eye));
        if (reach > STAND) {
            bot.setPathGoal(target.method_73189(), target.method_33571());
            bot.method_5728(reach > SPRINT);
        } else {
            BotCommands.stopMoving(bot);
        }
        if (!struck && reach <= REACH && bot.method_7261(0.5f) >= CHARGED && IFrames.forHit(target) <= 10 && bot.method_6057(target)) {
            bot.method_7324(target);
            McCompat.swing(bot, class_1268.field_5808);
        }
    }

    /** Ends whatever a fight left running and halts the bot. */
    private void standDown() {
        if (!fighting) return;
        fighting = false;
        brace.reset();
        mace.reset();
        dash.reset();
        swap.reset();
        scaffold.reset();
        BotCommands.stopMoving(bot);
    }

    /**
     * The goto path's part, run by the walk to the bot's path goal before it steers (goal null: the
     * bot has none): a riptide while the bot swims toward a far goal, a tower toward a goal above.
     * True when one of them moves the bot this tick, so the walk leaves it alone.
     */
    public static boolean onTheWay(MinecraftServer server, BotPlayer bot, class_243 goal) {
        FightHandler f = of(server, bot);
        if (goal != null && RiptideSwim.inWater(bot)) {
            f.swimming = true;
            if (f.riptide.tick(goal)) return true;
        } else if (f.swimming) {
            f.swimming = false;
            f.riptide.stop();
        }
        if (f.fightTime == bot.method_51469().method_8510()) return false;
        if (goal == null) {
            f.scaffold.reset();
            return false;
        }
        if (!f.scaffold.isActive() && goal.field_1351 - bot.method_23318() < GOAL_ABOVE) return false;
        class_243 face = bot.pathFace();
        if (!f.scaffold.tickTo(goal)) return false;
        // The tower halts the bot's walking, which drops the goal; the walk goes on to it afterwards.
        if (bot.pathGoal() == null) bot.setPathGoal(goal, face);
        return true;
    }

    /** Forgets the handler of a bot that left. */
    public static void remove(String name) {
        BOTS.remove(name.toLowerCase(Locale.ROOT));
    }

    /** Forgets every bot's handler. */
    public static void clear() {
        BOTS.clear();
    }
}
