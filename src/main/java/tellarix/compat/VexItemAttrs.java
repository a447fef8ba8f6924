/*
 * Evaluates an attribute by copying only the matching modifier entries into a new modifier set and
 * letting that set do the computation.
 */
package tellarix.compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1320;
import net.minecraft.class_6880;
import net.minecraft.class_9285;

/** Computes an attribute value using only the item modifiers that affect that attribute. */
public final class VexItemAttrs {
	private VexItemAttrs() {
	}

	public static double compute(final class_9285 modifiers, final class_6880<class_1320> attribute, final double base, final class_1304 slot) {
		if (modifiers == null) {
			return base;
		}
		final List<class_9285.class_9287> entries = new ArrayList<>();
		for (final class_9285.class_9287 entry : modifiers.comp_2393()) {
			if (entry.comp_2395().method_55838(attribute)) {
				entries.add(entry);
			}
		}
		// No matching entry returns the base without building an empty set.
		if (entries.isEmpty()) {
			return base;
		}
		// Slot filtering and operation handling happen in method_57481.
		return new class_9285(entries).method_57481(base, slot);
	}
}
