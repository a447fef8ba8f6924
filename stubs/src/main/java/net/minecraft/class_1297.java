// Stand-in for Minecraft's Entity: id, UUID, level, position, rotation, velocity and removal.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    protected UUID field_6021 = UUID.randomUUID();
    private final class_1299<?> type;
    private class_1937 level;
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    private boolean removed;
    private final Set<String> tags = new HashSet<>();
    /** Ticks of invulnerability left after a hit (LivingEntity's damage rules read it). */
    public int field_6008;
    /** Blocks fallen since last on the ground. */
    public double field_6017;
    /** The velocity was changed by the server and clients should be told. */
    public boolean field_6037;
    private boolean onGround, field_44873, sneaking, sprinting;
    private class_1297 vehicle;
    /** Ticks the entity has lived; and whether its last move ran into a block sideways. */
    public int field_6012;
    public boolean field_5976;
    private final List<class_1297> passengers = new ArrayList<>();
    /** Air left, in ticks: it runs down while the eyes are under water and comes back out of it. */
    private int air = 300;

    public class_1297(class_1299<?> type, class_1937 level) { this.type = type; this.level = level; }

    public int method_5628() { return id; }
    public UUID method_5667() { return field_6021; }
    public class_1299<?> method_5864() { return type; }
    public class_1937 method_73183() { return level; }
    /** The level, read without a subclass's say (ServerPlayer's level getter must not call back into one). */
    final class_1937 levelField() { return level; }
    /** Moves the entity to another level (the stand-in's change of dimension). */
    public void setLevel(class_1937 level) { this.level = level; }
    public class_2561 method_5477() { return class_2561.method_43470(type.id()); }
    /** The name as shown to players. */
    public class_2561 method_5476() { return method_5477(); }
    /** The name the scoreboard knows the entity by: its UUID (a player's name for players). */
    public String method_5820() { return method_5667().toString(); }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_73189() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /** The squared distance to another entity's position. */
    public double method_5858(class_1297 other) { return method_73189().method_1025(other.method_73189()); }
    /** The squared distance to a point. */
    public double method_5707(class_243 p) { return method_73189().method_1025(p); }
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = Math.max(-90, Math.min(90, pitch)); }
    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public void method_60491(class_243 v) { velocity = velocity.method_1019(v); }
    /** The entity's own movement, which what it shoots carries along: its velocity. */
    public class_243 method_60478() { return velocity; }
    public Set<String> method_5752() { return tags; }
    /** Adds a command tag; false when the entity had it. */
    public boolean method_5780(String tag) { return tags.add(tag); }

    /** Turns the head; the stand-in draws no heads, so nothing keeps it. */
    public void method_5847(float yaw) { }
    /** Turns the body; the stand-in draws no bodies, so nothing keeps it. */
    public void method_5636(float yaw) { }
    /** Turns to look at a point from the anchor (feet or eyes). */
    public void method_5702(class_2183.class_2184 anchor, class_243 target) {
        class_243 d = target.method_1020(anchor.method_9302(this));
        double h = Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350);
        method_36457(class_3532.method_15393((float) -Math.toDegrees(Math.atan2(d.field_1351, h))));
        method_36456(class_3532.method_15393((float) Math.toDegrees(Math.atan2(d.field_1350, d.field_1352)) - 90));
        method_5847(method_36454());
    }
    public float method_5751() { return this instanceof class_1657 ? 1.62f : type.height * 0.85f; }
    public class_243 method_33571() { return new class_243(x, y + method_5751(), z); }
    /** The squared distance from the entity's feet to a point. */
    public double method_5649(double px, double py, double pz) { return (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz); }
    /** The block the entity looks at within range (fluids stop the look when asked), or a miss. */
    public class_239 method_5745(double range, float partialTick, boolean fluids) {
        class_243 eye = method_33571();
        return level.method_17742(new class_3959(eye, eye.method_1019(class_243.method_1030(pitch, yaw).method_1021(range)),
                class_3959.class_3960.field_17559, fluids ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, this));
    }
    /** The direction the entity looks in, as a unit vector. */
    public class_243 method_5828(float partial) { return class_243.method_1030(pitch, yaw); }
    public class_238 method_5829() {
        double w = type.width / 2;
        return new class_238(x - w, y, z - w, x + w, y + type.height, z + w);
    }
    /** The horizontal direction the entity faces. */
    public class_2350 method_5735() {
        class_2350[] byQuarter = {class_2350.field_11035, class_2350.field_11039, class_2350.field_11043, class_2350.field_11034};
        return byQuarter[Math.floorMod((int) Math.floor(yaw / 90 + 0.5), 4)];
    }
    public boolean method_5715() { return sneaking; }
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }
    public boolean method_5624() { return sprinting; }
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }
    public boolean method_24828() { return onGround; }
    public void method_24830(boolean onGround) { this.onGround = onGround; }
    /** Sets the invulnerable flag; nothing in the stand-in reads it, so nothing keeps it. */
    public void method_5684(boolean invulnerable) { }
    /** Marks the entity hurt, so its velocity change reaches clients. */
    public void method_5785() { field_6037 = true; }

    // ---- riding ----
    public boolean method_5765() { return vehicle != null; }
    public class_1297 method_5854() { return vehicle; }
    public List<class_1297> method_5685() { return passengers; }
    public boolean method_5782() { return !passengers.isEmpty(); }
    /** The first passenger, or null. */
    public class_1297 method_31483() { return passengers.isEmpty() ? null : passengers.get(0); }
    /** The passenger that steers: the first one, when it is a player. */
    public class_1309 method_5642() {
        return !passengers.isEmpty() && passengers.get(0) instanceof class_1657 p ? p : null;
    }
    public boolean method_5804(class_1297 vehicle) {
        if (vehicle == this || vehicle.method_73183() != level) return false;
        method_5848();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }
    public void method_5848() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        method_5814(x, vehicle.method_5829().field_1325, z);
        vehicle = null;
    }
    /** Starts riding the vehicle however far it is (the stand-in's vehicles take any number of passengers). */
    public boolean method_5873(class_1297 vehicle, boolean force, boolean sendPacket) { return method_5804(vehicle); }
    /** Every passenger gets off. */
    public void method_5772() {
        for (class_1297 p : List.copyOf(passengers)) p.method_5848();
    }

    // ---- interaction ----
    public class_1269 method_5664(class_1657 player, class_243 at, class_1268 hand) { return class_1269.field_5811; }
    public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    /** Moves the entity to the transition's level, position, velocity and rotation. */
    public class_1297 method_5731(class_5454 t) {
        changeLevel(t.level());
        method_5808(t.position().field_1352, t.position().field_1351, t.position().field_1350, t.yaw(), t.pitch());
        velocity = t.velocity();
        return this;
    }
    /** Takes the entity out of its server level into another one; nothing when it is there already. */
    void changeLevel(class_3218 to) {
        if (to != level && level instanceof class_3218 from) {
            from.removeEntity(this);
            to.method_8649(this);
        }
    }

    /**
     * Whether this side moves the entity: on the server, an entity with no player steering it. A
     * player is moved by its client, and so is whatever a player steers.
     */
    public boolean method_66247() {
        if (level.method_8608()) return false;
        return !(this instanceof class_1657) && !(method_5642() instanceof class_1657);
    }

    /**
     * One tick: a passenger keeps to its vehicle's seat; an entity this side simulates moves under
     * its input and velocity through the blocks ({@link #travel}).
     */
    public void method_5773() {
        field_6012++;
        if (y < level.method_31607() - 64) belowWorld();
        air = method_5869() ? Math.max(-20, air - 1) : Math.min(300, air + 4);
        if (vehicle != null) {
            if (vehicle.method_31481()) method_5848();
            else {
                method_5814(vehicle.x, vehicle.y + vehicle.type.height * 0.75, vehicle.z);
                velocity = class_243.field_1353;
                onGround = false;
                field_6017 = 0;
                return;
            }
        }
        if (method_66247()) travel();
        portals();
    }

    // ---- portals ----
    /** Ticks spent in a nether portal, and ticks before a portal may carry the entity again. */
    private int portalTicks, portalCooldown;

    public boolean method_30230() { return portalCooldown > 0; }

    /**
     * Portals on the server: standing in a nether portal long enough (80 ticks for a survival player,
     * at once for anything else) carries the entity between the overworld and the nether, to the
     * matching place (an eighth of the overworld's x and z), where a portal near the spot is used or
     * one is built; an end portal carries it from the overworld to the end and from the end to the
     * overworld's spawn at once.
     */
    private void portals() {
        if (portalCooldown > 0) portalCooldown--;
        if (!(level instanceof class_3218 here)) return;
        class_2248 in = null;
        class_238 b = method_5829();
        for (class_2338 p : class_2338.method_10097(class_2338.method_49637(b.field_1323, b.field_1322, b.field_1321),
                class_2338.method_49637(b.field_1320, b.field_1325, b.field_1324))) {
            class_2680 s = level.method_8320(p);
            if (s.method_27852(class_2246.field_10316) || s.method_27852(class_2246.field_10027)) in = s.method_26204();
        }
        portalTicks = in == class_2246.field_10316 ? portalTicks + 1 : 0;
        boolean survivor = this instanceof class_1657 p && !p.method_31549().field_7477;
        if (in == null || portalCooldown > 0 || in == class_2246.field_10316 && portalTicks < (survivor ? 80 : 1)) return;
        class_5321<class_1937> from = level.method_27983();
        class_243 to;
        class_3218 there;
        if (in == class_2246.field_10027) {
            if (from == class_1937.field_25181) {
                there = here.method_8503().method_3847(class_1937.field_25179);
                to = new class_243(0.5, there.method_8624(class_2902.class_2903.field_13203, 0, 0), 0.5);
            } else {
                there = here.method_8503().method_3847(class_1937.field_25181);
                to = new class_243(100.5, there.method_8624(class_2902.class_2903.field_13203, 100, 0), 0.5);
            }
        } else {
            if (from == class_1937.field_25181) return;
            boolean down = from == class_1937.field_25179;
            there = here.method_8503().method_3847(down ? class_1937.field_25180 : class_1937.field_25179);
            double scale = down ? 1 / 8.0 : 8;
            to = there.portalNear(class_3532.method_15357(x * scale), class_3532.method_15357(z * scale), down ? 16 : 128);
        }
        portalTicks = 0;
        portalCooldown = 20;
        method_5731(new class_5454(there, to, class_243.field_1353, yaw, pitch));
    }

    // ---- physics ----
    /** Whether any of the entity's box is in water. */
    public boolean method_5799() {
        class_238 b = method_5829().method_1014(-0.001);
        for (class_2338 p : class_2338.method_10097(class_2338.method_49637(b.field_1323, b.field_1322, b.field_1321),
                class_2338.method_49637(b.field_1320, b.field_1325, b.field_1324)))
            if (level.method_8320(p).isFluid()) return true;
        return false;
    }
    /** Downward acceleration per tick. */
    protected double gravity() { return 0.08; }
    /** What vertical speed keeps per tick in the air. */
    protected double verticalDrag() { return 0.98; }

    /**
     * The push the entity gives itself this tick (world axes): an entity steered by a player takes
     * its rider's input and yaw; others none. LivingEntity walks from its own input.
     */
    protected class_243 inputPush(boolean inWater) {
        class_1309 driver = method_5642();
        if (driver == null) return class_243.field_1353;
        method_36456(driver.method_36454());
        return relative(driver.field_6212, driver.field_6250, driver.method_36454(), inWater || !onGround ? 0.02 : 0.1);
    }

    /** Strafe and forward input, at most length 1, scaled by speed and turned by the yaw. */
    protected static class_243 relative(double strafe, double forward, float yaw, double speed) {
        double len = Math.sqrt(strafe * strafe + forward * forward);
        if (len < 1.0E-4) return class_243.field_1353;
        if (len > 1) { strafe /= len; forward /= len; }
        double sin = Math.sin(Math.toRadians(yaw)), cos = Math.cos(Math.toRadians(yaw));
        return new class_243((strafe * cos - forward * sin) * speed, 0, (forward * cos + strafe * sin) * speed);
    }

    /**
     * One tick of movement: the input push is added, the velocity is moved through solid blocks
     * (an axis that hits one stops, landing sets on-ground), then gravity and drag apply: on the
     * ground 0.546 of horizontal speed is kept, in the air 0.91, in water 0.8 with a slow sink.
     */
    protected void travel() {
        boolean water = method_5799();
        class_243 v = velocity.method_1019(inputPush(water));
        double[] want = {v.field_1352, v.field_1351, v.field_1350};
        double[] got = method_17835(want);
        method_5814(x + got[0], y + got[1], z + got[2]);
        boolean landed = want[1] < 0 && got[1] != want[1];
        onGround = landed;
        field_44873 = false;
        field_5976 = got[0] != want[0] || got[2] != want[2];
        if (landed && field_6017 > 0) method_5747(field_6017, 1, null);
        if (landed || water) field_6017 = 0;
        else if (got[1] < 0) field_6017 -= got[1];
        double vx = got[0] == want[0] ? want[0] : 0, vy = got[1] == want[1] ? want[1] : 0, vz = got[2] == want[2] ? want[2] : 0;
        if (water) {
            vx *= 0.8; vz *= 0.8;
            vy = vy * 0.8 - gravity() / 16;
        } else {
            double keep = onGround ? 0.546 : 0.91;
            vx *= keep; vz *= keep;
            vy = (vy - gravity()) * verticalDrag();
        }
        velocity = new class_243(Math.abs(vx) < 0.003 ? 0 : vx, vy, Math.abs(vz) < 0.003 ? 0 : vz);
    }

    /**
     * The movement (x, y, z) cut short where the box would enter a solid block or an entity it collides
     * with: y first, then x, z.
     */
    private double[] method_17835(double[] m) {
        class_238 box = method_5829();
        List<class_265> shapes = level.method_20743(this, box.method_18804(new class_243(m[0], m[1], m[2])));
        double[] out = new double[3];
        for (int axis : new int[] {1, 0, 2}) {
            out[axis] = clip(box, axis, m[axis]);
            for (class_265 shape : shapes) if (!shape.method_1110()) out[axis] = limit(box, axis, out[axis], shape.method_1107());
            box = box.method_989(axis == 0 ? out[0] : 0, axis == 1 ? out[1] : 0, axis == 2 ? out[2] : 0);
        }
        return out;
    }

    /** The movement d along the axis cut short where the box would enter a solid block. */
    private double clip(class_238 box, int axis, double d) {
        if (d == 0) return 0;
        class_238 s = box.method_18804(new class_243(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0));
        final double eps = 1.0E-7;
        for (class_2338 p : class_2338.method_10097(class_2338.method_49637(s.field_1323, s.field_1322, s.field_1321),
                class_2338.method_49637(s.field_1320 - eps, s.field_1325 - eps, s.field_1324 - eps)))
            if (level.method_8320(p).method_51366()) d = limit(box, axis, d, new class_238(p));
        return d;
    }

    /** Landing after a fall; entities other than living ones take no damage from it. */
    public boolean method_5747(double fallDistance, float multiplier, class_1282 source) { return false; }

    public double method_23320() { return y + method_5751(); }
    public float method_17682() { return type.height; }
    public float method_5739(class_1297 other) { return (float) Math.sqrt(method_5858(other)); }
    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }
    /** The block under the feet, which the entity stands on. */
    public class_2338 method_23312() { return class_2338.method_49637(x, y - 0.2, z); }
    /** Whether the eyes are under water. */
    public boolean method_5869() { return level.method_8320(class_2338.method_49637(x, method_23320(), z)).isFluid(); }
    public int method_5669() { return air; }
    /** Whether the entity touches lava; the stand-in world has none. */
    public boolean method_5771() { return false; }
    /** The movement d along the axis cut short where the box would enter the other box. */
    private static double limit(class_238 box, int axis, double d, class_238 o) {
        final double eps = 1.0E-7;
        double[] lo = {box.field_1323, box.field_1322, box.field_1321}, hi = {box.field_1320, box.field_1325, box.field_1324};
        double[] oLo = {o.field_1323, o.field_1322, o.field_1321}, oHi = {o.field_1320, o.field_1325, o.field_1324};
        for (int a = 0; a < 3; a++)
            if (a != axis && (lo[a] >= oHi[a] - eps || hi[a] <= oLo[a] + eps)) return d;
        if (d > 0 && hi[axis] <= oLo[axis] + eps) return Math.min(d, oLo[axis] - hi[axis]);
        if (d < 0 && lo[axis] >= oHi[axis] - eps) return Math.max(d, oHi[axis] - lo[axis]);
        return d;
    }

    /** Whether other entities collide with this one as with a block. */
    public boolean method_30948() { return false; }
    /** Whether this entity collides with the other: one that others collide with and that it does not ride. */
    public boolean method_30949(class_1297 other) { return other.method_30948() && vehicle != other && other.vehicle != this; }
    /** Whether others push this entity. */
    public boolean method_5810() { return false; }
    /**
     * Pushes this entity and the other apart, each by up to 0.05 a tick, when their centres are
     * apart; an entity that rides is not pushed.
     */
    public void method_5697(class_1297 other) {
        double dx = other.x - x, dz = other.z - z, d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        double f = Math.min(1, 1 / d) * 0.05 / d;
        if (vehicle == null) method_60491(new class_243(-dx * f, 0, -dz * f));
        if (other.vehicle == null) other.method_60491(new class_243(dx * f, 0, dz * f));
    }
    /** A player touches the entity; most entities do nothing then. */
    public void method_5694(class_1657 player) { }
    /** Whether the entity only watches (a spectating player). */
    public boolean method_7325() { return false; }

    public void method_38785() { field_6017 = 0; }
    /** Moves the entity to a point of its level. */
    public void method_5859(double x, double y, double z) { method_5814(x, y, z); }

    /** Fell more than 64 blocks below the world: an entity is gone (a living one is hurt instead). */
    protected void belowWorld() { method_31472(); }
    public boolean method_31481() { return removed; }
    public boolean method_5805() { return !removed; }
    public void method_31472() { removed = true; }
}
