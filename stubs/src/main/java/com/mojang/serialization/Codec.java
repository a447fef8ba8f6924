// Stand-in for DataFixerUpper's Codec: only the type is named (component types hand one out); the
// stand-in never serializes through it.
package com.mojang.serialization;

public interface Codec<A> {
}
