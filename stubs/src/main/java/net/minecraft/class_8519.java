// Stand-in for Minecraft's SplashRenderer: the yellow line on the title screen.
package net.minecraft;

public class class_8519 {
    private final String field_44667;

    public class_8519(String splash) { this.field_44667 = splash; }

    public String text() { return field_44667; }
}
