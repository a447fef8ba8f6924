// Stand-in for Minecraft's BowItem: drawn while used; let go, it shoots an arrow from the user's ammo
// (none is needed in creative) at up to 3 blocks a tick, full power after 20 ticks of drawing.
package net.minecraft;

import java.util.Map;

public class class_1753 extends class_1792 {
    public class_1753() { super(1, Map.of()); }

    @Override public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        if (!player.method_31549().field_7477 && ammo(player).method_7960()) return class_1269.field_5814;
        player.method_6019(hand);
        return class_1269.field_21466;
    }

    @Override public int method_7881(class_1799 stack, class_1309 user) { return 72000; }

    @Override public boolean method_7840(class_1799 stack, class_1937 level, class_1309 user, int ticksLeft) {
        float f = (72000 - ticksLeft) / 20f;
        float power = Math.min(1, (f * f + f * 2) / 3);
        if (power < 0.1f || !(level instanceof class_3218 server)) return false;
        if (!take(user)) return false;
        shoot(server, user, power * 3);
        return true;
    }

    /** The arrows the user would shoot: the offhand's, else the first in the inventory; empty for none. */
    static class_1799 ammo(class_1309 user) {
        if (user.method_6079().method_31573(class_3489.field_18317)) return user.method_6079();
        if (user instanceof class_1657 p) {
            for (int i = 0; i < 36; i++) {
                class_1799 st = p.method_31548().method_5438(i);
                if (st.method_31573(class_3489.field_18317)) return st;
            }
        }
        return class_1799.field_8037;
    }

    /** Uses up an arrow (a creative player needs none); false when there is none. */
    static boolean take(class_1309 user) {
        if (user instanceof class_1657 p && p.method_31549().field_7477) return true;
        class_1799 arrows = ammo(user);
        if (arrows.method_7960()) return false;
        arrows.method_7934(1);
        return true;
    }

    /** An arrow leaves the user's eyes along its look at the speed, carrying the user's own movement. */
    static void shoot(class_3218 level, class_1309 user, double speed) {
        class_1667 arrow = new class_1667(level, user);
        class_243 kick = user.method_60478();
        arrow.method_18799(class_243.method_1030(user.method_36455(), user.method_36454()).method_1021(speed)
                .method_1031(kick.field_1352, user.method_24828() ? 0 : kick.field_1351, kick.field_1350));
        level.method_8649(arrow);
    }
}
