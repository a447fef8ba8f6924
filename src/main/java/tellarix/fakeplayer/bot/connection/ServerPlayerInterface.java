/*
 * Gives every server player's action pack to code outside the mixin: ServerPlayerMixin makes each
 * class_3222 implement it.
 */
package tellarix.fakeplayer.bot.connection;

import tellarix.fakeplayer.bot.BotPlayerActionPack;

public interface ServerPlayerInterface {
    BotPlayerActionPack getActionPack();
}
