/*
 * The bots' combat technique switches, read directly as fields by the controllers. One instance
 * holds the global values (BotSettings.techniques); a team with technique overrides gets a copy
 * with its overrides applied (EffectiveSettings.techniques).
 */
package tellarix.settings;

public final class TechniqueConfig implements Cloneable {

    /** Where the airborne mace aims. */
    public enum HitPreference {
        /** Down at the target's feet. */
        VERTICAL,
        /** At the target's eyes minus 0.4 once the attack is charged. */
        HORIZONTAL
    }

    /** The cadence of the axe-then-mace stun slam. */
    public enum StunSlamVariant {
        /** Axe hit, mace selected two ticks later, mace hit one tick after that. */
        STANDARD,
        /** Axe hit and mace selected in the same tick, mace hit on the next tick. */
        OPTIMAL,
        /** Axe hit and mace hit in the same tick. */
        LEGACY_1TICK
    }

    /** Wind charge launch followed by a mace smash. */
    public boolean windchargeMace = true;
    /** The wind charge must be fully off cooldown before a launch. */
    public boolean wcFullCooldownDiscipline = false;
    /** Crouch while firing the wind charge. */
    public boolean wcCrouchBoost = false;
    public HitPreference wcHitPreference = HitPreference.VERTICAL;
    /** Whether the smash may open with an axe hit (stun slam). */
    public boolean stunSlam = true;
    public StunSlamVariant stunSlamVariant = StunSlamVariant.STANDARD;
    /** Chance in percent that a stun slam starts when it could. */
    public int stunSlamChance = 100;
    /** Sprint dash with a Lunge spear at distant targets. */
    public boolean spearDash = true;
    /** Hold the spear at range and land the hit with the sword. */
    public boolean spearReachSwap = true;
    /** Spear jab then mace or sword on low targets. Opt-in. */
    public boolean detapSpearMace = false;
    /** Breach mace hit on low targets in the same tick. Opt-in. */
    public boolean detapBreach = false;
    /** Stale swap from the sword to a Breach mace on armoured targets. */
    public boolean breachSwap = true;
    /** Stale swap from the sword to a Wind Burst mace while falling. */
    public boolean swordWbSwap = true;
    /** Stale swap to the mace while falling or against light armour. */
    public boolean maceSwap = true;

    /** A separate instance with the same values. */
    public TechniqueConfig copy() {
        try {
            return (TechniqueConfig) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
