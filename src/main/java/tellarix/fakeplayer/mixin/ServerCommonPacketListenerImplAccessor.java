/*
 * Sets the latency a connection reports, in ms.
 */
package tellarix.fakeplayer.mixin;

import net.minecraft.class_8609;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_8609.class)
public interface ServerCommonPacketListenerImplAccessor {
    @Accessor("field_45021")
    void setLatency(int ms);
}
