/*
 * Tracks which player each bot guards and picks the entity it should fight for that player. start
 * records the guard in GUARDS and hands movement to BotManager's circle follow, while stop ends
 * both. guarding treats the follow target as the source of truth and drops a guard whose follow
 * has changed. threat, called per bot, first re-checks the held target in HELD. Otherwise it weighs
 * recent hits and nearby hostile mobs through worth and stores the pick back in HELD, so the choice
 * sticks across calls. Both maps are keyed by lowercase bot name and are concurrent.
 */
package tellarix.march;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bodyguard: a bot on guard follows its player in a circle formation and reports what threatens
 * that player, so the bot's combat logic can engage it. Guard runs no combat loop of its own.
 */
public final class Bodyguard {

    public static final double LEASH = 16.0;
    private static final double MOB_NEAR = 6.0;
    private static final double MOB_SCAN = 12.0;
    private static final int HIT_TICKS = 100;
    private static final int RING_SIZE = 3;

    /**
     * Keyed by lowercase canonical bot name. The value is the player name exactly as passed to
     * start, and HELD holds each bot's last chosen threat.
     */
    private static final Map<String, String> GUARDS = new ConcurrentHashMap<>();
    private static final Map<String, net.minecraft.class_1309> HELD = new ConcurrentHashMap<>();

    private Bodyguard() {}

    /**
     * ROOT-locale lowercasing makes "Vex" and "vex" share one entry whatever the server locale.
     */
    private static String key(String s) { return s.toLowerCase(java.util.Locale.ROOT); }

    /** Begin guarding {@code player}: a circle-formation follower, no bespoke movement. */
    public static void start(String bot, String player) {
        String c = tellarix.bot.BotManager.resolveCanonicalBotName(bot);
        // An unresolvable name falls back to the raw string, so the guard is still recorded and
        // followed under it.
        if (c == null) c = bot;

        tellarix.bot.BotManager.setFollowTarget(c, player, tellarix.bot.ai.FollowFormation.Type.CIRCLE, RING_SIZE);
        GUARDS.put(key(c), player);
        // A fresh start never inherits a threat held for an earlier player.
        HELD.remove(key(c));
    }

    public static boolean stop(String bot) {
        String c = tellarix.bot.BotManager.resolveCanonicalBotName(bot);
        if (c == null) c = bot;
        HELD.remove(key(c));
        // HELD is cleared before this check, so a stale held target goes even when the bot was not
        // guarding. In that case false is returned and the follow target is left untouched.
        if (GUARDS.remove(key(c)) == null) return false;

        tellarix.bot.BotManager.clearFollowTarget(c);
        tellarix.bot.BotManager.dropGuardPick(c);
        return true;
    }

    /** The player {@code bot} guards (and is still following)  -  else null. */
    public static String guarding(String bot) {
        if (GUARDS.isEmpty()) return null;

        String p = GUARDS.get(key(bot));
        if (p == null) return null;

        // If the follow target was changed or cleared elsewhere, the guard and its held threat are
        // dropped here, so guarding lapses without a call to stop.
        String follow = tellarix.bot.BotManager.getFollowTarget(bot);
        if (follow == null || !follow.equalsIgnoreCase(p)) {
            GUARDS.remove(key(bot));
            HELD.remove(key(bot));
            return null;
        }

        return p;
    }

