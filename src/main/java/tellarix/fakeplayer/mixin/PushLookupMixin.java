/*
 * In a crowded level, a living entity's push lookup comes from BotGrid instead of the level's entity
 * search; with -Dtellarix.entverify=true both run and NearbyOthers compares them.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import tellarix.perf.BotGrid;
import tellarix.perf.NearbyOthers;

/**
 * Replaces the entity search in class_1309's push step with BotGrid's lookup whenever
 * BotGrid.pushable returns a list for a server level.
 */
@Mixin(class_1309.class)
public abstract class PushLookupMixin {
    /**
     * The predicate is not passed to BotGrid.pushable; only the level search and the verify
     * comparison receive it.
     */
    @WrapOperation(method = "method_6070", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_1937;method_8333(Lnet/minecraft/class_1297;Lnet/minecraft/class_238;Ljava/util/function/Predicate;)Ljava/util/List;"))
    private List<class_1297> tellarix$pushFromGrid(class_1937 level, class_1297 self, class_238 box,
            Predicate<? super class_1297> test, Operation<List<class_1297>> original) {
        // A level that is not a class_3218, or a null from BotGrid, leaves no fast list.
        List<class_1297> fast = level instanceof class_3218 server ? BotGrid.pushable(server, self, box) : null;
        // Without a fast list the level's own search runs, unchanged.
        if (fast == null) return original.call(level, self, box, test);
        // In verify mode the level search runs too, so each lookup costs both, yet the grid list
        // is still returned.
        if (NearbyOthers.VERIFY) NearbyOthers.checkPush(self, original.call(level, self, box, test), fast);
        return fast;
    }
}
