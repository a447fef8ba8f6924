// Stand-in for Minecraft's Zombie: a hostile mob that takes the nearest survival player within 35
// blocks as its target, walks at it and hits it for 3 once a second when in reach.
package net.minecraft;

public class class_1642 extends class_1308 implements class_1569 {
    private static final double FOLLOW = 35, REACH = 1.5;
    private int cooldown;

    public class_1642(class_1299<? extends class_1642> type, class_1937 level) { super(type, level); }

    @Override public void method_5773() {
        if (method_73183() instanceof class_3218 level) hunt(level);
        super.method_5773();
    }

    private void hunt(class_3218 level) {
        class_1309 t = method_5968();
        if (t == null || !t.method_5805() || t.method_73183() != level || method_5858(t) > FOLLOW * FOLLOW) {
            t = null;
            for (class_3222 p : level.method_18456())
                if (p.method_5805() && !p.method_7325() && !p.method_68878() && method_5858(p) <= FOLLOW * FOLLOW
                        && (t == null || method_5858(p) < method_5858(t))) t = p;
            method_5980(t);
        }
        field_6250 = 0;
        if (cooldown > 0) cooldown--;
        if (t == null) return;
        method_36456((float) Math.toDegrees(Math.atan2(-(t.method_23317() - method_23317()), t.method_23321() - method_23321())));
        if (method_5858(t) > REACH * REACH) field_6250 = 1;
        else if (cooldown == 0 && t.method_64397(level, new class_1282("mob", this, this), 3)) {
            method_6114(t);
            cooldown = 20;
        }
    }
}
