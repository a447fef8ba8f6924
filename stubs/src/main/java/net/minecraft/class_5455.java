// Stand-in for Minecraft's RegistryAccess: the registries a game knows, by their keys.
package net.minecraft;

import java.util.Map;

public interface class_5455 {
    /** The game's built-in registries. */
    class_5455 BUILT_IN = new class_5455() {
        private final Map<class_5321<?>, class_2378<?>> registries = Map.of(class_7924.field_41197, class_7923.field_41178);

        @SuppressWarnings("unchecked")
        @Override public <T> class_2378<T> method_30530(class_5321<? extends class_2378<? extends T>> key) {
            class_2378<?> registry = registries.get(key);
            if (registry == null) throw new IllegalStateException("Missing registry: " + key);
            return (class_2378<T>) registry;
        }
    };

    /** The registry under the key; fails when there is none. */
    <T> class_2378<T> method_30530(class_5321<? extends class_2378<? extends T>> key);
}
