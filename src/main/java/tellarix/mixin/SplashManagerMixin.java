/*
 * Injects at the head of class_4008.method_18174 and, on some calls, returns a class_8519 holding
 * a fixed credit line instead.
 */
package tellarix.mixin;

import net.minecraft.class_4008;
import net.minecraft.class_8519;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4008.class)
public class SplashManagerMixin {

    @Inject(method = "method_18174", at = @At("HEAD"), cancellable = true)
    private void tellarix$customSplash(CallbackInfoReturnable<class_8519> cir) {
        // 15% chance
        if (Math.random() < 0.15) {
            // Setting the return value cancels the call, so the original body is skipped.
            cir.setReturnValue(new class_8519("TellaRix - Made by SampleAuthor"));
        }
    }
}
