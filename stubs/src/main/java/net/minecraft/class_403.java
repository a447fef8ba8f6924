// Stand-in for Minecraft's AlertScreen: a title, a message wrapped to the screen and one button that
// runs its action when clicked; Escape closes it only when asked to.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_403 extends class_437 {
    private final Runnable onButton;
    private final class_2561 message;
    private final class_2561 button;
    private final boolean closeOnEsc;
    private final List<String> lines = new ArrayList<>();
    private int buttonX, buttonY;

    public class_403(Runnable onButton, class_2561 title, class_2561 message, class_2561 button, boolean closeOnEsc) {
        super(title);
        this.onButton = onButton;
        this.message = message;
        this.button = button;
        this.closeOnEsc = closeOnEsc;
    }

    @Override protected void method_25426() {
        lines.clear();
        String line = "";
        // Lines break only at single spaces, so a word wider than the limit stays whole on its own
        // line; the game's wrapper also splits such words.
        for (String word : message.getString().split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && field_22793.method_1727(next) > field_22789 - 50) {
                lines.add(line);
                next = word;
            }
            line = next;
        }
        lines.add(line);
        buttonX = field_22789 / 2 - 75;
        buttonY = field_22790 / 2 + lines.size() * 9;
    }

    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        int y = field_22790 / 2 - 30 - lines.size() * 9 / 2;
        boolean red = field_22785 instanceof class_5250 m && m.method_10866().has(class_124.field_1061);
        centred(g, field_22785.getString(), y, red ? 0xFFFF5555 : 0xFFFFFFFF);
        for (String l : lines) centred(g, l, y += 12, 0xFFFFFFFF);
        g.method_25294(buttonX, buttonY, buttonX + 150, buttonY + 20, 0xFF6F6F6F);
        centred(g, button.getString(), buttonY + 6, 0xFFFFFFFF);
    }

    private void centred(class_332 g, String s, int y, int argb) {
        g.method_51433(field_22793, s, (field_22789 - field_22793.method_1727(s)) / 2, y, argb, true);
    }

    /**
     * Only a left click inside the button runs the action; this stub has no button widget, so the
     * keyboard cannot press it as it can in the game.
     */
    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() != 0 || click.comp_4798() < buttonX || click.comp_4798() >= buttonX + 150
                || click.comp_4799() < buttonY || click.comp_4799() >= buttonY + 20) return false;
        onButton.run();
        return true;
    }

    @Override public boolean method_25422() { return closeOnEsc; }
}
