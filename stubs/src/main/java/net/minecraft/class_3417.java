// Stand-in for Minecraft's SoundEvents: the sounds the mod names.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_15210 = sound("entity.item.break");
    public static final class_3414 field_14757 = sound("entity.ender_pearl.throw");
    public static final class_3414 field_14879 = sound("entity.enderman.teleport");
    public static final class_3414 field_15079 = sound("entity.tnt.primed");
    public static final class_3414 field_14982 = sound("block.chest.open");
    public static final class_3414 field_14823 = sound("block.chest.close");
    /** The cue the airlift plays as its riders leap off. */
    public static final class_3414 field_14706 = sound("entity.player.attack.sweep");

    private class_3417() {}

    private static class_3414 sound(String path) { return new class_3414(class_2960.method_60656(path)); }
}
