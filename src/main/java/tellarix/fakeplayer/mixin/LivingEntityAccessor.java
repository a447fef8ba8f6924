/*
 * Reaches into class_1309: equipment-change detection, the totem check, the secondary hurt sound,
 * the last damage and its time, and the sprint speed modifier.
 */
package tellarix.fakeplayer.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1322;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1309.class)
public interface LivingEntityAccessor {
    @Invoker("method_30128")
    void invokeDetectEquipmentUpdates();

    @Invoker("method_6095")
    boolean invokeCheckTotemDeathProtection(class_1282 source);

    @Invoker("method_66283")
    void invokePlaySecondaryHurtSound(class_1282 source);

    @Accessor("field_6276")
    void setLastDamageSource(class_1282 source);

    @Accessor("field_6226")
    void setLastDamageStamp(long stamp);

    @Accessor("field_6231")
    static class_1322 tellarix$sprintModifier() {
        throw new AssertionError();
    }
}
