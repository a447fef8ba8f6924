// Stand-in for Minecraft's ItemContainerContents (the CONTAINER component): the stacks a shulker box holds.
package net.minecraft;

import java.util.List;

public record class_9288(List<class_1799> stacks) {
    /** The stacks that are not empty, in slot order. */
    public Iterable<class_1799> method_59715() { return stacks.stream().filter(s -> !s.method_7960()).toList(); }
}
