// Stand-in for Minecraft's Player: a living entity with a game profile, an inventory (whose selected
// hotbar slot is the main hand), food data, item cooldowns and an open menu.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile field_7507;
    private final class_1661 field_7514 = new class_1661(this);
    private final class_1702 field_7493 = new class_1702();
    private final class_1796 cooldowns = new class_1796(this);
    public class_1703 field_7512 = new class_1703();
    /** The bobber of the rod the player has cast, or null. */
    public class_1536 field_7513;
    private final class_1656 abilities = new class_1656();
    /** Ticks since the last attack (the attack strength builds up with them). */
    private int attackTicker;
    private boolean fallFlying;
    /** The item held at the last tick: taking another one up starts the attack strength over. */
    private class_1792 lastHeld = class_1802.field_8162;

    protected class_1657(class_1937 level, GameProfile profile) {
        super(class_1299.field_6097, level);
        this.field_7507 = profile;
        this.field_6021 = profile.id();
    }

    public GameProfile method_7334() { return field_7507; }
    @Override public class_2561 method_5477() { return class_2561.method_43470(field_7507.name()); }
    @Override public String method_5820() { return field_7507.name(); }
    public class_1661 method_31548() { return field_7514; }
    public class_1702 method_7344() { return field_7493; }
    public class_1796 method_7357() { return cooldowns; }
    /** The main hand is the inventory's selected hotbar slot; other slots are the equipment's. */
    @Override public class_1799 method_6118(class_1304 slot) {
        return slot == class_1304.field_6173 ? field_7514.method_7391() : super.method_6118(slot);
    }
    @Override public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) field_7514.method_5447(field_7514.method_67532(), stack);
        else super.method_5673(slot, stack);
    }
    /** Adds to a statistic; the stand-in keeps no statistics. */
    public void method_7339(class_2960 stat, int amount) { }
    /** Whether this player may hurt the other; the stand-in has no teams that forbid it. */
    public boolean method_7256(class_1657 other) { return true; }
    /** Shows a message to this player; the stand-in prints it. */
    public void method_7353(class_2561 message, boolean actionBar) { }

    public class_1542 method_7328(class_1799 stack, boolean around) { return method_7329(stack, around, false); }
    /**
     * Throws a stack out as an item entity from just below the eyes: scattered in any direction when
     * around, else forward along the look; it cannot be picked up for 40 ticks. Null for an empty stack.
     */
    public class_1542 method_7329(class_1799 stack, boolean around, boolean withThrower) {
        if (stack.method_7960() || !(method_73183() instanceof class_3218 level)) return null;
        class_1542 item = new class_1542(level, method_23317(), method_33571().field_1351 - 0.3, method_23321(), stack);
        item.method_6982(40);
        if (around) {
            double a = Math.random() * Math.PI * 2, f = Math.random() * 0.5;
            item.method_18799(new class_243(-Math.sin(a) * f, 0.2, Math.cos(a) * f));
        } else {
            class_243 look = class_243.method_1030(method_36455(), method_36454());
            item.method_18799(new class_243(look.field_1352 * 0.3, look.field_1351 * 0.3 + 0.1, look.field_1350 * 0.3));
        }
        level.method_8649(item);
        return item;
    }

    public class_1656 method_31549() { return abilities; }
    /** The abilities changed; a client would be told. */
    public void method_7355() { }
    public boolean method_7325() { return false; }
    public boolean method_6128() { return fallFlying; }
    public void method_66281() { fallFlying = false; }

    /** How charged the next attack is, 0..1: ticks since the last attack over the attack-speed delay. */
    public float method_7261(float adjustTicks) {
        float delay = (float) (20 / method_45325(class_5134.field_23723));
        return class_3532.method_15363((attackTicker + adjustTicks) / delay, 0, 1);
    }
    public void method_7350() { attackTicker = 0; }

    /**
     * Attacks an entity: the attack damage attribute scaled by the charge (0.2 + 0.8 x charge²),
     * half as much again for a falling critical hit, and a mace's smash bonus after a fall of more
     * than 1.5 blocks, dealt as a player attack; a charged sprinting hit pushes the target further
     * and ends the sprint. A smash ends the fall (Wind Burst throws the attacker up again).
     */
    public void method_7324(class_1297 target) {
        if (!(target instanceof class_1309 victim) || target == this || !(method_73183() instanceof class_3218 level)) return;
        float charge = method_7261(0.5f);
        float damage = (float) method_45325(class_5134.field_23721) * (0.2f + charge * charge * 0.8f);
        boolean charged = charge > 0.9f;
        if (charged && field_6017 > 0 && !method_24828() && !method_6101() && !method_5799() && !method_5765() && !method_5624())
            damage *= 1.5f;
        boolean smash = method_6047().method_31574(class_1802.field_49814) && field_6017 > 1.5 && !method_6128();
        if (smash) damage += smashBonus(method_6047());
        method_7350();
        if (!victim.method_64397(level, new class_1282("player_attack", this, this), damage)) return;
        method_6114(victim);
        if (smash) {
            int windBurst = method_6047().enchantLevel("wind_burst");
            field_6017 = 0;
            class_243 v = method_18798();
            method_18799(new class_243(v.field_1352, windBurst > 0 ? 0.6 + 0.35 * windBurst : 0.01, v.field_1350));
        }
        if (charged && method_5624()) {
            double yaw = Math.toRadians(method_36454());
            victim.method_6005(0.5, Math.sin(yaw), -Math.cos(yaw));
            method_18799(method_18798().method_18805(0.6, 1, 0.6));
            method_5728(false);
        }
    }

    /**
     * A mace's extra damage for the fall so far: 4 a block for the first 3 blocks, 2 a block up to 8,
     * 1 a block beyond; Density adds half a point a block per level.
     */
    private float smashBonus(class_1799 mace) {
        double f = field_6017;
        double bonus = f <= 3 ? 4 * f : f <= 8 ? 12 + 2 * (f - 3) : 22 + (f - 8);
        return (float) (bonus + 0.5 * mace.enchantLevel("density") * f);
    }

    /** Starts gliding when in the air with an elytra worn. */
    public boolean method_23668() {
        if (method_24828() || fallFlying || method_5799() || !method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)) return false;
        fallFlying = true;
        return true;
    }

    public class_1269 method_7287(class_1297 entity, class_1268 hand) { return entity.method_5688(this, hand); }

    /** Whether the game mode keeps the player from breaking blocks (adventure and spectator). */
    public boolean method_21701(class_1937 level, class_2338 pos, class_1934 mode) { return mode.method_8388(); }

    /** Flying players have no gravity and lose vertical speed fast; the attack charge builds up. */
    @Override protected double gravity() { return abilities.field_7479 ? 0 : super.gravity(); }
    @Override protected double verticalDrag() { return abilities.field_7479 ? 0.6 : super.verticalDrag(); }
    /** A living player also touches what lies within a block around it (an item is picked up). */
    @Override public void method_6007() {
        super.method_6007();
        if (!method_5805() || method_7325()) return;
        for (class_1297 e : method_73183().method_8335(this, method_5829().method_1009(1, 0.5, 1)))
            if (!e.method_31481()) e.method_5694(this);
    }
    @Override public void method_5773() {
        attackTicker++;
        if (method_6047().method_7909() != lastHeld) attackTicker = 0;
        lastHeld = method_6047().method_7909();
        super.method_5773();
        if (fallFlying && (method_24828() || method_5799())) fallFlying = false;
    }
}
