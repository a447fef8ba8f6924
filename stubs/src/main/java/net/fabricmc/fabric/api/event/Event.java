// Stand-in for Fabric API's Event: listeners in registration order, and an invoker that calls them.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.minecraft.class_1269;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    private Event(Function<List<T>, T> combine) { this.invoker = combine.apply(listeners); }

    /** combine builds the invoker over the live listener list. */
    public static <T> Event<T> create(Function<List<T>, T> combine) { return new Event<>(combine); }

    public void register(T listener) { listeners.add(listener); }
    public T invoker() { return invoker; }

    /** The player callbacks' rule: the first listener's result other than PASS wins; PASS when none. */
    public static <T> class_1269 firstNotPass(List<T> listeners, Function<T, class_1269> call) {
        for (T listener : listeners) {
            class_1269 r = call.apply(listener);
            if (r != class_1269.field_5811) return r;
        }
        return class_1269.field_5811;
    }
}
