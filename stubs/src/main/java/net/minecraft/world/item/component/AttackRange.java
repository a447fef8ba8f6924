// Stand-in for Minecraft's AttackRange component (named by its Mojang name; only the type is used, and no
// stack carries it on 1.21.10).
package net.minecraft.world.item.component;

public final class AttackRange {
    private AttackRange() {}
}
