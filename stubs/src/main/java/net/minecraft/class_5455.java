// Stand-in for Minecraft's RegistryAccess: the server's data-driven registries by key; here the
// enchantments, one per key that Enchantments names.
package net.minecraft;

import java.util.Map;

public final class class_5455 {
    private final Map<class_5321<?>, class_2378<?>> registries;

    public class_5455() {
        class_2370<class_1887> enchantments = new class_2370<>();
        enchantments.register(class_1893.field_9109.method_29177(), new class_1887());
        registries = Map.of(class_7924.field_41265, enchantments);
    }

    /** The registry under a key; a key with none is an error. */
    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        class_2378<?> registry = registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (class_2378<E>) registry;
    }
}
