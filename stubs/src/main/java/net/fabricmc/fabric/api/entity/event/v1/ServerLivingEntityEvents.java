// Stand-in for Fabric API's ServerLivingEntityEvents: ALLOW_DAMAGE, asked before a living entity takes
// damage on the server; any listener answering false cancels the damage.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

public final class ServerLivingEntityEvents {
    public static final Event<AllowDamage> ALLOW_DAMAGE = Event.create(l -> (entity, source, amount) -> {
        for (AllowDamage c : l) if (!c.allowDamage(entity, source, amount)) return false;
        return true;
    });

    private ServerLivingEntityEvents() {}

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(class_1309 entity, class_1282 source, float amount);
    }
}
