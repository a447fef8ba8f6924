// Stand-in for Minecraft's PlayerTeam: a scoreboard team's colour. Its name and prefix show nowhere in
// the stand-in, so it keeps neither.
package net.minecraft;

public class class_268 {
    private class_124 colour = class_124.field_1070;

    public class_268(String name) { }

    public void method_1141(class_124 colour) { this.colour = colour; }
    public class_124 method_1202() { return colour; }
    public void method_1138(class_2561 prefix) { }
}
