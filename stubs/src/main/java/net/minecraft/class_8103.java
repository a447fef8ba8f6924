// Stand-in for Minecraft's DamageTypeTags: the tags the mod tests, and which damage types are in them.
package net.minecraft;

public final class class_8103 {
    private static final class_5321<class_2378<class_8110>> REGISTRY = class_5321.method_29180(class_2960.method_60656("damage_type"));

    /**
     * Members are fixed here, so a data pack that changes these tags has no effect, unlike the
     * game, which loads them from data.
     */
    public static final class_6862<class_8110> field_42242 = tag("bypasses_invulnerability").with("out_of_world", "generic_kill");
    public static final class_6862<class_8110> field_42252 = tag("is_freezing").with("freeze");
    public static final class_6862<class_8110> field_42240 = tag("damages_helmet").with("falling_anvil", "falling_block", "falling_stalactite");
    public static final class_6862<class_8110> field_42969 = tag("bypasses_cooldown");
    public static final class_6862<class_8110> field_42255 = tag("no_impact").with("drown");
    public static final class_6862<class_8110> field_45065 = tag("no_knockback").with("explosion", "player_explosion", "in_fire", "on_fire",
            "lava", "lightning_bolt", "in_wall", "cramming", "drown", "starve", "cactus", "fall", "ender_pearl", "fly_into_wall",
            "out_of_world", "generic", "magic", "wither", "freeze", "outside_border", "generic_kill");
    public static final class_6862<class_8110> field_42250 = tag("is_fall").with("fall");

    private class_8103() {}

    private static class_6862<class_8110> tag(String path) { return class_6862.method_40092(REGISTRY, class_2960.method_60656(path)); }
}
