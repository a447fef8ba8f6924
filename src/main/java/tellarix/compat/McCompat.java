/*
 * Stateless static helpers that give callers descriptive names for game calls. Most methods
 * forward one call; the rest do small work: exhaustive switches map a colour constant to a pane,
 * dye or shulker item, attributeValue folds item modifiers into one number, the key and instrument
 * helpers turn null or empty input into null, and the weapon-component queries give fixed false or
 * null answers on this target. The advancement stop and resume pair is meant to be called in that
 * order around work that should not fire triggers.
 */
package tellarix.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_10710;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1538;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1701;
import net.minecraft.class_174;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_9285;
import net.minecraft.class_9288;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.component.PiercingWeapon;

/**
 * Helpers wrapping Minecraft calls for this game version, so the rest of the mod does not touch
 * version-specific names directly.
 */
public final class McCompat {

    /**
     * Private constructor: the class is never instantiated.
     */
    private McCompat() {
    }

    /** The Minecraft version this source set targets. */
    public static final String MC_VERSION = "1.21.10";

    /** The entity's tag set. */
    public static Set<String> tags(final class_1297 entity) {
        // Returns what method_5752 returns; no copy is made here.
        return entity.method_5752();
    }

    /** The glass pane for a dye colour. */
    public static class_1792 pane(final class_1767 color) {
        // The switch covers all sixteen constants with no default, so a null colour throws
        // NullPointerException instead of returning a value.
        return switch (color) {
            case field_7952 -> class_1802.field_8736;
            case field_7946 -> class_1802.field_8761;
            case field_7958 -> class_1802.field_8119;
            case field_7951 -> class_1802.field_8196;
            case field_7947 -> class_1802.field_8703;
            case field_7961 -> class_1802.field_8581;
            case field_7954 -> class_1802.field_8500;
            case field_7944 -> class_1802.field_8871;
            case field_7967 -> class_1802.field_8240;
            case field_7955 -> class_1802.field_8085;
            case field_7945 -> class_1802.field_8739;
            case field_7966 -> class_1802.field_8747;
            case field_7957 -> class_1802.field_8501;
            case field_7942 -> class_1802.field_8656;
            case field_7964 -> class_1802.field_8879;
            case field_7963 -> class_1802.field_8157;
        };
    }

    /** Interacts with the target at the given hit position. */
    public static class_1269 interactAt(final class_1297 target, final class_1657 player, final class_243 hit, final class_1268 hand) {
        // The hit position is passed through unchanged.
        return target.method_5664(player, hit, hand);
    }

    /** Lets the player interact with the target; the hit position is not used on this version. */
    public static class_1269 interactOn(final class_1657 player, final class_1297 target, final class_1268 hand, final class_243 hit) {
        // The hit parameter is accepted so callers share one signature with interactAt, but it is
        // never read.
        return player.method_7287(target, hand);
    }

    /** The non-empty stacks of a container component. */
    public static List<class_1799> nonEmptyItems(final class_9288 container) {
        // A fresh ArrayList is filled in the order method_59715 yields, so callers may change it
        // without touching the component.
        final List<class_1799> out = new ArrayList<>();
        for (final class_1799 stack : container.method_59715()) {
            out.add(stack);
        }
        return out;
    }

    public static void setTeamColour(final class_268 team, final class_124 colour) {
        team.method_1141(colour);
    }

    public static boolean teamColourIs(final class_268 team, final class_124 colour) {
        // Reference comparison, so it matches only the exact constant.
        return team.method_1202() == colour;
    }

    public static void setTeamPrefix(final class_268 team, final class_2561 prefix) {
        team.method_1138(prefix);
    }

    /** An item particle for the given stack. */
    public static class_2392 itemParticle(final class_1799 stack) {
        // Uses particle type field_11218 carrying the given stack.
        return new class_2392(class_2398.field_11218, stack);
    }

    public static boolean isPlayerType(final class_1299<?> type) {
        // True only for the exact type object field_6097.
        return type == class_1299.field_6097;
    }

    public static boolean entityTypeIs(final class_1299<?> type, final class_6862<class_1299<?>> tag) {
        // Tag membership is decided by method_20210 on the type.
        return type.method_20210(tag);
    }

    public static class_1299<class_1538> lightningBolt() {
        return class_1299.field_6112;
    }

