/*
 * Decides whether an explosion may break blocks by finding the player behind it and applying that
 * player's team or global setting. Two bounded queues, shared under the class lock, feed the
 * attribution: noteStrike records where a player stood and aimed, and note records positions a
 * player touched. Both are pruned by server tick on each insert. blocksAllowed checks the TierLab
 * and all-enabled shortcuts first, then actor walks the attribution chain, using striker for
 * owner-less TNT and noted for the rest. Strikes and notes must be recorded before the blast they
 * are meant to explain.
 */
package tellarix.util;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1511;
import net.minecraft.class_1541;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.TellaRix;
import tellarix.team.TeamManager;
import tellarix.tierlab.TierLab;

/**
 * Decides whether an explosion may break blocks. A blast is attributed to the player behind it
 * (indirect entity, damage source attacker, a recent strike near an owner-less TNT, or a recent
 * position note) so that the per-team or global block-explosion setting of that player applies.
 */
public final class ExplosionRules {
    private ExplosionRules() {}

    /**
     * Notes are matched by comparing squared distance against the square of this radius, so the
     * limit is 12 blocks in full 3D distance.
     */
    private static final double NOTE_RADIUS = 12.0;
    /**
     * Caps each queue; at the cap the oldest entry is dropped before the new one is added.
     */
    private static final int MAX_NOTES = 256;

    /** A position a player touched on a given server tick. */
    private record Note(UUID player, class_3218 level, class_243 pos, int tick) {}

    /**
     * Kept in tick order, oldest first, because entries are only ever appended with the current
     * tick.
     */
    private static final ArrayDeque<Note> NOTES = new ArrayDeque<>();

    /** Where a player stood (cx, cz) and where its look ray hit (hx, hz) when it struck. */
    private record Strike(UUID player, class_3218 level,
            double cx, double cz, double hx, double hz, int tick) {}

    private static final ArrayDeque<Strike> STRIKES = new ArrayDeque<>();

    /** How long a strike stays usable for attribution, in ticks. */
    private static final int STRIKE_TICKS = 600;
    /** Maximum horizontal distance from a strike to the blast center. */
    private static final double STRIKE_RADIUS = 96.0;
    /** Length of the look ray cast when recording a strike. */
    private static final double AIM_RANGE = 256.0;

    /** Records a strike by {@code player}: its position and the point its look ray hits. */
    public static synchronized void noteStrike(class_3222 player) {
        MinecraftServer server = TellaRix.SERVER;
        // Nothing is recorded before the server is set, or when the player's level is not a
        // class_3218.
        class_3218 level = player.method_51469();
        if (server == null || level == null) return;
        int tick = server.method_3780();
        // Because the queue is in tick order, expired strikes sit at the front; at tick 1000,
        // everything older than tick 400 is removed.
        while (!STRIKES.isEmpty() && STRIKES.peekFirst().tick() < tick - STRIKE_TICKS)
            STRIKES.removeFirst();
        if (STRIKES.size() >= MAX_NOTES) STRIKES.removeFirst();

        class_243 eye = player.method_33571();
        // The ray runs from the eye along the look vector scaled to 256 blocks.
        class_243 end = eye.method_1019(player.method_5828(1f).method_1021(AIM_RANGE));
        class_3965 hit = level.method_17742(new class_3959(eye, end,
                class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player));
        class_243 aim = hit.method_17784();
        STRIKES.addLast(new Strike(player.method_5667(), level,
                player.method_23317(), player.method_23321(), aim.field_1352, aim.field_1350, tick));
    }

    /** Note that a player touched a position this tick. */
    public static synchronized void note(class_3222 player, class_243 pos) {
        MinecraftServer server = TellaRix.SERVER;
        class_3218 level = player.method_51469();
        if (server == null || level == null) return;
        int tick = server.method_3780();
        while (!NOTES.isEmpty() && NOTES.peekFirst().tick() < tick - 1) NOTES.removeFirst();
        if (NOTES.size() >= MAX_NOTES) NOTES.removeFirst();
        NOTES.addLast(new Note(player.method_5667(), level, pos, tick));
    }

    /**
     * Whether a blast at {@code center} may break blocks: never while TierLab is active, always when
     * every setting allows it, otherwise by the resolved actor's setting. Unattributed blasts are allowed.
     */
    public static boolean blocksAllowed(class_3218 level, class_243 center,
            class_1297 direct, class_1297 indirect, class_1282 source) {
        // TierLab takes precedence over every setting.
        if (TierLab.active(level.method_8503())) return false;
        // When no setting forbids block damage, attribution is skipped entirely.
        if (allEnabled()) return true;
        class_3222 actor = actor(level, center, direct, indirect, source);
        // A blast with no resolved player is allowed to break blocks.
        return actor == null || allowedFor(actor);
    }

