/*
 * Duplicates McCompat.waterEvaporates: only the dimension key decides, and the position is
 * ignored.
 */
package tellarix.compat;

/** Water evaporation check. */
public final class VexWater {
	private VexWater() {
	}

	/** Whether water placed at the position evaporates (true in the Nether). */
	public static boolean evaporates(final net.minecraft.class_1937 level, final net.minecraft.class_2338 pos) {
		return level.method_27983() == net.minecraft.class_1937.field_25180;
	}
}
