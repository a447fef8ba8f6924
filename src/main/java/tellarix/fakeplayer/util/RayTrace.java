/*
 * Traces from a player's eyes along its look: the nearest block or entity within reach, as the
 * player's clicks would meet them.
 */
package tellarix.fakeplayer.util;

import net.minecraft.class_1297;
import net.minecraft.class_1675;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

public final class RayTrace {
    private RayTrace() {}

    /** The nearer of the block and the entity hit within reach; a MISS result when neither. */
    public static class_239 rayTrace(class_3222 player, float partialTicks, double reach, boolean fluids) {
        class_243 eye = player.method_33571();
        class_243 end = eye.method_1019(look(player).method_1021(reach));
        class_3965 block = player.method_73183().method_17742(new class_3959(eye, end, class_3959.class_3960.field_17559,
                fluids ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, player));
        double maxSq = block.method_17783() == class_239.class_240.field_1333
                ? reach * reach : eye.method_1025(block.method_17784());
        class_3966 entity = rayTraceEntities(player, partialTicks, reach, maxSq);
        return entity != null ? entity : block;
    }

    /** The nearest living, hittable entity on the look line closer than maxSqDist, or null. */
    public static class_3966 rayTraceEntities(class_3222 player, float partialTicks, double reach, double maxSqDist) {
        class_243 eye = player.method_33571();
        class_243 ray = look(player).method_1021(reach);
        class_238 box = player.method_5829().method_18804(ray).method_1014(1.0);
        return class_1675.method_18075(player, eye, eye.method_1019(ray), box,
                e -> e != player && e.method_5805(), maxSqDist);
    }

    private static class_243 look(class_1297 e) {
        return class_243.method_1030(e.method_36455(), e.method_36454());
    }
}
