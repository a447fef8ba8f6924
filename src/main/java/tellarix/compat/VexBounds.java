/*
 * Tests a block position against the level's inclusive height limits, then checks its chunk
 * coordinates against the symmetric limit field_54975.
 */
package tellarix.compat;

/** Checks whether a position lies within the level's height range and the valid chunk range. */
public final class VexBounds {
	private VexBounds() {
	}

	public static boolean inBounds(final net.minecraft.class_1937 level, final net.minecraft.class_2338 pos) {
		final int y = pos.method_10264();
		if (y < level.method_31607() || y > level.method_31600()) {
			return false;
		}
		// The arithmetic shift floors, so block X -1 is in chunk -1 and 31 is in chunk 1.
		return chunkValid(pos.method_10263() >> 4, pos.method_10260() >> 4);
	}

	public static boolean chunkValid(final int chunkX, final int chunkZ) {
		// Both limits are inclusive on each axis.
		return chunkX >= -net.minecraft.class_1923.field_54975 && chunkX <= net.minecraft.class_1923.field_54975
				&& chunkZ >= -net.minecraft.class_1923.field_54975 && chunkZ <= net.minecraft.class_1923.field_54975;
	}
}
