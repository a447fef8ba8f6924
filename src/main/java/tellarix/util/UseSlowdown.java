/*
 * Each tick removes any tellarix_use_slow modifier from the bot's class_5134.field_23719 attribute.
 * While the bot is using a main-hand item that lacks the KINETIC_WEAPON component, it also turns
 * sprinting off.
 */
package tellarix.util;

import net.minecraft.class_1268;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

import tellarix.compat.VexSpear;

/**
 * Handling of a bot's movement while it uses an item.
 */
public final class UseSlowdown {
    private UseSlowdown() {}

    private static final class_2960 SPEED_ID = class_2960.method_60656("tellarix_use_slow");

    /** Every tick: removes the modifier and stops sprinting while using a non-kinetic main-hand item. */
    public static void tick(class_3222 bot) {
        if (bot == null) return;
        class_1324 attr = bot.method_5996(class_5134.field_23719);
        if (attr == null) return;
        // The modifier is removed before the use check, so it is gone whether or not the bot is
        // using an item.
        attr.method_6200(SPEED_ID);
        // Off-hand use and items with the kinetic component leave sprinting untouched.
        boolean using = bot.method_6115()
                && bot.method_6058() == class_1268.field_5808
                && !bot.method_6030().method_57826(VexSpear.KINETIC_WEAPON);
        if (!using) return;
        bot.method_5728(false);
    }

    /** Removes the modifier. */
    public static void clear(class_3222 bot) {
        if (bot == null) return;
        class_1324 attr = bot.method_5996(class_5134.field_23719);
        if (attr != null) attr.method_6200(SPEED_ID);
    }
}
