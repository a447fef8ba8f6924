/*
 * Replaces a player's game profile, a final field of class_1657.
 */
package tellarix.fakeplayer.mixin;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1657.class)
public interface PlayerAccessor {
    @Mutable
    @Accessor("field_7507")
    void setGameProfile(GameProfile profile);
}
