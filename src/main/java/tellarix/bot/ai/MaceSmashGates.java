/*
 * Whether a falling bot's mace hit may take the smash bonus: as for any player, not while gliding,
 * riding or in water, where the fall that powers the smash does not count.
 */
package tellarix.bot.ai;

import net.minecraft.class_3222;

public final class MaceSmashGates {
    private MaceSmashGates() {}

    public static boolean botMayUseSmashFallBonus(class_3222 bot) {
        return !bot.method_6128() && !bot.method_5765() && !bot.method_5799();
    }
}
