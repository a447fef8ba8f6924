/*
 * Runs after a block is placed from an item stack and, when the stack carries a true
 * "TellaRixLootChest" flag in its class_9334.field_49628 component, fills the placed block entity
 * with a random FFA loadout from RandomGearGenerator using BotSettings.randomChestLootConfig. A
 * placing class_3222 that fails the method_68878 check is then given another loot chest item, and
 * its open menu is resynced.
 */
package tellarix.fakeplayer.mixin;

import java.util.Random;

import net.minecraft.class_1263;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.BotSettings;
import tellarix.bot.loadout.RandomGearGenerator;

/**
 * On-place hook that randomizes loot chests the instant they're placed: a chest item
 * tagged as a TellaRix loot chest is resolved into the placed block entity as a random FFA loadout.
 */
@Mixin(class_2248.class)
public abstract class BlockMixin {

    @Inject(method = "method_9567", at = @At("TAIL"))
    private void tellarix$fillRandomLootChest(class_1937 level, class_2338 pos, class_2680 placedState,
                                            class_1309 placer, class_1799 stack, CallbackInfo ci) {
        // Returns early when level.method_8608() is true. It also returns when the stack is empty,
        // because an empty stack has no flag to read.
        if (level.method_8608() || stack.method_7960()) return;
        class_9279 custom = stack.method_58694(class_9334.field_49628);
        // A missing component and a missing key both count as no flag, because the lookup defaults
        // to false.
        if (custom == null || !custom.method_57461().method_68566("TellaRixLootChest", false)) return;
        // Only a block entity that implements class_1263 can hold the loot; any other block at pos
        // is left untouched.
        if (!(level.method_8321(pos) instanceof class_1263 chest)) return;
        // Each placement gets a new Random, so two chests placed one after another are rolled
        // independently.
        RandomGearGenerator.populateFfaChest(chest, level.method_30349(),
                BotSettings.randomChestLootConfig, new Random());
        if (placer instanceof class_3222 sp && !sp.method_68878()) {
            // Hand the placer a fresh loot chest item and resync their menu.
            sp.method_31548().method_7394(RandomGearGenerator.makeLootChestItem());
            sp.field_7512.method_7623();
        }
    }
}
