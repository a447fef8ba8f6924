// Stand-in for Minecraft's Registry: values by id and ids by value.
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> {
    /** The id a value is registered under (null when it is not registered). */
    class_2960 method_10221(T value);
    /** The value registered under an id, if any. */
    Optional<T> method_17966(class_2960 id);
    /** The holder of the value registered under a key; a key with none is an error. */
    class_6880.class_6883<T> method_46747(class_5321<T> key);
    /** The holder of the value registered under a key, if any. */
    Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key);
}
