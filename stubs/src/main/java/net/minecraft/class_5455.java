// Stand-in for Minecraft's RegistryAccess: the server's registries by key. The stand-in has the items
// and the enchantments (the vanilla ones, known by id only).
package net.minecraft;

public class class_5455 {
    static final class_2370<class_1887> ENCHANTMENTS = new class_2370<>();

    static {
        for (String path : ("aqua_affinity bane_of_arthropods binding_curse blast_protection breach channeling density "
                + "depth_strider efficiency feather_falling fire_aspect fire_protection flame fortune frost_walker impaling "
                + "infinity knockback looting loyalty luck_of_the_sea lure mending multishot piercing power "
                + "projectile_protection protection punch quick_charge respiration riptide sharpness silk_touch smite "
                + "soul_speed sweeping_edge swift_sneak thorns unbreaking vanishing_curse wind_burst").split(" "))
            ENCHANTMENTS.register(class_2960.method_60656(path), new class_1887());
    }

    /** The registry under a key; one the stand-in does not have throws. */
    @SuppressWarnings("unchecked")
    public <T> class_2378<T> method_30530(class_5321<? extends class_2378<? extends T>> key) {
        if ((Object) key == class_7924.field_41265) return (class_2378<T>) ENCHANTMENTS;
        if ((Object) key == class_7924.field_41197) return (class_2378<T>) class_7923.field_41178;
        throw new IllegalStateException("Missing registry " + key);
    }
}
