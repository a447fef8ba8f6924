// Stand-in for Minecraft's Holder: a registered value with its key.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    T comp_349();
    Optional<class_5321<T>> method_40230();
    /** Whether both hold the same registered value. */
    default boolean method_55838(class_6880<T> other) { return other != null && other.comp_349() == comp_349(); }

    /** A holder of a value registered under a key. */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) { this.key = key; this.value = value; }

        @Override public T comp_349() { return value; }
        @Override public Optional<class_5321<T>> method_40230() { return Optional.of(key); }
        @Override public String toString() { return "Reference{" + key + "}"; }
    }
}
