/*
 * Lets the mod set a connection's netty channel: ClientConnectionMixin makes class_2535 implement
 * it, so a bot's connection can carry a channel of its own.
 */
package tellarix.fakeplayer.bot.connection;

import io.netty.channel.Channel;

public interface ClientConnectionInterface {
    void setChannel(Channel channel);
}