    /**
     * What threatens the guarded player, or null. A held target is kept while it is still worth
     * fighting; otherwise the candidates are the VIP's recent attacker, a mob that recently hurt
     * this bot and the VIP's own recent target, nearest to the VIP first. Without any of those,
     * a hostile mob near the VIP or hunting the VIP or the bot is picked.
     */
    public static net.minecraft.class_1309 threat(net.minecraft.class_3222 bot,
                                                  net.minecraft.server.MinecraftServer server) {
        String name = bot.method_5820();
        String p = guarding(name);
        if (p == null) return null;

        net.minecraft.class_3222 vip = tellarix.bot.BotManager.resolvePlayerOrBotByName(server, p);
        if (vip == null || !vip.method_5805() || vip.method_51469() != bot.method_51469()) return null;

        net.minecraft.class_1309 cur = HELD.get(key(name));
        // A still-worthy held target skips all candidate checks, keeping the bot on one enemy
        // instead of switching every call.
        if (cur != null && worth(bot, vip, cur)) return cur;

        net.minecraft.class_1309 best = null;
        double bestD = Double.MAX_VALUE;
        // Hits are aged against this tick counter. For example, a hit at tick 950 checked at tick
        // 1040 is 90 ticks old, within HIT_TICKS of 100, so it counts.
        int now = vip.field_6012;

        // Recent attackers and the VIP's recent target; the one nearest the VIP wins.
        net.minecraft.class_1309 hurtVip = vip.method_6065();
        if (hurtVip != null && now - vip.method_6117() <= HIT_TICKS && worth(bot, vip, hurtVip)) {
            best = hurtVip;
            bestD = hurtVip.method_5858(vip);
        }
        net.minecraft.class_1309 hurtMe = bot.method_6065();
        // Only class_1308 attackers of the bot qualify, so a player who hit the bot is not picked
        // here. The strict less-than means that on equal distance the earlier candidate keeps
        // priority.
        if (hurtMe instanceof net.minecraft.class_1308
                && bot.field_6012 - bot.method_6117() <= HIT_TICKS && worth(bot, vip, hurtMe)
                && hurtMe.method_5858(vip) < bestD) {
            best = hurtMe;
            bestD = hurtMe.method_5858(vip);
        }
        net.minecraft.class_1309 hit = vip.method_6052();
        // The VIP's own target counts only if it is a class_1657 or class_1569.
        if (hit != null && (hit instanceof net.minecraft.class_1657
                || hit instanceof net.minecraft.class_1569)
                && now - vip.method_6083() <= HIT_TICKS && worth(bot, vip, hit)
                && hit.method_5858(vip) < bestD) {
            best = hit;
            bestD = hit.method_5858(vip);
        }

        // Hostile mob within MOB_SCAN: taken if it targets the VIP or the bot, or is within MOB_NEAR.
        if (best == null) {
            // The search box is widened by MOB_SCAN horizontally but only 4 vertically.
            net.minecraft.class_238 box = vip.method_5829().method_1009(MOB_SCAN, 4.0, MOB_SCAN);
            for (net.minecraft.class_1308 m : vip.method_51469().method_8390(net.minecraft.class_1308.class, box,
                    e -> e instanceof net.minecraft.class_1569 && e.method_5805())) {
                double d = m.method_5858(vip);
                boolean coming = m.method_5968() == vip || m.method_5968() == bot;
                // d is squared, so it is compared with 36. A mob 5 blocks away (25) is taken
                // regardless, but one 10 blocks away (100) only if its target is the VIP or the
                // bot.
                if (!coming && !(d <= MOB_NEAR * MOB_NEAR)) continue;
                if (d < bestD && worth(bot, vip, m)) { best = m; bestD = d; }
            }
        }

        // Storing the result is what makes the next call's held-target shortcut work.
        if (best == null) HELD.remove(key(name));
        else HELD.put(key(name), best);

        return best;
    }

    /** Whether {@code t} is a threat worth fighting for {@code vip}.
     *  Excludes the bot itself, the VIP, dead/removed/other-world targets, targets more than 16
     *  blocks from the VIP, and spectating, creative or allied players. */
    private static boolean worth(net.minecraft.class_3222 bot,
                                 net.minecraft.class_3222 vip, net.minecraft.class_1309 t) {

        if (t == bot || t == vip || !t.method_5805() || t.method_31481()
                || t.method_73183() != bot.method_51469()) return false;

        // The target must be near the guarded player (16 blocks, squared), not just near the bot.
        if (t.method_5858(vip) > 256.0) return false;

        if (t instanceof net.minecraft.class_3222 sp) {
            if (sp.method_7325() || sp.method_68878()) return false;

            String n = sp.method_5820();
            // Never attack a teammate or an allied team's member.
            if (tellarix.team.TeamManager.isAlliedWithBot(bot.method_5820(), n)) return false;

            tellarix.team.TeamManager.BotTeam vipTeam =
                tellarix.team.TeamManager.getTeamForMember(vip.method_5820());
            // This also spares a player allied with the VIP's team even when that player is not
            // allied with the bot.
            if (vipTeam != null && tellarix.team.TeamManager.isAlliedWithTeam(vipTeam, n)) return false;

            // Another bot guarding the same player.
            String g = guarding(n);
            // guarding may also prune n's own stale guard entry as a side effect.
            if (g != null && g.equalsIgnoreCase(vip.method_5820())) return false;
        }

        return true;
    }


    /**
     * Wipes every guard and held target, but leaves the bots' follow targets set.
     */
    public static void clear() {
        GUARDS.clear();
        HELD.clear();
    }
}
