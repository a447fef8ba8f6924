// Stand-in for Minecraft's DataComponentType: a key for one kind of data on a stack. The stand-in
// keeps components in memory only, so the registered types have no codecs (both methods give null).
package net.minecraft;

import com.mojang.serialization.Codec;

public interface class_9331<T> {
    Codec<T> method_57875();
    class_9139<? super class_9129, T> method_57878();

    /** A registered component type: named by its id, with no codecs. */
    record Simple<T>(class_2960 id) implements class_9331<T> {
        @Override public Codec<T> method_57875() { return null; }
        @Override public class_9139<? super class_9129, T> method_57878() { return null; }
        @Override public String toString() { return id.toString(); }
    }
}
