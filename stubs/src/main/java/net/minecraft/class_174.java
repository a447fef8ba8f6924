// Stand-in for Minecraft's CriteriaTriggers: the two hurt triggers the mod fires. The stand-in has no
// advancements, so nothing listens and triggering does nothing.
package net.minecraft;

public final class class_174 {
    public static final EntityHurtPlayer field_1209 = new EntityHurtPlayer();
    public static final PlayerHurtEntity field_1199 = new PlayerHurtEntity();

    private class_174() {}

    public static final class EntityHurtPlayer {
        public void method_22467(class_3222 player, class_1282 source, float taken, float dealt, boolean blocked) { }
    }

    public static final class PlayerHurtEntity {
        public void method_9097(class_3222 player, class_1297 victim, class_1282 source, float taken, float dealt, boolean blocked) { }
    }
}
