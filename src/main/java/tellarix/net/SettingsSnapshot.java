/*
 * Carries the gameplay settings of one scope (global or a team) from the server to the settings
 * screen on the tellarix:settings channel: the categories in order, with their row counts, and one
 * row per setting.
 */
package tellarix.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SettingsSnapshot(String scope, List<Category> categories, List<Row> rows) implements class_8710 {

    /** One setting: its category, key, shown name, description, kind of control and value. */
    public record Row(String category, String key, String name, String description, String kind, String value) {}

    /** A category under its section heading, with how many rows it has. */
    public record Category(String section, String name, String blurb, int count) {}

    public static final class_2960 CHANNEL = class_2960.method_60654("tellarix:settings");

    public static final class_8710.class_9154<SettingsSnapshot> TYPE =
            new class_8710.class_9154<>(CHANNEL);

    public static final class_9139<class_2540, SettingsSnapshot> CODEC = class_8710.method_56484((value, buf) -> {
        buf.method_10788(value.scope(), 64);
        buf.method_10804(value.categories().size());
        for (Category c : value.categories()) {
            buf.method_10788(c.section(), 64);
            buf.method_10788(c.name(), 64);
            buf.method_10788(c.blurb(), 256);
            buf.method_10804(c.count());
        }
        buf.method_10804(value.rows().size());
        for (Row r : value.rows()) {
            buf.method_10788(r.category(), 64);
            buf.method_10788(r.key(), 64);
            buf.method_10788(r.name(), 64);
            buf.method_10788(r.description(), 160);
            buf.method_10788(r.kind(), 32);
            buf.method_10788(r.value(), 128);
        }
    }, buf -> {
        String scope = buf.method_10800(64);
        int nc = buf.method_10816();
        List<Category> cats = new ArrayList<>(nc);
        for (int i = 0; i < nc; i++) {
            cats.add(new Category(buf.method_10800(64), buf.method_10800(64), buf.method_10800(256), buf.method_10816()));
        }
        int nr = buf.method_10816();
        List<Row> rows = new ArrayList<>(nr);
        for (int i = 0; i < nr; i++) {
            rows.add(new Row(buf.method_10800(64), buf.method_10800(64), buf.method_10800(64),
                    buf.method_10800(160), buf.method_10800(32), buf.method_10800(128)));
        }
        return new SettingsSnapshot(scope, cats, rows);
    });

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
