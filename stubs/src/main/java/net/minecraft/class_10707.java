// Stand-in for Minecraft's BlocksAttacks (the BLOCKS_ATTACKS component of shields): how long the item
// must be raised before it blocks, and how long an axe hit disables it.
package net.minecraft;

public record class_10707(float blockDelaySeconds, float disableCooldownScale) {
    /** Ticks the item must have been in use before it blocks. */
    public int method_67197() { return Math.round(blockDelaySeconds * 20); }

    /** A hit was blocked; the game plays the block sound here, and the stand-in has no sound. */
    public void method_67199(class_3218 level, class_1309 blocker) { }

    /** Disables blocking: the item cools down for the scaled seconds and the blocker lowers it. */
    public void method_67200(class_3218 level, class_1309 blocker, float seconds, class_1799 stack) {
        int ticks = Math.round(seconds * disableCooldownScale * 20);
        if (ticks <= 0) return;
        if (blocker instanceof class_1657 player) player.method_7357().set(stack, ticks);
        blocker.method_6075();
    }
}
