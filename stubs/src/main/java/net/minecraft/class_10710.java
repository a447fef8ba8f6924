// Stand-in for Minecraft's InstrumentComponent: the goat horn's instrument, known by its key.
package net.minecraft;

import java.util.Optional;

public record class_10710(Instrument comp_3598) {
    /** The instrument reference; the key is empty for an unregistered instrument. */
    public record Instrument(class_5321<?> key) {
        public Optional<class_5321<?>> method_67385() { return Optional.ofNullable(key); }
    }
}
