// Stand-in for Minecraft's KineticWeapon component (named by its Mojang name; only the type is used, and no
// stack carries it on 1.21.10).
package net.minecraft.world.item.component;

public final class KineticWeapon {
    private KineticWeapon() {}

    // Spear members the mod calls on a component no stack has here, so none of them is ever reached.
    public boolean damageEntities(net.minecraft.class_1799 stack, int remainingUseTicks, net.minecraft.class_1309 user, net.minecraft.class_1304 slot) {
        throw new UnsupportedOperationException("1.21.10 has no kinetic weapons");
    }
    public int contactCooldownTicks() { throw new UnsupportedOperationException("1.21.10 has no kinetic weapons"); }
    public int delayTicks() { throw new UnsupportedOperationException("1.21.10 has no kinetic weapons"); }
}