    /** The player's team setting, or the global setting when it has no team. */
    public static boolean allowedFor(class_3222 player) {
        TeamManager.BotTeam team = TeamManager.getTeamForMember(player.method_5820());
        // A team's own flag wins even when it differs from the global flag.
        return team != null ? team.doBlockExplosion : BotSettings.doBlockExplosion;
    }

    /** Whether the global setting and every team allow block-breaking explosions. */
    private static boolean allEnabled() {
        if (!BotSettings.doBlockExplosion) return false;
        for (TeamManager.BotTeam team : TeamManager.allTeams()) {
            if (!team.doBlockExplosion) return false;
        }
        return true;
    }

    private static class_3222 actor(class_3218 level, class_243 position,
            class_1297 direct, class_1297 indirect, class_1282 source) {
        // Attribution order: the indirect player, then the damage source's attacker, then a strike
        // near an owner-less TNT, then a recent note.
        if (indirect instanceof class_3222 player) return player;
        if (source != null && source.method_5529() instanceof class_3222 sourcePlayer)
            return sourcePlayer;
        if (direct instanceof class_1541 tnt && tnt.method_6970() == null) {
            // The TNT's field_6012 is passed as the lit offset, which striker subtracts from the
            // current tick.
            class_3222 shooter = striker(level, position, tnt.field_6012);
            if (shooter != null) return shooter;
        }
        // Notes only explain blasts with no direct entity or a class_1511 one; any other direct
        // entity leaves the blast unattributed.
        if (direct != null && !(direct instanceof class_1511)) return null;
        return noted(level, position);
    }

    /**
     * The player whose strike, made no later than one tick after the TNT spawned and within
     * {@link #STRIKE_TICKS} before it, lies horizontally closest to the blast.
     */
    private static synchronized class_3222 striker(class_3218 level, class_243 primed, int lit) {
        MinecraftServer server = TellaRix.SERVER;
        if (server == null || STRIKES.isEmpty()) return null;
        // The current tick minus the TNT's field_6012 is treated as the tick it fired. For
        // example, tick 1000 and 80 give 920.
        int fired = server.method_3780() - lit;
        Strike best = null;
        double bestD = STRIKE_RADIUS * STRIKE_RADIUS;
        for (Strike s : STRIKES) {
            // With fired at 920, only strikes from ticks 320 through 921 in the same level are
            // considered.
            if (s.level() != level || s.tick() > fired + 1
                    || fired - s.tick() > STRIKE_TICKS) continue;
            double dh = sq(primed.field_1352 - s.hx()) + sq(primed.field_1350 - s.hz());
            double dc = sq(primed.field_1352 - s.cx()) + sq(primed.field_1350 - s.cz());
            // Taking the smaller squared horizontal distance lets a TNT near either the aim point
            // or the striker count. The best distance starts at 96 squared, and the <= comparison
            // lets a later strike win a tie.
            double d = Math.min(dh, dc);
            if (d <= bestD) { bestD = d; best = s; }
        }
        // The winning strike's stored UUID is resolved to a player on the server.
        return best == null ? null : server.method_3760().method_14602(best.player());
    }

    private static double sq(double v) { return v * v; }

    /** The player of the nearest note from this or the previous tick within {@link #NOTE_RADIUS}. */
    private static synchronized class_3222 noted(class_3218 level, class_243 position) {
        MinecraftServer server = TellaRix.SERVER;
        if (server == null) return null;
        int tick = server.method_3780();
        Note best = null;
        double bestD = NOTE_RADIUS * NOTE_RADIUS;
        // Iterates from the newest note to the oldest.
        for (Iterator<Note> it = NOTES.descendingIterator(); it.hasNext();) {
            Note note = it.next();
            // Mirrors the pruning in note: only notes from this tick or the previous one, in the
            // same level, count.
            if (note.tick() < tick - 1 || note.level() != level) continue;
            double d = note.pos().method_1025(position);
            // With <= and newest-first order, an older note at the same distance replaces a newer
            // one.
            if (d <= bestD) { bestD = d; best = note; }
        }
        return best == null ? null : server.method_3760().method_14602(best.player());
    }
}
