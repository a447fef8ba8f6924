/*
 * Forces class_1297.method_66247 to return true for a BotPlayer and for any entity whose
 * method_5642() is a BotPlayer. Every other entity, and every call where method_8608() is true,
 * keeps the vanilla result.
 */
package tellarix.fakeplayer.mixin;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tellarix.fakeplayer.bot.BotPlayer;

@Mixin(class_1297.class)
public abstract class EntityMixin {

    /**
     * Bots have no client, so on the server side they and any entity they control
     * are treated as moved by the server.
     */
    @Inject(method = "method_66247", at = @At("HEAD"), cancellable = true)
    private void tellarix$serverMovesBots(CallbackInfoReturnable<Boolean> cir) {
        class_1297 self = (class_1297) (Object) this;
        // Returning without setting a value lets the original method run and decide.
        if (self.method_73183().method_8608()) return;
        if (self instanceof BotPlayer || self.method_5642() instanceof BotPlayer) {
            cir.setReturnValue(true);
        }
    }
}
