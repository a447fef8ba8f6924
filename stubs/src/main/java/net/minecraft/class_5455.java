// Stand-in for Minecraft's RegistryAccess: the server's registries by key; here the items.
package net.minecraft;

import java.util.Map;

public final class class_5455 {
    private final Map<class_5321<?>, class_2378<?>> registries = Map.of(class_7924.field_41197, class_7923.field_41178);

    /** The registry under a key; a key with none is an error. */
    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        class_2378<?> registry = registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (class_2378<E>) registry;
    }
}
