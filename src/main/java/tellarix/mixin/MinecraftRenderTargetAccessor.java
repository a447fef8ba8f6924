/*
 * Sets class_310's main render target and camera entity fields directly, so a bot's view can be
 * rendered into another target from the bot's camera without the side effects of the public setter.
 */
package tellarix.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_276;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_310.class)
public interface MinecraftRenderTargetAccessor {

    // The field is final in the game, so the setter needs @Mutable.
    @Mutable
    @Accessor("field_1689")
    void tellarix$setMainRenderTarget(class_276 target);

    @Accessor("field_1719")
    void tellarix$setCameraEntity(class_1297 entity);
}
