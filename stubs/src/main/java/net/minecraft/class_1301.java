// Stand-in for Minecraft's EntitySelector: the tests entity searches filter with.
package net.minecraft;

import java.util.function.Predicate;

public final class class_1301 {
    private class_1301() {}

    /** Entities the given one can push: pushable ones, not watching, that neither rides the other. */
    public static Predicate<class_1297> method_5911(class_1297 self) {
        return e -> e.method_5810() && !e.method_7325() && e.method_5854() != self && self.method_5854() != e;
    }
}