    /** The dye item for a dye colour. */
    public static class_1792 dye(final class_1767 color) {
        // Same shape as pane: exhaustive, no default, null throws.
        return switch (color) {
            case field_7952 -> class_1802.field_8446;
            case field_7946 -> class_1802.field_8492;
            case field_7958 -> class_1802.field_8669;
            case field_7951 -> class_1802.field_8273;
            case field_7947 -> class_1802.field_8192;
            case field_7961 -> class_1802.field_8131;
            case field_7954 -> class_1802.field_8330;
            case field_7944 -> class_1802.field_8298;
            case field_7967 -> class_1802.field_8851;
            case field_7955 -> class_1802.field_8632;
            case field_7945 -> class_1802.field_8296;
            case field_7966 -> class_1802.field_8345;
            case field_7957 -> class_1802.field_8099;
            case field_7942 -> class_1802.field_8408;
            case field_7964 -> class_1802.field_8264;
            case field_7963 -> class_1802.field_8226;
        };
    }

    /** The dyed shulker box for a dye colour (null = uncoloured). */
    public static class_1792 shulkerBox(final class_1767 color) {
        // Null is handled before the switch because switching on null would throw; it maps to
        // field_8545.
        if (color == null) {
            return class_1802.field_8545;
        }
        return switch (color) {
            case field_7952 -> class_1802.field_8722;
            case field_7946 -> class_1802.field_8380;
            case field_7958 -> class_1802.field_8050;
            case field_7951 -> class_1802.field_8829;
            case field_7947 -> class_1802.field_8271;
            case field_7961 -> class_1802.field_8548;
            case field_7954 -> class_1802.field_8520;
            case field_7944 -> class_1802.field_8627;
            case field_7967 -> class_1802.field_8451;
            case field_7955 -> class_1802.field_8213;
            case field_7945 -> class_1802.field_8816;
            case field_7966 -> class_1802.field_8350;
            case field_7957 -> class_1802.field_8584;
            case field_7942 -> class_1802.field_8461;
            case field_7964 -> class_1802.field_8676;
            case field_7963 -> class_1802.field_8268;
        };
    }

    /** Sends a chat message, or an action-bar message when {@code actionBar} is set. */
    public static void sendMessage(final class_3222 player, final class_2561 text, final boolean actionBar) {
        // The flag goes straight through; false selects chat.
        player.method_7353(text, actionBar);
    }

    /** Fires the "entity hurt player" advancement criterion. */
    public static void triggerEntityHurtPlayer(final class_3222 victim, final class_1282 source, final float original, final float dealt,
            final boolean blocked) {
        // Arguments pass through in order; CompatServerPlayer supplies the pre-blocking amount as
        // original.
        class_174.field_1209.method_22467(victim, source, original, dealt, blocked);
    }

    /** Fires the "player hurt entity" advancement criterion. */
    public static void triggerPlayerHurtEntity(final class_3222 attacker, final class_1297 victim, final class_1282 source,
            final float original, final float dealt, final boolean blocked) {
        class_174.field_1199.method_9097(attacker, victim, source, original, dealt, blocked);
    }

    /** Drops a stack from the player. */
    public static class_1542 drop(final class_1657 player, final class_1799 stack, final boolean around) {
        // Two-argument form via method_7328.
        return player.method_7328(stack, around);
    }

    /** Drops a stack from the player, optionally recording the player as thrower. */
    public static class_1542 drop(final class_1657 player, final class_1799 stack, final boolean around, final boolean withThrower) {
        // Three-argument form via method_7329; the extra flag is passed through as given.
        return player.method_7329(stack, around, withThrower);
    }

    /** Puts a stack back into the inventory. */
    public static void placeBack(final class_1661 inventory, final class_1799 stack) {
        // Forwards to method_7398 with no check of the result.
        inventory.method_7398(stack);
    }

    /** Whether the block state blocks motion. */
    public static boolean blocksMotion(final class_2680 state) {
        return state.method_51366();
    }

    /** Marks the entity's velocity as changed so it gets synced. */
    public static void markVelocityDirty(final class_1297 entity) {
        // Writes the field directly; nothing is sent here.
        entity.field_6037 = true;
    }

    public static void setInvulnerable(final class_1297 entity, final boolean invulnerable) {
        // Sets the flag through method_5684.
        entity.method_5684(invulnerable);
    }

    public static class_1701 newTntMinecart(final class_1937 level) {
        // Creates the cart with type field_6053; it is not added to the level here.
        return new class_1701(class_1299.field_6053, level);
    }

    // Weapon components below do not exist on this version.

    public static boolean hasKineticWeapon(final class_1799 stack) {
        // Always false, so callers that test this first never reach the null-returning accessors.
        return false;
    }

    public static boolean hasPiercingWeapon(final class_1799 stack) {
        return false;
    }

    public static boolean hasAttackRange(final class_1799 stack) {
        return false;
    }

    public static KineticWeapon kineticWeapon(final class_1799 stack) {
        // Always null; check hasKineticWeapon first.
        return null;
    }

    public static PiercingWeapon piercingWeapon(final class_1799 stack) {
        // Always null; check hasPiercingWeapon first.
        return null;
    }

    public static AttackRange attackRange(final class_1799 stack) {
        // Always null; check hasAttackRange first.
        return null;
    }

