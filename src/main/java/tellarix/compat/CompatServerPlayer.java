/*
 * Abstract server-player base that takes over three entry points: the inherited knockback and
 * block-using-item calls are sealed with final overrides that forward to abstract vex hooks, and
 * vexHurtServer reimplements damage intake for subclasses to call. Subclasses reach the inherited
 * knockback only through superKnockback, which vexHurtServer also uses, so knockback from damage
 * never passes through vexKnockback. Damage runs in a fixed order: reject by attacker and ability
 * flag, scale by difficulty, let the Fabric ALLOW_DAMAGE event veto, subtract blocked damage,
 * apply the invulnerability-window rule, then hurt effects, knockback, death handling, statistics
 * and advancement criteria.
 */
package tellarix.compat;

import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.doubles.DoubleDoubleImmutablePair;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_10707;
import net.minecraft.class_1267;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_3483;
import net.minecraft.class_5454;
import net.minecraft.class_8103;
import net.minecraft.class_8791;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

import tellarix.platform.Internals;

/**
 * Base for the mod's server players: routes knockback and block-using-item handling into subclass hooks and
 * carries the server-side damage handling.
 */
public abstract class CompatServerPlayer extends class_3222 {

    /**
     * Passes everything to the superclass; this class keeps no fields of its own.
     */
    protected CompatServerPlayer(final MinecraftServer server, final class_3218 level,
                                 final GameProfile profile, final class_8791 clientInformation) {
        super(server, level, profile, clientInformation);
    }

    @Override
    public final void method_6005(final double strength, final double x, final double z) {
        // Being final, no subclass can override this, so every inherited knockback call lands in
        // vexKnockback.
        this.vexKnockback(strength, x, z);
    }

    /** Applies the inherited knockback, bypassing {@link #vexKnockback}. */
    protected final void superKnockback(final double strength, final double x, final double z) {
        // The explicit super call skips the override above; calling method_6005 from inside
        // vexKnockback would loop back into vexKnockback forever.
        super.method_6005(strength, x, z);
    }

    /** Knockback handling supplied by the subclass. */
    protected abstract void vexKnockback(final double strength, final double x, final double z);

    /** Routes the block-using-item handling into {@link #vexBlockUsingItem}. */
    protected final void method_6090(final class_3218 level, final class_1309 attacker) {
        // Same sealing as the knockback override: the inherited block handling always reaches the
        // subclass hook.
        this.vexBlockUsingItem(level, attacker);
    }

    /** Block-using-item handling supplied by the subclass. */
    protected abstract void vexBlockUsingItem(final class_3218 level, final class_1309 attacker);

