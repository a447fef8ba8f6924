/*
 * Reads class_757's GUI render state, GUI renderer and fog renderer, so a view rendered offscreen
 * can have a HUD drawn over it.
 */
package tellarix.mixin;

import net.minecraft.class_11228;
import net.minecraft.class_11246;
import net.minecraft.class_757;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_757.class)
public interface GameRendererAccessor {

    @Accessor("field_59966")
    class_11246 tellarix$guiRenderState();

    @Accessor("field_59965")
    class_11228 tellarix$guiRenderer();

    @Accessor("field_60793")
    class_758 tellarix$fogRenderer();
}
