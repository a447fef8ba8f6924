// Stand-in for Minecraft's DamageTypeTags: the tags the mod tests, and which damage types are in them.
package net.minecraft;

import java.util.Map;
import java.util.Set;

public final class class_8103 {
    private static final class_5321<class_2378<class_8110>> REGISTRY = class_5321.method_29180(class_2960.method_60656("damage_type"));

    public static final class_6862<class_8110> field_42242 = tag("bypasses_invulnerability");
    public static final class_6862<class_8110> field_42252 = tag("is_freezing");
    public static final class_6862<class_8110> field_42240 = tag("damages_helmet");
    public static final class_6862<class_8110> field_42969 = tag("bypasses_cooldown");
    public static final class_6862<class_8110> field_42255 = tag("no_impact");
    public static final class_6862<class_8110> field_45065 = tag("no_knockback");
    public static final class_6862<class_8110> field_42250 = tag("is_fall");

    private static final Map<class_6862<class_8110>, Set<String>> MEMBERS = Map.of(
            field_42242, Set.of("out_of_world", "generic_kill"),
            field_42252, Set.of("freeze"),
            field_42240, Set.of("falling_anvil", "falling_block", "falling_stalactite"),
            field_42969, Set.of(),
            field_42250, Set.of("fall"),
            field_42255, Set.of("drown"),
            field_45065, Set.of("explosion", "player_explosion", "in_fire", "on_fire", "lava", "lightning_bolt",
                    "in_wall", "cramming", "drown", "starve", "cactus", "fall", "ender_pearl", "fly_into_wall",
                    "out_of_world", "generic", "magic", "wither", "freeze", "outside_border", "generic_kill"));

    private class_8103() {}

    private static class_6862<class_8110> tag(String path) { return class_6862.method_40092(REGISTRY, class_2960.method_60656(path)); }

    static boolean contains(class_6862<class_8110> tag, class_8110 type) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(type.comp_1242());
    }
}
