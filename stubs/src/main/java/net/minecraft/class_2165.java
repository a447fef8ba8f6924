// Stand-in for Minecraft's CommandSource: where a command's feedback goes.
package net.minecraft;

public interface class_2165 {
    /** Prints to standard output, as the launcher's console shows every message. */
    class_2165 field_17395 = new class_2165() {
        public void method_43496(class_2561 c) { System.out.println(c.getString()); }
        public boolean method_9200() { return true; }
        public boolean method_9202() { return true; }
        public boolean method_9201() { return false; }
    };

    void method_43496(class_2561 message);
    boolean method_9200();
    boolean method_9202();
    boolean method_9201();
}
