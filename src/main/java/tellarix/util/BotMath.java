/*
 * Look angles in the game's convention: yaw 0 faces +z and -90 faces +x, pitch is positive downward.
 * Both return {yaw, pitch}.
 */
package tellarix.util;

public final class BotMath {
    private BotMath() {}

    /** Below this horizontal distance a target counts as straight above or below. */
    private static final double OVERHEAD = 0.05;

    public static float[] getAngles(double fromX, double fromY, double fromZ, double toX, double toY, double toZ) {
        return overheadSafeAngles(Float.NaN, toX - fromX, toY - fromY, toZ - fromZ);
    }

    /**
     * Angles along (dx, dy, dz). With the target straight above or below, the yaw of a stable
     * heading is undefined, so the current yaw is kept (when given) instead of snapping around.
     */
    public static float[] overheadSafeAngles(float currentYaw, double dx, double dy, double dz) {
        double horiz = Math.sqrt(dx * dx + dz * dz);
        float yaw = horiz < OVERHEAD && !Float.isNaN(currentYaw) ? currentYaw : (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horiz));
        return new float[] {yaw, pitch};
    }
}
