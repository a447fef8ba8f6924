/*
 * Changes class_9892 in two ways. Both method_61735 and method_61732 are cancelled at their start
 * whenever ExplosionRules.blocksAllowed returns false for this explosion's values and its damage
 * source, so neither block stage runs. Separately, every class_1297.method_60491 call inside
 * method_61741 is rerouted: a BotPlayer gets the push through pushAfterPing, and other entities
 * get the original call.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_9892;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.util.ExplosionRules;

/**
 * Cancels both block-handling stages of an explosion when {@link ExplosionRules} disallows
 * block changes for it, and routes explosion knockback on bots through their ping delay.
 */
@Mixin(class_9892.class)
public class ServerExplosionMixin {

    /**
     * The explosion's class_1282, passed to ExplosionRules together with the four values read from
     * the explosion.
     */
    @Shadow @Final private class_1282 field_52626;

    /**
     * Cancelling at HEAD skips the whole stage; the block list itself is never inspected.
     */
    @Inject(method = "method_61735", at = @At("HEAD"), cancellable = true)
    private void explodeWithoutFire(List<class_2338> list, CallbackInfo ci) {
        if (!tellarixBlocksAllowed()) ci.cancel();
    }

    @Inject(method = "method_61732", at = @At("HEAD"), cancellable = true)
    private void tellarix$doBlockExplosion(List<class_2338> list, CallbackInfo ci) {
        if (!tellarixBlocksAllowed()) ci.cancel();
    }

    @Unique
    private boolean tellarixBlocksAllowed() {
        class_9892 e = (class_9892) (Object) this;
        // Both HEAD hooks use this one check, so the two stages are allowed or denied by the same
        // rule.
        return ExplosionRules.blocksAllowed(e.method_64504(), e.method_55109(),
                e.method_46406(), e.method_8347(), this.field_52626);
    }

    /**
     * Bots receive explosion knockback through {@code pushAfterPing}; other entities are
     * pushed as usual.
     */
    @WrapOperation(
            method = "method_61741", require = 0, expect = 0,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_1297;method_60491(Lnet/minecraft/class_243;)V"))
    private void tellarix$laggedPush(class_1297 entity, class_243 push,
                                   Operation<Void> original) {
        // The push vector is handed to the bot unchanged, and the original call is skipped for it.
        if (entity instanceof BotPlayer bot) {
            bot.pushAfterPing(push);
        } else {
            original.call(entity, push);
        }
    }
}
