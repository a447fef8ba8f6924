/*
 * Carries one client-to-server panel request on the tellarix:panel_action channel; CODEC writes the
 * verb, an argument count and each argument, then reads them back in that same order.
 */
package tellarix.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Client -> server: one control-panel action, a verb plus up to eight
 *  arguments. Verbs are handled in {@code PanelNet.perform}; unknown verbs
 *  are ignored. */
public record PanelAction(String verb, List<String> args) implements class_8710 {

    public static final class_2960 CHANNEL = class_2960.method_60654("tellarix:panel_action");

    public static final class_8710.class_9154<PanelAction> TYPE =
            new class_8710.class_9154<>(CHANNEL);

    /**
     * Arguments past the eighth are dropped without error when writing; the verb is written with a
     * 32-character limit and each argument with 256.
     */
    public static final class_9139<class_2540, PanelAction> CODEC = class_8710.method_56484((value, buf) -> {
        buf.method_10788(value.verb(), 32);
        buf.method_10804(Math.min(value.args().size(), 8));
        for (int i = 0; i < Math.min(value.args().size(), 8); i++) {
            buf.method_10788(value.args().get(i), 256);
        }
    }, buf -> {
        String verb = buf.method_10800(32);
        // The count is capped again on read, so an announced count above eight never reads more
        // than eight strings.
        int n = Math.min(buf.method_10816(), 8);
        List<String> args = new ArrayList<>(n);
        for (int i = 0; i < n; i++) args.add(buf.method_10800(256));
        return new PanelAction(verb, args);
    });

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
