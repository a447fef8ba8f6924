/*
 * Carries one click on a settings row from the settings screen to the server on the
 * tellarix:settings_click channel: the setting's key, the direction (left click steps forward) and
 * whether shift asked for a big step.
 */
package tellarix.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SettingsClick(String key, boolean forward, boolean big) implements class_8710 {

    public static final class_2960 CHANNEL = class_2960.method_60654("tellarix:settings_click");

    public static final class_8710.class_9154<SettingsClick> TYPE =
            new class_8710.class_9154<>(CHANNEL);

    public static final class_9139<class_2540, SettingsClick> CODEC = class_8710.method_56484((value, buf) -> {
        buf.method_10788(value.key(), 64);
        buf.writeBoolean(value.forward());
        buf.writeBoolean(value.big());
    }, buf -> new SettingsClick(buf.method_10800(64), buf.readBoolean(), buf.readBoolean()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
