/*
 * One bot's settings as they apply now: the global BotSettings values, with the overrides of the
 * bot's team where it has any. The team is looked up when the object is made and each value is read
 * when asked, so callers make a fresh one (of or the constructor, which are the same) whenever they
 * want current values.
 */
package tellarix;

import java.util.concurrent.ThreadLocalRandom;

import tellarix.settings.SettingsCli;
import tellarix.settings.TechniqueConfig;
import tellarix.team.TeamManager;

public final class EffectiveSettings {
    /** The bot's team, or null. */
    private final TeamManager.BotTeam team;

    public EffectiveSettings(String botName) {
        this.team = TeamManager.getTeamForBot(botName);
    }

    public static EffectiveSettings of(String botName) {
        return new EffectiveSettings(botName);
    }

    /** The team's override for the setting key when it has one, else the global value. */
    @SuppressWarnings("unchecked")
    private <T> T pick(String key, T global) {
        Object o = team == null ? null : team.overrides.get(key);
        return o != null ? (T) o : global;
    }

    /** Reach in blocks of the mace smash. */
    public double attackRange() {
        return pick("attack-range", BotSettings.attackRange);
    }

    /** The technique switches; the global config itself when the team overrides none. */
    public TechniqueConfig techniques() {
        if (team == null || team.overrides.isEmpty()) return BotSettings.techniques;
        return SettingsCli.withOverrides(BotSettings.techniques, team.overrides);
    }

    /** A roll against the technique chance: true means go ahead. */
    public boolean roll() {
        return chance(pick("technique-chance", BotSettings.techniqueChance));
    }

    /** A roll against the stun slam chance alone: true means start a stun slam now. */
    public boolean rollStunSlamChanceOnly() {
        return chance(techniques().stunSlamChance);
    }

    public boolean riptideUnderwater() {
        return pick("riptide-underwater", BotSettings.riptideUnderwater);
    }

    /** How far above the bot its target must be before it towers up. */
    public double buildUpMinHeight() {
        return pick("build-up-min-height", BotSettings.buildUpMinHeight);
    }

    public BotSettings.BridgeMode bridgeMode() {
        return pick("bridge-mode", BotSettings.bridgeMode);
    }

    /** Whether the bot shoots at mounts carrying enemy players. */
    public boolean shootGhasts() {
        return pick("shoot-ghasts", BotSettings.shootGhasts);
    }

    /** True with the given chance in percent: 100 always, 0 never. */
    private static boolean chance(int percent) {
        return ThreadLocalRandom.current().nextInt(100) < percent;
    }
}
