// Stand-in for Minecraft's DamageSource: the type of damage, the entity that dealt it directly, the
// entity responsible for it (the shooter of an arrow, say) and where it came from.
package net.minecraft;

public class class_1282 {
    private final class_8110 type;
    private final class_1297 direct;
    private final class_1297 attacker;
    private final class_243 position;

    public class_1282(class_8110 type, class_1297 direct, class_1297 attacker, class_243 position) {
        this.type = type;
        this.direct = direct;
        this.attacker = attacker;
        this.position = position;
    }
    /** Damage dealt by entities (either may be null); e.g. ("player_attack", player, player). */
    public class_1282(String type, class_1297 direct, class_1297 attacker) { this(new class_8110(type), direct, attacker, null); }

    public class_8110 method_48792() { return type; }
    public class_1297 method_5529() { return attacker; }
    public class_1297 method_5526() { return direct; }
    /** Where the damage came from: the given position, else the direct entity's; null for neither. */
    public class_243 method_5510() { return position != null ? position : direct != null ? direct.method_73189() : null; }
    /** Whether difficulty scales it: damage from living things other than players. */
    public boolean method_5514() { return attacker instanceof class_1309 && !(attacker instanceof class_1657); }
    public boolean method_48789(class_6862<class_8110> tag) { return tag.contains(type.comp_1242()); }

    /** The death message for a victim of this damage. */
    public class_2561 method_5506(class_1309 victim) {
        String name = victim.method_5477().getString();
        if (attacker != null && attacker != victim) return class_2561.method_43470(name + " was slain by " + attacker.method_5477().getString());
        return class_2561.method_43470(switch (type.comp_1242()) {
            case "fall" -> name + " hit the ground too hard";
            case "out_of_world" -> name + " fell out of the world";
            default -> name + " died";
        });
    }
    @Override public String toString() { return "DamageSource (" + type.comp_1242() + ")"; }
}
