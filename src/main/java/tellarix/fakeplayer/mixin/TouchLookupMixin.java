/*
 * In a crowded level, what a player touches comes from NearbyOthers' list of the level's other
 * entities instead of the level's entity search (touching another player does nothing); with
 * -Dtellarix.entverify=true both run and are compared.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import tellarix.perf.NearbyOthers;

@Mixin(class_1657.class)
public abstract class TouchLookupMixin {
    @WrapOperation(method = "method_6007", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_1937;method_8335(Lnet/minecraft/class_1297;Lnet/minecraft/class_238;)Ljava/util/List;"))
    private List<class_1297> tellarix$touchFromList(class_1937 level, class_1297 self, class_238 box,
            Operation<List<class_1297>> original) {
        List<class_1297> fast = level instanceof class_3218 server ? NearbyOthers.touching(server, self, box) : null;
        if (fast == null) return original.call(level, self, box);
        if (NearbyOthers.VERIFY) NearbyOthers.checkTouch(self, original.call(level, self, box), fast);
        return fast;
    }
}
