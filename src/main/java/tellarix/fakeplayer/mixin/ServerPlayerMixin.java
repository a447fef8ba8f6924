/*
 * Adds state and hooks to every class_3222, not only to bots. Each instance gets a
 * BotPlayerActionPack when its constructor returns; the pack is exposed through
 * ServerPlayerInterface and advanced at the start of every method_5773 tick. In the same tick, the
 * method_7623 call on the container menu is skipped for bots unless BotSettings.botAdvancements is
 * on. On death, the TellaRixEvents death event fires and bot-related Stats are counted.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.authlib.GameProfile;

import net.minecraft.class_1282;
import net.minecraft.class_1703;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.BotSettings;
import tellarix.api.TellaRixEvents;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.fakeplayer.bot.connection.ServerPlayerInterface;
import tellarix.stats.Stats;

@Mixin(class_3222.class)
public abstract class ServerPlayerMixin implements ServerPlayerInterface {

    /**
     * This field is set at the constructor's RETURN, so it is non-null on every later tick, and
     * the tick hook calls it without a null check.
     */
    @Unique public BotPlayerActionPack actionPack;
    @Override public BotPlayerActionPack getActionPack() { return actionPack; }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void tellarix$attachActionPack(MinecraftServer server, class_3218 level, GameProfile profile, class_8791 clientInformation, CallbackInfo ci) {
        this.actionPack = new BotPlayerActionPack((class_3222) (Object) this);
    }

    @Inject(method = "method_5773", at = @At("HEAD"))
    private void tellarix$tickActionPack(CallbackInfo ci) { actionPack.onUpdate(); }

    // Bots skip the per-tick menu sync unless bot advancements are enabled.
    @WrapOperation(method = "method_5773", require = 0, at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1703;method_7623()V"))
    private void tellarix$skipBotMenuSync(class_1703 containerMenu, Operation<Void> original) {
        // Real players always keep the call; bots keep it only when botAdvancements is true.
        if (!BotSettings.botAdvancements && (Object) this instanceof BotPlayer) {
            return;
        }
        original.call(containerMenu);
    }

    /**
     * Fires the death event with the killing player, if any, and counts bot deaths and
     * kills made by bots.
     */
    @Inject(method = "method_6078", at = @At("HEAD"))
    private void tellarix$onPlayerDeath(class_1282 cause, CallbackInfo ci) {
        class_3222 victim = (class_3222) (Object) this;
        // A killer is reported only when the attacker is a class_3222 other than the victim.
        // Self-kills and causes that are not players give null.
        class_3222 killer = cause.method_5529() instanceof class_3222 sp && sp != (Object) this ? sp : null;
        TellaRixEvents.fireDeath(victim, killer);
        // The death event fires even when Stats is off; this check only gates the counters.
        if (Stats.enabled()) {
            if (victim instanceof BotPlayer) Stats.inc("bot_deaths");
            // A bot's kill counts whether the victim is a bot or a real player. The first flag
            // tells the two apart, and the second is true because the victim here is always a
            // player.
            if (cause.method_5529() instanceof BotPlayer && cause.method_5529() != (Object) this) {
                Stats.kill(victim instanceof BotPlayer, true);
            }
        }
    }
}
