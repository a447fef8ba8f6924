/*
 * Tells the input interceptors of FabricPlatform what a player's client sends: an arm swing, and a
 * hotbar change, which they may cancel; the client is then told its slot stayed where it was.
 */
package tellarix.fakeplayer.mixin;

import net.minecraft.class_2735;
import net.minecraft.class_2868;
import net.minecraft.class_2879;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.platform.FabricPlatform;

@Mixin(class_3244.class)
public abstract class ServerGamePacketListenerMixin {
    @Shadow public class_3222 field_14140;

    @Inject(method = "method_12052", at = @At("HEAD"))
    private void tellarix$swing(class_2879 packet, CallbackInfo ci) {
        FabricPlatform.fireSwing(field_14140);
    }

    @Inject(method = "method_12056", at = @At("HEAD"), cancellable = true)
    private void tellarix$hotbar(class_2868 packet, CallbackInfo ci) {
        int from = field_14140.method_31548().method_67532(), to = packet.method_12442();
        // A slot outside the hotbar is ignored by the game, so it is no change to tell about.
        if (to < 0 || to > 8) return;
        if (FabricPlatform.fireHotbar(field_14140, from, to)) {
            ci.cancel();
            field_14140.field_13987.method_14364(new class_2735(from));
        }
    }
}
