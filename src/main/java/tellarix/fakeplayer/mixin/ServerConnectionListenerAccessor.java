/*
 * The network channels class_3242 listens on.
 */
package tellarix.fakeplayer.mixin;

import io.netty.channel.ChannelFuture;

import java.util.List;

import net.minecraft.class_3242;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the list of channel futures class_3242 keeps for the endpoints it listens on.
 */
@Mixin(class_3242.class)
public interface ServerConnectionListenerAccessor {
    /**
     * Mixin accessors return the field itself.
     */
    @Accessor("field_14106")
    List<ChannelFuture> tellarix$channels();
}