    public static AttackRange defaultAttackRange(final class_1309 holder) {
        // Always null whatever the holder.
        return null;
    }

    public static boolean isSpear(final class_1799 stack) {
        // Always false, so no stack counts as a spear.
        return false;
    }

    public static boolean wasRecentlyStabbed(final class_1309 target, final class_1297 attacker, final int damageAmount) {
        // Always false whatever the arguments.
        return false;
    }

    /** Whether water placed at the position evaporates (true in the Nether). */
    public static boolean waterEvaporates(final class_1937 level, final class_2338 pos) {
        // The position is ignored; only the level's dimension key is compared by reference with
        // field_25180.
        return level.method_27983() == class_1937.field_25180;
    }

    /**
     * The attribute value from the item's modifiers for the slot: flat additions are added to the base, all other
     * modifiers are summed into one multiplier.
     */
    public static double attributeValue(final class_9285 modifiers, final class_6880<class_1320> attribute, final double base, final class_1304 slot) {
        // Missing modifiers mean the base is returned unchanged.
        if (modifiers == null) {
            return base;
        }
        // [0] = base plus flat additions, [1] = summed multipliers
        final double[] totals = {base, 0.0};
        // The lambda cannot assign local variables, so the two totals live in an array.
        modifiers.method_57482(slot, (entryAttribute, modifier) -> {
            // Entries for other attributes are skipped.
            if (!entryAttribute.method_55838(attribute)) {
                return;
            }
            // Only operation field_6328 adds flat; every other operation goes into the shared
            // multiplier.
            if (modifier.comp_2450() == class_1322.class_1323.field_6328) {
                totals[0] += modifier.comp_2449();
            } else {
                totals[1] += modifier.comp_2449();
            }
        });
        // Base 1, flat +3, others 0.5 and 0.1 gives (1 + 3) × (1 + 0.6) = 6.4.
        return totals[0] * (1.0 + totals[1]);
    }

    /**
     * The full identifier of a registry key as a string (e.g. {@code "minecraft:the_nether"}).
     *
     * @param key the key, may be null
     * @return the identifier string, or null when the key is null
     */
    public static String keyString(final class_5321<?> key) {
        // Null input gives null rather than throwing.
        return key == null ? null : key.method_29177().toString();
    }

    /**
     * The path part of a registry key's identifier (e.g. {@code "the_nether"}).
     *
     * @param key the key, may be null
     * @return the path, or null when the key is null
     */
    public static String keyPath(final class_5321<?> key) {
        // Only the path is returned, so keys from different namespaces with the same path give the
        // same string.
        return key == null ? null : key.method_29177().method_12832();
    }

    /** The instrument id path of a stack, or null when the stack is empty or carries no instrument. */
    public static String instrumentId(final class_1799 stack) {
        // Null and empty stacks short-circuit before the component lookup.
        if (stack == null || stack.method_7960()) {
            return null;
        }
        final class_10710 instrument = stack.method_58694(class_9334.field_49612);
        if (instrument == null) {
            return null;
        }
        // If the instrument holder has no registry key, the Optional is empty and null is
        // returned.
        return instrument.comp_3598().method_67385()
                .map(key -> key.method_29177().method_12832())
                .orElse(null);
    }

    /** Stops the player's advancement triggers. */
    public static void stopAdvancementTriggers(final class_3222 player) {
        // Pair with resumeAdvancementTriggers; triggers stay off until it is called.
        player.method_14236().method_12881();
    }

    /** Re-registers the player's advancement triggers. */
    public static void resumeAdvancementTriggers(final class_3222 player, final MinecraftServer server) {
        // Re-registers using the server's method_3851 result.
        player.method_14236().method_12886(server.method_3851());
    }

    /** Swings the entity's arm with the given hand. */
    public static void swing(final class_1309 entity, final class_1268 hand) {
        entity.method_6104(hand);
    }

    /** Whether the entity is swinging and the swing has only just started. */
    public static boolean justSwung(final class_1309 entity) {
        // Both the swinging flag and a non-positive swing counter are needed.
        return entity.field_6252 && entity.field_6279 <= 0;
    }

    /** The entity's remaining invulnerability ticks. */
    public static int invulnerableTime(final class_1297 entity) {
        // Returns an int; CompatServerPlayer compares it against 10.0F.
        return entity.field_6008;
    }

    /** Sets the entity's remaining invulnerability ticks. */
    public static void setInvulnerableTime(final class_1297 entity, final int ticks) {
        entity.field_6008 = ticks;
    }

    /** No extra bounds check on this version. */
    public static boolean inValidBounds(final class_1937 level, final class_2338 pos) {
        // Always true; VexBounds holds the actual height and chunk checks.
        return true;
    }
}