    /**
     * Server-side damage handling: friendly-fire and invulnerability gates, difficulty scaling, blocking,
     * knockback, death/totem handling, statistics and advancement triggers. Returns whether damage was taken.
     */
    protected boolean vexHurtServer(final class_3218 level, final class_1282 source, float amount) {
        final class_1297 attacker = source.method_5529();
        // A direct player attacker that fails the method_7256 check deals nothing, and false is
        // returned before any state changes.
        if (attacker instanceof class_1657 attackingPlayer && !this.method_7256(attackingPlayer)) {
            return false;
        }
        // An arrow whose owner is a player gets the same check as a direct hit from that player.
        if (attacker instanceof class_1665 arrow && arrow.method_24921() instanceof class_1657 arrowOwner
                && !this.method_7256(arrowOwner)) {
            return false;
        }
        // With the field_7480 ability flag set, only sources tagged field_42242 get through.
        if (this.method_31549().field_7480 && !source.method_48789(class_8103.field_42242)) {
            return false;
        }
        this.field_6278 = 0;
        if (source.method_5514()) {
            final class_1267 difficulty = level.method_8407();
            if (difficulty == class_1267.field_5801) {
                amount = 0.0F;
            }
            if (difficulty == class_1267.field_5805) {
                // Halves and adds one but never raises the damage: 10 becomes 6, while 1 stays 1
                // because 1.5 is larger.
                amount = Math.min(amount / 2.0F + 1.0F, amount);
            }
            if (difficulty == class_1267.field_5807) {
                // Scales up by half: 10 becomes 15.
                amount = amount * 3.0F / 2.0F;
            }
        }
        // Zero damage, for example after the field_5801 case, ends here before the Fabric event is
        // fired.
        if (amount == 0.0F) {
            return false;
        }
        // Listeners see the already scaled amount and can cancel the whole hit.
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        // A negative amount passes the zero check above, so it is clamped only after the event has
        // seen it.
        if (amount < 0.0F) {
            amount = 0.0F;
        }
        // The pre-blocking amount is kept for the advancement criteria, which receive both it and
        // the dealt amount.
        final float originalDamage = amount;
        final float blockedDamage = this.method_67346(level, source, amount);
        amount -= blockedDamage;
        final boolean blocked = blockedDamage > 0.0F;
        // Sources tagged field_42252 deal five times the damage when this entity's type is in tag
        // field_29826.
        if (source.method_48789(class_8103.field_42252)
                && McCompat.entityTypeIs(this.method_5864(), class_3483.field_29826)) {
            amount *= 5.0F;
        }
        // With a non-empty head-slot item, method_36977 receives the amount before the cut, then
        // the damage drops by a quarter, e.g. 8 becomes 6.
        if (source.method_48789(class_8103.field_42240) && !this.method_6118(class_1304.field_6169).method_7960()) {
            this.method_36977(source, amount);
            amount *= 0.75F;
        }
        // NaN or infinity is replaced by Float.MAX_VALUE so the comparisons and subtraction below
        // work on a finite number.
        if (Float.isNaN(amount) || Float.isInfinite(amount)) {
            amount = Float.MAX_VALUE;
        }
        // A hit landing during the invulnerability window only deals the excess over the last damage taken.
        boolean cleanHit = true;
        // With more than 10 ticks left, only the excess over the recorded damage applies: recorded
        // 6, new 8 applies 2 and records 8, while a new 5 is rejected; sources tagged field_42969
        // skip this branch.
        if (McCompat.invulnerableTime(this) > 10.0F && !source.method_48789(class_8103.field_42969)) {
            if (amount <= this.field_6253) {
                return false;
            }
            this.method_6074(level, source, amount - this.field_6253);
            this.field_6253 = amount;
            cleanHit = false;
        } else {
            this.field_6253 = amount;
            // A fresh hit starts a 20-tick window, so any hit in the next 10 ticks takes the
            // excess branch above.
            McCompat.setInvulnerableTime(this, 20);
            this.method_6074(level, source, amount);
            // The hurt timers field_6254 and field_6235 are set only when nothing was blocked.
            if (!blocked) {
                this.field_6254 = 10;
                this.field_6235 = this.field_6254;
            }
        }
        this.method_65344(source);
        this.method_65343(source);
        // Excess-only hits skip the block reaction, hurt effects and knockback below.
        if (cleanHit) {
            if (blocked) {
                // The blocking reaction comes from the field_56396 component of the item from
                // method_6030; without that component nothing happens.
                final class_10707 blocksAttacks = this.method_6030().method_58694(class_9334.field_56396);
                if (blocksAttacks != null) {
                    blocksAttacks.method_67199(level, this);
                }
            } else {
                level.method_48760(this, source);
            }
            if (!blocked && !source.method_48789(class_8103.field_42255)) {
                this.method_5785();
            }
            if (!source.method_48789(class_8103.field_45065)) {
                // If the source has neither a projectile nor a position, the direction stays 0,0.
                double knockbackX = 0.0;
                double knockbackZ = 0.0;
                final class_1297 directEntity = source.method_5526();
                if (directEntity instanceof class_1676 projectile) {
                    final DoubleDoubleImmutablePair knockback = projectile.method_59959(this, source);
                    // The projectile's pair is negated before use.
                    knockbackX = -knockback.leftDouble();
                    knockbackZ = -knockback.rightDouble();
                } else if (source.method_5510() != null) {
                    // Otherwise the direction is the source position minus this player's position
                    // on X and Z.
                    knockbackX = source.method_5510().method_10216() - this.method_23317();
                    knockbackZ = source.method_5510().method_10215() - this.method_23321();
                }
                // Fixed strength 0.4 goes through superKnockback, so the subclass's vexKnockback
                // is not consulted.
                this.superKnockback(0.4, knockbackX, knockbackZ);
                if (!blocked) {
                    this.method_48761(knockbackX, knockbackZ);
                }
            }
        }
        // When method_29504 is true, death proceeds via method_6078 only if the totem check
        // through Internals reports no protection.
        if (this.method_29504()) {
            try {
                if (!Internals.get().checkTotemDeathProtection(this, source)) {
                    if (cleanHit) {
                        this.method_56078(this.method_6002());
                        Internals.get().playSecondaryHurtSound(this, source);
                    }
                    this.method_6078(source);
                }
            } catch (final Exception e) {
                // Any exception from the Internals calls is rethrown unchecked, wrapping the
                // original.
                throw new RuntimeException(e);
            }
        } else if (cleanHit) {
            this.method_6013(source);
            Internals.get().playSecondaryHurtSound(this, source);
        }
        // A fully blocked hit returns false; a partly blocked one with damage left returns true.
        final boolean tookDamage = !blocked || amount > 0.0F;
        if (tookDamage) {
            // The last-damage record gets the time from method_51469().method_8510(), and each
            // active effect is told the final amount.
            Internals.get().setLastDamage(this, source, this.method_51469().method_8510());
            for (final class_1293 effect : this.method_6026()) {
                effect.method_58621(level, this, source, amount);
            }
        }
        // This criterion fires even when the hit was fully blocked and tookDamage is false.
        McCompat.triggerEntityHurtPlayer(this, source, originalDamage, amount, blocked);
        // The bound is a tenth of Float.MAX_VALUE, so multiplying by ten stays finite; the
        // statistic counts tenths, e.g. 2.5 blocked adds 25.
        if (blockedDamage > 0.0F && blockedDamage < 3.4028235E37F) {
            this.method_7339(class_3468.field_15380, Math.round(blockedDamage * 10.0F));
        }
        final class_1297 attackingEntity = source.method_5529();
        // The attacker-side criterion fires only when the attacker is itself a class_3222.
        if (attackingEntity instanceof class_3222 serverPlayer) {
            McCompat.triggerPlayerHurtEntity(serverPlayer, this, source, originalDamage, amount, blocked);
        }
        return tookDamage;
    }

    /** Forwards to {@code super.method_51469}. */
    @Override
    public class_1937 method_73183() {
        return super.method_51469();
    }

    /** Forwards to {@code super.method_61275}. */
    @Nullable
    public class_1297 method_5731(final class_5454 context) {
        return super.method_61275(context);
    }
}
