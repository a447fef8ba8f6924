/*
 * The mod's global gameplay settings, read where they apply. The server-wide ones are read
 * directly; the per-bot ones are read through EffectiveSettings, where a bot's team may override
 * them. reset puts every value back to its default (the defaults are written there once).
 */
package tellarix;

import tellarix.bot.loadout.RandomGearGenerator;
import tellarix.settings.TechniqueConfig;

public final class BotSettings {
    private BotSettings() {}

    /** How a bot walks while it bridges toward a target. */
    public enum BridgeMode {
        /** Face away from the target and walk backwards. */
        BACKWARDS,
        /** Walk backwards crouching, placing at the very edge. */
        NINJA,
        /** Face the target and sprint forward, jumping every few blocks. */
        GOD,
        /** Walk sideways at an angle to the target, jumping every few blocks. */
        MOONWALK
    }

    /** Whether explosions break blocks, for players without a team. */
    public static boolean doBlockExplosion;
    /** Drops every chat broadcast while a bot joins. */
    public static boolean silentCommands;
    /** Shows join broadcasts of bots on the null team. */
    public static boolean nullJoinMessages;
    /** Bots sync their menus each tick, which drives inventory and advancement triggers. */
    public static boolean botAdvancements;
    /** The null team's name; null or blank means "null". */
    public static String nullPortalTeam;
    /** Gap in blocks between bots in a marching formation. */
    public static double spreadOut;

    /** Reach in blocks of the mace smash. */
    public static double attackRange;
    /** Chance in percent that a bot starts a technique when it could. */
    public static int techniqueChance;
    /** Bots travel underwater with a riptide trident. */
    public static boolean riptideUnderwater;
    /** How far above a bot its target must be before the bot towers up. */
    public static double buildUpMinHeight;
    public static BridgeMode bridgeMode;
    /** Team bots on foot shoot at mounts carrying enemy players. */
    public static boolean shootGhasts;
    /** The combat technique switches. */
    public static TechniqueConfig techniques;
    /** The gear tiers a placed loot chest rolls. */
    public static RandomGearGenerator.LootConfig randomChestLootConfig;

    static {
        reset();
    }

    /** Puts every global setting back to its default. */
    public static void reset() {
        doBlockExplosion = true;
        silentCommands = false;
        nullJoinMessages = false;
        botAdvancements = false;
        nullPortalTeam = "null";
        spreadOut = 2.0;
        attackRange = 3.0;
        techniqueChance = 100;
        riptideUnderwater = true;
        buildUpMinHeight = 4.0;
        bridgeMode = BridgeMode.BACKWARDS;
        shootGhasts = true;
        techniques = new TechniqueConfig();
        randomChestLootConfig = RandomGearGenerator.LootConfig.DEFAULT;
    }
}
