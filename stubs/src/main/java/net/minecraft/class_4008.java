// Stand-in for Minecraft's SplashManager: picks the title screen's splash from its list.
package net.minecraft;

import java.util.List;
import java.util.Random;

public class class_4008 {
    private static final Random RANDOM = new Random();
    private final List<String> field_17906 = List.of("Also try the nether!", "Blocky!", "Made in Java!", "Twenty ticks a second!");

    public class_8519 method_18174() {
        return new class_8519(field_17906.get(RANDOM.nextInt(field_17906.size())));
    }
}
