// Stand-in for Fabric API's Event: listeners in registration order, and an invoker that calls them.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final Function<List<T>, T> combine;
    public final T invoker;

    private Event(Function<List<T>, T> combine) {
        this.combine = combine;
        this.invoker = combine.apply(listeners);
    }

    /** combine builds the invoker over the live listener list. */
    public static <T> Event<T> create(Function<List<T>, T> combine) { return new Event<>(combine); }

    public void register(T listener) { listeners.add(listener); }
    public T invoker() { return invoker; }
}
