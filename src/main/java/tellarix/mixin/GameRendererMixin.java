/*
 * At the end of class_757's frame (method_3192), after the game's level and GUI are drawn, hands the
 * frame to BotPovOffscreen so each recorded bot's view is rendered and captured.
 */
package tellarix.mixin;

import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.client.BotPovOffscreen;

@Mixin(class_757.class)
public class GameRendererMixin {

    @Inject(method = "method_3192", at = @At("TAIL"))
    private void tellarix$recordBotViews(class_9779 delta, boolean renderLevel, CallbackInfo ci) {
        BotPovOffscreen.onFrameEnd(delta, renderLevel);
    }
}
