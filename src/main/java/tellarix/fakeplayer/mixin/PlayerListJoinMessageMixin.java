/*
 * Cancels the class_3324 message broadcast at its start whenever BotPlayer reports that a bot is
 * joining. With BotSettings.silentCommands on, every such message is dropped. Otherwise a message
 * is dropped only while a bot that TotemOfNull places on the null team is joining, and only when
 * BotSettings.nullJoinMessages is off.
 */
package tellarix.fakeplayer.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.BotSettings;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.nullsys.TotemOfNull;

/**
 * Suppresses broadcast messages while a bot is joining: always in silent mode, and for
 * bots on the null team unless null join messages are enabled.
 */
@Mixin(class_3324.class)
public abstract class PlayerListJoinMessageMixin {

    @Inject(method = "method_43514(Lnet/minecraft/class_2561;Z)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void tellarix$silentBotJoin(class_2561 message, boolean overlay, CallbackInfo ci) {
        if (!BotPlayer.isAnyBotJoining()) return;
        if (BotSettings.silentCommands) {
            ci.cancel();
            return;
        }
        // The team is looked up from joiningBotName(), not from the message text.
        if (!BotSettings.nullJoinMessages && TotemOfNull.onNullTeam(BotPlayer.joiningBotName())) {
            ci.cancel();
        }
    }
}
