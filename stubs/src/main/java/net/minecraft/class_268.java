// Stand-in for Minecraft's PlayerTeam: a scoreboard team's name, colour and prefix.
package net.minecraft;

public class class_268 {
    private final String name;
    private class_124 colour = class_124.field_1070;
    private class_2561 prefix = class_2561.method_43470("");

    public class_268(String name) { this.name = name; }

    public String method_1197() { return name; }
    public void method_1141(class_124 colour) { this.colour = colour; }
    public class_124 method_1202() { return colour; }
    public void method_1138(class_2561 prefix) { this.prefix = prefix; }
    public class_2561 method_1144() { return prefix; }
}
