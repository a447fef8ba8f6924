/*
 * Hooks several class_1309 methods to count bot Stats, to control when a bot's item blocks and to
 * report Totem of Null pops. Two fields carry state from a method's HEAD to its RETURN on the same
 * entity: tellarixNullTotemAtRisk spans method_6095, and tellarixStatsHpBefore spans method_64397.
 * blockedHit is set by the wrapped method_67346 call inside method_64397 and is read when that
 * method returns. Player deaths are counted in ServerPlayerMixin; only non-player deaths are
 * counted here.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.nullsys.TotemOfNull;
import tellarix.stats.Stats;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin extends class_1297 {

    /**
     * This constructor only satisfies the superclass; the class is applied as a mixin and is never
     * instantiated on its own.
     */
    protected LivingEntityMixin(class_1299<?> type, class_1937 level) {
        super(type, level);
    }

    @Inject(method = "method_6078", at = @At("HEAD"))
    private void tellarix$statsMobKill(class_1282 cause, CallbackInfo ci) {
        if (!Stats.enabled() || this.method_73183().method_8608()) return;
        if ((Object) this instanceof class_1657) return;  // player deaths are counted in ServerPlayerMixin
        // Only a bot killing some other entity counts. Both flags are false here, unlike player
        // deaths, where ServerPlayerMixin passes whether the victim is a bot and then true.
        if (cause.method_5529() instanceof BotPlayer bot && bot != (Object) this) {
            Stats.kill(false, false);
        }
    }

    /**
     * Fires when an armor piece breaks: a bot's own armor counts as used, armor of an
     * entity being hit by a bot counts as broken.
     */
    @Inject(method = "method_20235", at = @At("HEAD"), require = 0)
    private void tellarix$statsArmorBroke(CallbackInfo ci, @Local(argsOnly = true) class_1304 slot) {
        if (!Stats.enabled() || this.method_73183().method_8608()) return;
        // Only slots whose method_5925() is class_1304.class_1305.field_6178 are counted; slots of
        // any other group return here.
        if (slot.method_5925() != class_1304.class_1305.field_6178) return;
        class_1309 self = (class_1309) (Object) this;
        // A bot breaking its own armor counts as armor_used. For any other entity, armor_broken is
        // counted when method_6065() is a bot, or when tellarixStatsHpBefore is at least zero, which
        // holds only while a bot's hit is inside method_64397.
        if (self instanceof BotPlayer) {
            Stats.inc("armor_used");
        } else if (tellarixStatsHpBefore >= 0 || self.method_6065() instanceof BotPlayer) {
            Stats.inc("armor_broken");
        }
    }

    // Armed at HEAD of the totem check and resolved at RETURN.
    @Unique
    private boolean tellarixNullTotemAtRisk;

    /** Asks TotemOfNull before the totem check whether a Totem of Null is involved. */
    @Inject(method = "method_6095", at = @At("HEAD"), require = 0)
    private void tellarix$nullTotemHand(class_1282 source, CallbackInfoReturnable<Boolean> cir) {
        // The field is written on every call, true or false, so a value from an earlier call never
        // carries over. When method_8608() is true the field is false and TotemOfNull is not
        // asked.
        tellarixNullTotemAtRisk = !this.method_73183().method_8608()
                && TotemOfNull.beforeTotemCheck((class_1309) (Object) this);
    }

    /** Reports the pop only when the totem actually saved the entity. */
    @Inject(method = "method_6095", at = @At("RETURN"), require = 0)
    private void tellarix$nullTotemPopped(class_1282 source, CallbackInfoReturnable<Boolean> cir) {
        // The pop needs both a true return and the flag armed at HEAD. The field is cleared right
        // after, so the next check starts from false.
        boolean popped = cir.getReturnValueZ() && tellarixNullTotemAtRisk;
        tellarixNullTotemAtRisk = false;
        if (popped) {
            TotemOfNull.onPopped((class_1309) (Object) this);
        }
    }

    /** Counts totems popped by bots and totems bots forced others to pop. */
    @Inject(method = "method_6095", at = @At("RETURN"), require = 0)
    private void tellarix$statsTotem(class_1282 source, CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValueZ() || !Stats.enabled()) return;
        // The bot check comes first, so a bot whose totem was burned by another bot counts only as
        // totems_popped.
        if ((Object) this instanceof BotPlayer) {
            Stats.inc("totems_popped");        // a totem saved the bot's life
        } else if (source.method_5529() instanceof BotPlayer) {
            Stats.inc("totems_forced");        // the bot burned this entity's totem
        }
    }

    /**
     * A value of -1 means no bot hit is being measured. Any value of zero or more is the victim's
     * HP at the start of the current method_64397 call.
     */
    @Unique
    private float tellarixStatsHpBefore = -1.0f;

    /**
     * Damage dealt = victim HP lost (health + absorption) across the whole hurt method.
     */
    @Inject(method = "method_64397", at = @At("HEAD"))
    private void tellarix$statsDamageBefore(class_3218 level, class_1282 source, float amount,
                                          CallbackInfoReturnable<Boolean> cir) {
        // A source that is not a bot, or a bot hurting itself, clears the field, so both the
        // RETURN hook and the armor hook ignore that hit.
        if (!Stats.enabled() || !(source.method_5529() instanceof BotPlayer bot)
                || bot == (Object) this) {
            tellarixStatsHpBefore = -1.0f;
            return;
        }
        class_1309 self = (class_1309) (Object) this;
        // Absorption is added to health so that damage soaked by absorption still counts as dealt.
        tellarixStatsHpBefore = self.method_6032() + self.method_6067();
    }

    @Inject(method = "method_64397", at = @At("RETURN"))
    private void tellarix$statsDamageAfter(class_3218 level, class_1282 source, float amount,
                                         CallbackInfoReturnable<Boolean> cir) {
        if (tellarixStatsHpBefore < 0) return;
        class_1309 self = (class_1309) (Object) this;
        // Example: 20 health and 4 absorption before, then 14 and 0 after, gives lost = 24 - 14 -
        // 0 = 10.
        float lost = tellarixStatsHpBefore - self.method_6032() - self.method_6067();
        // The field is reset before adding, so the next hurt call starts with nothing measured.
        tellarixStatsHpBefore = -1.0f;
        // Healing, or a hit that took no HP, gives lost <= 0 and adds nothing. Otherwise lost is
        // rounded, so 2.4 adds 2 and 2.5 adds 3.
        if (lost > 0) Stats.add("damage_dealt", Math.round(lost));
    }

    /**
     * While a bot uses an item that can block, it blocks only once the item has been raised
     * for its block delay; an item on cooldown never blocks.
     */
    @Inject(method = "method_62821", at = @At("HEAD"), cancellable = true)
    private void tellarix$botShieldBlock(CallbackInfoReturnable<class_1799> cir) {
        // Only a bot that is currently using an item is handled; for everyone else the vanilla
        // method runs.
        if (!((Object) this instanceof BotPlayer bot) || !bot.method_6115()) return;
        class_1799 use = bot.method_6030();
        // Items without the class_9334.field_56396 component fall through to the vanilla logic.
        if (!use.method_57826(class_9334.field_56396)) return;
        if (bot.method_7357().method_7904(use)) {
            cir.setReturnValue(null);
        } else {
            // Example: with a delay of 5, a shieldUpTicks() of 3 returns null, and 5 or more
            // returns the used stack.
            int delay = use.method_58694(class_9334.field_56396).method_67197();
            cir.setReturnValue(bot.shieldUpTicks() >= delay ? use : null);
        }
    }

    /**
     * Set by trackBlockedHit and read once, at the RETURN of the same method_64397 call.
     */
    @Unique private boolean blockedHit = false;

    @WrapOperation(method = "method_64397",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_1309;method_67346(Lnet/minecraft/class_3218;Lnet/minecraft/class_1282;F)F"))
    private float trackBlockedHit(class_1309 instance, class_3218 serverLevel, class_1282 damageSource, float damageAmount,
                                  Operation<Float> original) {
        float blockedAmount = original.call(instance, serverLevel, damageSource, damageAmount);
        // Only a positive result for a class_1657 that is not a bot arms the flag. Every call
        // overwrites the flag, so an earlier value never carries over.
        blockedHit = blockedAmount > 0 && instance instanceof class_1657 && !(instance instanceof BotPlayer);
        return blockedAmount;
    }

    @ModifyReturnValue(method = "method_64397", at = @At("RETURN"))
    private boolean handleBlockedHit(boolean original) {
        // The flag is cleared first, so a later hit that is not blocked leaves the timers alone.
        if (blockedHit) {
            blockedHit = false;
            class_1309 self = (class_1309) (Object) this;
            // Clear the hurt timers after a real player blocked a hit.
            self.field_6254 = 0;
            // Both fields are zeroed only on this path; the return value passes through unchanged.
            self.field_6235 = 0;
        }
        return original;
    }
}
