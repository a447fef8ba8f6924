// Stand-in for Minecraft's EntityType: an id per type of entity, its size, and how to make one (for
// the summon command).
package net.minecraft;

import java.util.List;
import java.util.function.BiFunction;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_3222> field_6097 = new class_1299<>("minecraft:player", 0.6f, 1.8f);
    public static final class_1299<class_1542> field_6052 = new class_1299<>("minecraft:item", 0.25f, 0.25f);
    public static final class_1299<class_1538> field_6112 = new class_1299<>("minecraft:lightning_bolt", 0, 0, class_1538::new);
    public static final class_1299<class_1701> field_6053 = new class_1299<>("minecraft:tnt_minecart", 0.98f, 0.7f, class_1701::new);
    public static final class_1299<class_1533> field_6043 = new class_1299<>("minecraft:item_frame", 0.5f, 0.5f, class_1533::new);
    public static final class_1299<class_1642> field_6051 = new class_1299<>("minecraft:zombie", 0.6f, 1.95f, class_1642::new);
    public static final class_1299<class_1536> field_6133 = new class_1299<>("minecraft:fishing_bobber", 0.25f, 0.25f);
    public static final class_1299<class_1684> field_6082 = new class_1299<>("minecraft:ender_pearl", 0.25f, 0.25f, class_1684::new);
    public static final class_1299<class_1541> field_6063 = new class_1299<>("minecraft:tnt", 0.98f, 0.98f, class_1541::new);
    public static final class_1299<class_1667> field_6122 = new class_1299<>("minecraft:arrow", 0.5f, 0.5f);
    public static final class_1299<class_1452> field_6093 = new class_1299<>("minecraft:pig", 0.9f, 0.9f, class_1452::new);
    // The mounts, which the mod finds by id only.
    public static final class_1299<class_1496> HORSE = new class_1299<>("minecraft:horse", 1.4f, 1.6f, class_1496::new);
    public static final class_1299<Boat> OAK_BOAT = new class_1299<>("minecraft:oak_boat", 1.375f, 0.5625f, Boat::new);
    public static final class_1299<HappyGhast> HAPPY_GHAST = new class_1299<>("minecraft:happy_ghast", 4f, 4f, HappyGhast::new);
    /** Every type above, for the entity type registry. */
    public static final List<class_1299<?>> ALL = List.of(field_6097, field_6052, field_6112, field_6053, field_6043,
            field_6051, field_6133, field_6082, field_6063, field_6122, field_6093, HORSE, OAK_BOAT, HAPPY_GHAST);
    /** The types the summon command can make. */
    public static final List<class_1299<?>> SUMMONABLE = List.of(field_6112, field_6053, field_6043, field_6051, field_6063,
            field_6093, HORSE, OAK_BOAT, HAPPY_GHAST);

    private final String id;
    public final float width, height;

    private final BiFunction<class_1299<T>, class_1937, T> factory;

    public class_1299(String id, float width, float height) { this(id, width, height, null); }
    public class_1299(String id, float width, float height, BiFunction<class_1299<T>, class_1937, T> factory) {
        this.id = id; this.width = width; this.height = height; this.factory = factory;
    }
    public String id() { return id; }
    /**
     * A new entity of this type in the level (not added to it), the same for every reason; null for
     * types made otherwise.
     */
    public T method_5883(class_1937 level, class_3730 reason) { return factory == null ? null : factory.apply(this, level); }
    /** The type's id. */
    public static class_2960 method_5890(class_1299<?> type) { return class_2960.method_60654(type.id); }
    /** Whether this type is in an entity type tag. */
    public boolean method_20210(class_6862<class_1299<?>> tag) { return tag.contains(id); }
    @Override public String toString() { return id; }
}
