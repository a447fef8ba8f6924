/*
 * In a crowded level, the entity shapes a moving entity collides with come from NearbyOthers' list
 * instead of the level's entity search; with -Dtellarix.entverify=true both run and are compared.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_265;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import tellarix.perf.NearbyOthers;

@Mixin(class_1297.class)
public abstract class CollisionLookupMixin {
    @WrapOperation(method = "method_17835", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_1937;method_20743(Lnet/minecraft/class_1297;Lnet/minecraft/class_238;)Ljava/util/List;"))
    private List<class_265> tellarix$collideFromList(class_1937 level, class_1297 self, class_238 box,
            Operation<List<class_265>> original) {
        List<class_265> fast = level instanceof class_3218 server ? NearbyOthers.collisions(server, self, box) : null;
        if (fast == null) return original.call(level, self, box);
        if (NearbyOthers.VERIFY) NearbyOthers.checkCollisions(self, original.call(level, self, box), fast);
        return fast;
    }
}
