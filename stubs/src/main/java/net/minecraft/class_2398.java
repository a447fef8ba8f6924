// Stand-in for Minecraft's ParticleTypes: the particle kinds the mod names.
package net.minecraft;

public final class class_2398 {
    /**
     * Unregistered here; the game registers each in the particle registry.
     */
    public static final class_2396<class_2392> field_11218 = new class_2396<>("minecraft:item");
    public static final class_2400 field_11211 = new class_2400("minecraft:happy_villager");
    public static final class_2400 field_11214 = new class_2400("minecraft:portal");
    public static final class_2400 field_23190 = new class_2400("minecraft:reverse_portal");
    public static final class_2400 field_11202 = new class_2400("minecraft:splash");
    public static final class_2400 field_11203 = new class_2400("minecraft:poof");

    private class_2398() {}
}
