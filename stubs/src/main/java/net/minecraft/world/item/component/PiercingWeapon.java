// Stand-in for Minecraft's PiercingWeapon component (named by its Mojang name; only the type is used, and no
// stack carries it on 1.21.10).
package net.minecraft.world.item.component;

public final class PiercingWeapon {
    private PiercingWeapon() {}

    /** The spear's thrust; no stack has this component here, so it is never reached. */
    public boolean attack(net.minecraft.class_1309 user, net.minecraft.class_1304 slot) {
        throw new UnsupportedOperationException("1.21.10 has no piercing weapons");
    }
}
