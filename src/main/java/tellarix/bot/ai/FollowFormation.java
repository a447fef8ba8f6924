/*
 * Formation slots: where member index of count stands around an anchor, for followers, marches and
 * mounted trips. The shape is turned to face a yaw (0 faces +z, -90 faces +x) and neighbours stand
 * spacing blocks apart. Slots depend only on their arguments, so callers recompute them each tick.
 */
package tellarix.bot.ai;

import java.util.Locale;

import net.minecraft.class_243;

public final class FollowFormation {
    private FollowFormation() {}

    public enum Type {
        /** No shape: every slot is the anchor itself. */
        NONE,
        /** Rows of perRow side by side, the first row on the anchor and the rest behind it. */
        GRID,
        /** A ring around the anchor, at least spacing out and spacing between neighbours. */
        CIRCLE;

        /** The type named by a word, ignoring case, or null. */
        public static Type parse(String word) {
            for (Type t : values()) if (t.name().equalsIgnoreCase(word)) return t;
            return null;
        }

        public String word() { return name().toLowerCase(Locale.ROOT); }
    }

    /** Slot index (0-based) of count around the anchor; its y is the anchor's. */
    public static class_243 slotWorldSpaced(Type shape, int index, int count, int perRow, class_243 anchor, float yaw, double spacing) {
        double rad = Math.toRadians(yaw);
        // Facing yaw looks along (-sin, cos); its left is (cos, sin).
        double fx = -Math.sin(rad), fz = Math.cos(rad), lx = Math.cos(rad), lz = Math.sin(rad);
        double side, back;
        switch (shape) {
            case GRID -> {
                int row = index / Math.max(1, perRow);
                int inRow = Math.min(perRow, count - row * perRow);
                // Centred in its row: with 3 in a row the offsets are +1, 0 and -1 spacings.
                side = ((inRow - 1) / 2.0 - index % perRow) * spacing;
                back = row * spacing;
            }
            case CIRCLE -> {
                int n = Math.max(1, count);
                // The radius that puts neighbours spacing apart along the chord, never under spacing.
                double r = n < 2 ? spacing : Math.max(spacing, spacing / (2 * Math.sin(Math.PI / n)));
                double a = 2 * Math.PI * index / n;
                side = Math.sin(a) * r;
                back = -Math.cos(a) * r;
            }
            default -> {
                side = 0;
                back = 0;
            }
        }
        return new class_243(anchor.field_1352 + lx * side - fx * back, anchor.field_1351, anchor.field_1350 + lz * side - fz * back);
    }
}
