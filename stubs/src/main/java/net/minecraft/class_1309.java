// Stand-in for Minecraft's LivingEntity: health and the stacks in its hands and armour slots; absorption,
// armour, effects, taking damage (blocking, hurt timers, totems, death) and using an item over ticks.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    private float health = 20;
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    /** What was worn and held when the entity last looked (each tick): attributes follow these. */
    private final Map<class_1304, class_1799> applied = new EnumMap<>(class_1304.class);
    private float absorption;
    /** Hurt animation ticks left, and its length. */
    public int field_6254, field_6235;
    /** The damage of the last hit, which a hit inside the invulnerability window has to exceed. */
    protected float field_6253;
    /** Ticks since the entity was last hurt (the game's idle counter). */
    protected int field_6278;
    private class_1309 lastAttacker;
    /** The age at the last hit taken from a living attacker; the entity this one last hit, and the age then. */
    private int lastAttackedAt, lastHurtAt;
    private class_1309 lastHurt;
    private boolean dead;
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    /** The entity's own modifiers of its attributes. */
    private final Map<class_6880<class_1320>, class_1324> attributes = new LinkedHashMap<>();
    /** The stack being used, the ticks its use has left, and the hand it is in. */
    protected class_1799 field_6277 = class_1799.field_8037;
    protected int field_6222;
    private class_1268 usingHand = class_1268.field_5808;
    /** Movement input: forward (field_6250) and sideways (field_6212), each -1..1. */
    public float field_6250, field_6212;
    /** The jump key is held; jumpDelay spaces out the jumps of a held key. */
    protected boolean field_6282;
    private int jumpDelay;
    /** Swinging an arm, and the ticks into the swing. */
    public boolean field_6252;
    public int field_6279;
    public class_1268 field_6266 = class_1268.field_5808;
    /** The head's yaw. */
    public float field_6241;
    /** Ticks left of a riptide spin. */
    private int riptideTicks;

    protected class_1309(class_1299<?> type, class_1937 level) { super(type, level); }

    /** Whether the entity is a baby; the stand-in's are all grown. */
    public boolean method_6109() { return false; }
    public float method_6032() { return health; }
    public void method_6033(float health) { this.health = Math.max(0, Math.min(method_6063(), health)); }
    public float method_6063() { return 20; }
    public boolean method_29504() { return health <= 0; }
    @Override public boolean method_5805() { return super.method_5805() && health > 0; }

    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }
    public class_1799 method_5998(class_1268 hand) { return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171); }
    public class_1799 method_6047() { return method_5998(class_1268.field_5808); }
    public class_1799 method_6079() { return method_5998(class_1268.field_5810); }
    public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    public float method_6067() { return absorption; }
    public void method_6073(float absorption) { this.absorption = Math.max(0, absorption); }
    /** Armour points: the ARMOR attribute with the modifiers of what the entity wears. */
    public int method_6096() { return (int) Math.floor(method_45325(class_5134.field_23724)); }

    /** The entity's own modifiers of an attribute. */
    public class_1324 method_5996(class_6880<class_1320> attribute) { return attributes.computeIfAbsent(attribute, a -> new class_1324()); }

    /**
     * An attribute's value: its default with the entity's own modifiers and the ATTRIBUTE_MODIFIERS of
     * every equipped stack, each for its slot, as last taken in.
     */
    public double method_45325(class_6880<class_1320> attribute) {
        List<class_1322> modifiers = new ArrayList<>();
        if (attributes.containsKey(attribute)) modifiers.addAll(attributes.get(attribute).modifiers.values());
        for (class_1304 slot : class_1304.values()) {
            class_9285 mods = applied.getOrDefault(slot, class_1799.field_8037).method_58694(class_9334.field_49636);
            if (mods != null) mods.method_57482(slot, (a, m) -> { if (a.method_55838(attribute)) modifiers.add(m); });
        }
        return class_1320.apply(attribute.comp_349().defaultValue(), modifiers);
    }

    // ---- effects ----
    public Collection<class_1293> method_6026() { return effects.values(); }
    public class_1293 method_6112(class_6880<class_1291> effect) { return effects.get(effect); }
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.method_5579(), effect);
        return true;
    }

    // ---- using an item ----
    /** Starts using the stack in the hand, for as many ticks as its item's use lasts. */
    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (stack.method_7960() || method_6115()) return;
        int ticks = stack.method_7909().method_7881(stack, this);
        if (ticks <= 0) return;
        field_6277 = stack;
        field_6222 = ticks;
        usingHand = hand;
    }
    public boolean method_6115() { return !field_6277.method_7960(); }
    /** Ticks the current item has been in use. */
    public int method_6048() { return method_6115() ? usedTicks() : 0; }
    public class_1799 method_6030() { return field_6277; }
    public class_1268 method_6058() { return usingHand; }
    /** Lets go of the item in use: the item is told how long it was held (a trident launches), then the use ends. */
    public void method_6075() {
        class_1799 used = field_6277;
        int left = field_6222;
        method_6021();
        if (!used.method_7960()) used.method_7909().method_7840(used, method_73183(), this, left);
    }
    /** Ends the use without letting go of anything. */
    public void method_6021() {
        field_6277 = class_1799.field_8037;
        field_6222 = 0;
    }
    private int usedTicks() { return field_6277.method_7909().method_7881(field_6277, this) - field_6222; }

    /** One tick of use: stops if the hand no longer holds the stack; the last tick finishes the use. */
    private void tickUsingItem() {
        if (!method_6115()) return;
        if (method_5998(usingHand) != field_6277) {
            method_6021();
            return;
        }
        if (--field_6222 > 0) return;
        class_1799 used = field_6277;
        class_1268 hand = usingHand;
        method_6021();
        class_1799 result = used.method_7909().method_7861(used, method_73183(), this);
        if (result != used) method_6122(hand, result);
    }

    // ---- damage ----
    /** The stack that blocks: a BLOCKS_ATTACKS item in use for at least its block delay; else null. */
    public class_1799 method_62821() {
        if (!method_6115()) return null;
        class_10707 blocks = field_6277.method_58694(class_9334.field_56396);
        return blocks != null && usedTicks() >= blocks.method_67197() ? field_6277 : null;
    }

    /**
     * How much of the damage is blocked: all of it when a blocking item is raised and the damage comes
     * from in front; the direct attacker, if living, is pushed back.
     */
    public float method_67346(class_3218 level, class_1282 source, float amount) {
        class_243 from = source.method_5510();
        if (amount <= 0 || from == null || method_62821() == null) return 0;
        double yaw = Math.toRadians(method_36454());
        double dx = from.field_1352 - method_23317(), dz = from.field_1350 - method_23321();
        if (-Math.sin(yaw) * dx + Math.cos(yaw) * dz <= 0) return 0;
        if (source.method_5526() instanceof class_1309 attacker) method_6090(level, attacker);
        return amount;
    }

    /** A blocked attacker is pushed away from this entity. */
    protected void method_6090(class_3218 level, class_1309 attacker) {
        attacker.method_6005(0.5, method_23317() - attacker.method_23317(), method_23321() - attacker.method_23321());
    }

    /** Knockback away from the direction (x, z), which points at whatever dealt it. */
    public void method_6005(double strength, double x, double z) {
        double length = Math.sqrt(x * x + z * z);
        if (strength <= 0 || length < 1.0E-5) return;
        class_243 v = method_18798();
        double y = method_24828() ? Math.min(0.4, v.field_1351 / 2 + strength) : v.field_1351;
        method_18799(new class_243(v.field_1352 / 2 - x / length * strength, y, v.field_1350 / 2 - z / length * strength));
    }

    /**
     * Takes damage on the server: Fabric's ALLOW_DAMAGE may veto it, a raised shield blocks it, a hit
     * within 10 ticks of the last one only deals what exceeds it, a fresh hit starts the hurt timers;
     * then knockback, and at no health the totem check and death. True when damage was taken.
     */
    public boolean method_64397(class_3218 level, class_1282 source, float amount) {
        if (dead || method_31481() || method_29504()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        field_6278 = 0;
        amount = Math.max(0, amount);
        float blocked = this.method_67346(level, source, amount);
        amount -= blocked;
        if (source.method_48789(class_8103.field_42240) && !method_6118(class_1304.field_6169).method_7960()) {
            method_36977(source, amount);
            amount *= 0.75F;
        }
        boolean cleanHit = true;
        if (field_6008 > 10 && !source.method_48789(class_8103.field_42969)) {
            if (amount <= field_6253) return false;
            method_6074(level, source, amount - field_6253);
            field_6253 = amount;
            cleanHit = false;
        } else {
            field_6253 = amount;
            field_6008 = 20;
            method_6074(level, source, amount);
            if (blocked <= 0) field_6254 = field_6235 = 10;
        }
        method_65344(source);
        method_65343(source);
        if (cleanHit && blocked > 0) {
            class_10707 blocks = field_6277.method_58694(class_9334.field_56396);
            if (blocks != null) blocks.method_67199(level, this);
        }
        if (cleanHit && !source.method_48789(class_8103.field_45065) && source.method_5510() != null) {
            class_243 from = source.method_5510();
            method_6005(0.4, from.field_1352 - method_23317(), from.field_1350 - method_23321());
        }
        if (method_29504()) {
            if (!method_6095(source)) method_6078(source);
        } else if (cleanHit) {
            method_6013(source);
        }
        return blocked <= 0 || amount > 0;
    }

    /** Below the world: 4 damage a tick that nothing saves from. */
    @Override protected void belowWorld() {
        if (method_73183() instanceof class_3218 level) method_64397(level, new class_1282("out_of_world", null, null), 4);
    }

    /** Applies damage: armour (less of it against a Breach mace) reduces it, absorption takes it first, health the rest. */
    protected void method_6074(class_3218 level, class_1282 source, float amount) {
        float armor = method_6096();
        if (source.method_5529() instanceof class_1657 p && source.method_48792().comp_1242().equals("player_attack"))
            armor *= Math.max(0, 1 - 0.15f * p.method_6047().enchantLevel("breach"));
        amount *= 1 - Math.min(20, Math.max(armor / 5, armor - amount / 2)) / 25;
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        amount -= absorbed;
        if (amount > 0) method_6033(method_6032() - amount);
    }

    /** A helmet takes the hit of falling things; the stand-in's items have no durability to lose. */
    protected void method_36977(class_1282 source, float amount) { }

    /** A totem of undying in a hand (main hand first) is used up and saves the entity at one health. */
    protected boolean method_6095(class_1282 source) {
        if (source.method_48789(class_8103.field_42242)) return false;
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = method_5998(hand);
            if (stack.method_31574(class_1802.field_8288)) {
                stack.method_7934(1);
                method_6033(1);
                effects.clear();
                return true;
            }
        }
        return false;
    }

    /** Dies: other entities are removed; a player stays until it respawns. */
    public void method_6078(class_1282 source) {
        if (dead) return;
        dead = true;
        if (!(this instanceof class_1657)) method_31472();
    }

    /** A worn or held item broke; the game shows it to clients, which the stand-in does not have. */
    public void method_20235(class_1792 item, class_1304 slot) { }

    /** The last damage taken and the game time it came at. */
    private class_1282 field_6276;
    private long field_6226;
    /** The sprint boost to movement speed. */
    private static final class_1322 field_6231 = new class_1322(class_2960.method_60656("sprinting"), 0.3, class_1322.class_1323.field_6331);

    /**
     * Takes the worn and held items as they are now, so their attribute modifiers apply; the game
     * does it once a tick (a hand changed and used within one tick still has the old item's
     * attributes) and would tell clients, which the stand-in has none of.
     */
    private void method_30128() {
        for (class_1304 slot : class_1304.values()) applied.put(slot, method_6118(slot));
    }

    /** The extra sound some damage makes (thorns); the stand-in plays none. */
    protected void method_66283(class_1282 source) { }

    /** Remembers the living entity responsible for the damage. */
    protected void method_65344(class_1282 source) {
        field_6276 = source;
        field_6226 = method_73183().method_8510();
        if (source.method_5529() instanceof class_1309 attacker) {
            lastAttacker = attacker;
            lastAttackedAt = field_6012;
        }
    }
    /** The game remembers the player responsible, for experience drops; the stand-in drops no experience. */
    protected void method_65343(class_1282 source) { }
    public class_1309 method_6065() { return lastAttacker; }
    public int method_6117() { return lastAttackedAt; }
    public class_1309 method_6052() { return lastHurt; }
    public int method_6083() { return lastHurtAt; }
    /** Remembers a living entity this one has just hit. */
    public void method_6114(class_1297 target) {
        if (target instanceof class_1309 l) {
            lastHurt = l;
            lastHurtAt = field_6012;
        }
    }

    /** The direction the hurt animation tilts towards; the stand-in draws no entities. */
    public void method_48761(double x, double z) { }
    /** Sounds: the stand-in plays none. */
    public void method_56078(class_3414 sound) { }
    protected void method_6013(class_1282 source) { }
    protected class_3414 method_6002() { return new class_3414(class_2960.method_60656("entity.generic.death")); }

    // ---- moving ----
    public void method_6100(boolean jumping) { field_6282 = jumping; }
    /** Jumps off the ground: 0.42 up, and a push forward when sprinting. */
    public void method_6043() {
        class_243 v = method_18798();
        double yaw = Math.toRadians(method_36454());
        double boost = method_5624() ? 0.2 : 0;
        method_18799(new class_243(v.field_1352 - Math.sin(yaw) * boost, 0.42, v.field_1350 + Math.cos(yaw) * boost));
    }
    /** On a ladder or vine; the stand-in's world has none. */
    public boolean method_6101() { return false; }
    /** Walking speed: the movement speed attribute, 1.3 times while sprinting. */
    public float method_6029() { return (float) method_45325(class_5134.field_23719) * (method_5624() ? 1.3f : 1); }

    /** A held jump key jumps off the ground (every 10 ticks while held) or swims up in water. */
    @Override protected void travel() {
        if (jumpDelay > 0) jumpDelay--;
        if (field_6282) {
            if (method_5799()) method_60491(new class_243(0, 0.04, 0));
            else if (method_24828() && jumpDelay == 0) {
                method_6043();
                jumpDelay = 10;
            }
        } else jumpDelay = 0;
        super.travel();
    }

    /** Walks from the movement input: the walking speed on the ground, a fifth of it in the air, 0.02 in water. */
    @Override protected class_243 inputPush(boolean inWater) {
        if (method_5642() != null) return super.inputPush(inWater);
        double speed = inWater ? 0.02 : method_24828() ? method_6029() : method_6029() * 0.2;
        return relative(field_6212 * 0.98, field_6250 * 0.98, method_36454(), speed);
    }

    /** The living entity's own part of a tick: on the server it pushes and is pushed by what it overlaps. */
    public void method_6007() {
        if (!method_73183().method_8608()) method_6070();
    }
    protected void method_6070() {
        for (class_1297 e : method_73183().method_8333(this, method_5829(), class_1301.method_5911(this))) method_5697(e);
    }
    /** Living things that are alive and not watching are pushed. */
    @Override public boolean method_5810() { return method_5805() && !method_7325(); }

    /** Starts a swing of the arm (again if the current one is half done). */
    public void method_6104(class_1268 hand) {
        if (!field_6252 || field_6279 >= 3 || field_6279 < 0) {
            field_6279 = -1;
            field_6252 = true;
            field_6266 = hand;
        }
    }
    private void tickSwing() {
        if (!field_6252) return;
        if (++field_6279 >= 6) {
            field_6279 = 0;
            field_6252 = false;
        }
    }

    /** Living entities' part of a tick: it moves and pushes, timers count down, effects run out, an item in use advances. */
    @Override public void method_5773() {
        method_30128();
        super.method_5773();
        if (riptideTicks > 0) riptideTicks--;
        method_6007();
        tickSwing();
        if (field_6254 > 0) field_6254--;
        if (field_6008 > 0) field_6008--;
        field_6278++;
        effects.values().removeIf(e -> !e.tickDown());
        tickUsingItem();
    }

    /** Gliding with an elytra; only players glide. */
    public boolean method_6128() { return false; }
    /** Whether a raised shield would block now. */
    public boolean method_6039() { return method_62821() != null; }
    /** The last damage taken, for 40 ticks after it; else null. */
    public class_1282 method_6081() { return field_6276 != null && method_73183().method_8510() - field_6226 <= 40 ? field_6276 : null; }

    /** Whether nothing solid is between this entity's eyes and the other's. */
    public boolean method_6057(class_1297 other) {
        if (other.method_73183() != method_73183()) return false;
        class_239 hit = method_73183().method_17742(new class_3959(method_33571(), other.method_33571(),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        return hit.method_17783() == class_239.class_240.field_1333;
    }

    /** Spinning from a riptide trident. */
    public boolean method_6123() { return riptideTicks > 0; }
    /** Starts a riptide spin for some ticks. */
    public void method_40126(int ticks, float damage, class_1799 stack) { riptideTicks = ticks; }

    /** Slow falling holds a fall's gravity to 0.01 a tick. */
    @Override protected double gravity() {
        return method_18798().field_1351 <= 0 && effects.containsKey(class_1294.field_5906) ? Math.min(super.gravity(), 0.01) : super.gravity();
    }

    /** A fall of more than 3 blocks hurts, a point a block; none with slow falling. */
    @Override public boolean method_5747(double fallDistance, float multiplier, class_1282 source) {
        if (effects.containsKey(class_1294.field_5906)) return false;
        int damage = (int) Math.ceil((fallDistance - 3) * multiplier);
        if (damage <= 0 || !(method_73183() instanceof class_3218 level)) return false;
        method_64397(level, source != null ? source : new class_1282("fall", null, null), damage);
        return true;
    }
}
