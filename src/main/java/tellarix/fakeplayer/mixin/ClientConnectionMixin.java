/*
 * Makes class_2535 implement ClientConnectionInterface by writing its channel field.
 */
package tellarix.fakeplayer.mixin;

import io.netty.channel.Channel;

import net.minecraft.class_2535;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import tellarix.fakeplayer.bot.connection.ClientConnectionInterface;

/**
 * Gives class_2535 a setter for its netty channel, so BotPlayer.join can put an EmbeddedChannel
 * under a bot's connection before the player list joins it.
 */
@Mixin(class_2535.class)
public abstract class ClientConnectionMixin implements ClientConnectionInterface {

    @Shadow private Channel field_11651;

    @Override
    public void setChannel(Channel channel) {
        // Only the field is replaced; nothing else about the connection changes.
        this.field_11651 = channel;
    }
}
