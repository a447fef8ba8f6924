// Stand-in for Minecraft's DistanceManager: which section each player is counted in.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3204 {
    private final Map<class_3222, class_4076> players = new HashMap<>();

    public void method_14048(class_4076 section, class_3222 player) { players.put(player, section); }
    public void method_14051(class_4076 section, class_3222 player) { players.remove(player, section); }
}
