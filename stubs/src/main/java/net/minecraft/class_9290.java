// Stand-in for Minecraft's ItemLore (the LORE component): the lines shown under a stack's name.
package net.minecraft;

import java.util.List;

public record class_9290(List<class_2561> comp_2400) {
}
