/*
 * Holds component-type objects, an item tag and a stab action for weapon features this target does
 * not provide. The component types can be referenced, but asking for their codec or network codec
 * throws UnsupportedOperationException, so any attempt to encode or decode one fails at that call;
 * the stab action is null and must be null-checked by callers.
 */
package tellarix.compat;

import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.component.PiercingWeapon;

/** Stand-ins for the spear and attack components, which do not exist on this version. */
public final class VexSpear {
	private VexSpear() {
	}

	/**
	 * Both codec methods throw, so this type must never reach serialization.
	 */
	public static final net.minecraft.class_9331<KineticWeapon> KINETIC_WEAPON = new net.minecraft.class_9331<KineticWeapon>() {
		@Override
		public com.mojang.serialization.Codec<KineticWeapon> method_57875() {
			throw new UnsupportedOperationException("1.21.10 has no kinetic-weapon component");
		}

		@Override
		public net.minecraft.class_9139<? super net.minecraft.class_9129, KineticWeapon> method_57878() {
			throw new UnsupportedOperationException("1.21.10 has no kinetic-weapon component");
		}
	};
	/**
	 * Same throwing behaviour as KINETIC_WEAPON.
	 */
	public static final net.minecraft.class_9331<PiercingWeapon> PIERCING_WEAPON = new net.minecraft.class_9331<PiercingWeapon>() {
		@Override
		public com.mojang.serialization.Codec<PiercingWeapon> method_57875() {
			throw new UnsupportedOperationException("1.21.10 has no piercing-weapon component");
		}

		@Override
		public net.minecraft.class_9139<? super net.minecraft.class_9129, PiercingWeapon> method_57878() {
			throw new UnsupportedOperationException("1.21.10 has no piercing-weapon component");
		}
	};
	/**
	 * Same throwing behaviour as KINETIC_WEAPON.
	 */
	public static final net.minecraft.class_9331<AttackRange> ATTACK_RANGE = new net.minecraft.class_9331<AttackRange>() {
		@Override
		public com.mojang.serialization.Codec<AttackRange> method_57875() {
			throw new UnsupportedOperationException("1.21.10 has no attack-range component");
		}

		@Override
		public net.minecraft.class_9139<? super net.minecraft.class_9129, AttackRange> method_57878() {
			throw new UnsupportedOperationException("1.21.10 has no attack-range component");
		}
	};
	/** Mod-namespaced item tag standing in for the spear tag. */
	public static final net.minecraft.class_6862<net.minecraft.class_1792> SPEARS =
			net.minecraft.class_6862.method_40092(net.minecraft.class_7924.field_41197,
					net.minecraft.class_2960.method_60655("tellarix", "spears_1_21_10_none"));

	/** No attack-range component on this version. */
	public static AttackRange defaultAttackRange(final net.minecraft.class_1309 attacker) {
		// Always null, matching McCompat.defaultAttackRange.
		return null;
	}

	/** No stab action on this version. */
	public static final net.minecraft.class_2846.class_2847 STAB = null;
}
