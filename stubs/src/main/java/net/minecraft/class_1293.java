// Stand-in for Minecraft's MobEffectInstance: an effect on an entity, with its remaining ticks and
// amplifier (0 is level I).
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> effect;
    private int duration;
    private final int amplifier;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }
    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this(effect, duration, amplifier);
    }

    public class_6880<class_1291> method_5579() { return effect; }
    public int method_5578() { return amplifier; }
    /** The entity took damage; none of the stand-in's effects reacts to that. */
    public void method_58621(class_3218 level, class_1309 entity, class_1282 source, float amount) { }

    /** One tick less; false once the effect has run out. */
    boolean tickDown() { return --duration > 0; }
}
