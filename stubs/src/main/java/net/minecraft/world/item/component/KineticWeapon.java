// Stand-in for Minecraft's KineticWeapon component (named by its Mojang name; only the type is used, and no
// stack carries it on 1.21.10).
package net.minecraft.world.item.component;

public final class KineticWeapon {
    private KineticWeapon() {}
}
