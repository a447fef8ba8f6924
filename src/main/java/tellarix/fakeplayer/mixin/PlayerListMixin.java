/*
 * Changes how class_3324.method_14570 sets up a joining class_3222 when that player is a
 * BotPlayer. Just before the method calls method_51469 on the player, a bot is moved to its start
 * position. Where the method constructs a class_3244, a bot gets a BotPlayerNetHandler built with
 * the list's own server instead. Other players pass through both points unchanged.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.fakeplayer.bot.connection.BotPlayerNetHandler;

@Mixin(class_3324.class)
public abstract class PlayerListMixin {

    /**
     * The server held by this class_3324. It is passed to BotPlayerNetHandler in place of the
     * constructor call's server argument.
     */
    @Shadow @Final private MinecraftServer field_14360;

    @Inject(method = "method_14570", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3222;method_51469()Lnet/minecraft/class_3218;"))
    private void tellarix$botStartPosition(
            class_2535 netManager, class_3222 player, class_8792 cookie, CallbackInfo ci
    ) {
        if (player instanceof BotPlayer bot) {
            bot.moveToStart();
        }
    }

    // Bots get their own network handler instead of the vanilla one.
    @WrapOperation(method = "method_14570", require = 0, expect = 0, at = @At(
            value = "NEW",
            target = "(Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/class_2535;Lnet/minecraft/class_3222;Lnet/minecraft/class_8792;)Lnet/minecraft/class_3244;"))
    private class_3244 replaceNetworkHandler(MinecraftServer server, class_2535 netManager, class_3222 player, class_8792 cookie, Operation<class_3244> original) {
        // Because require and expect are 0, loading continues if the NEW target is not found, and
        // bots then get the vanilla handler.
        if (player instanceof BotPlayer bot) {
            return new BotPlayerNetHandler(this.field_14360, netManager, bot, cookie);
        }
        // Players that are not bots get exactly the handler the original constructor call builds.
        return original.call(server, netManager, player, cookie);
    }
}
