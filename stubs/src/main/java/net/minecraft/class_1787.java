// Stand-in for Minecraft's FishingRodItem: using it casts a bobber, and using it again while the
// bobber is out reels it in.
package net.minecraft;

import java.util.Map;

public class class_1787 extends class_1792 {
    public class_1787(Map<class_9331<?>, Object> components) { super(1, components); }

    @Override public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        if (player.field_7513 != null) player.field_7513.method_31472();
        else if (level instanceof class_3218 server) server.method_8649(new class_1536(player, server));
        return class_1269.field_5812;
    }
}
