// Stand-in for Minecraft's ItemStack: an item id and a count.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799("minecraft:air", 0);
    private final String item;
    private int count;

    public class_1799(String item, int count) { this.item = item; this.count = count; }

    public String itemId() { return item; }
    public boolean method_7960() { return count <= 0 || item.equals("minecraft:air"); }
    public int method_7947() { return method_7960() ? 0 : count; }
    /** The name shown for the stack; the stand-in has no item names, so it is the item id. */
    public class_2561 method_7964() { return class_2561.method_43470(item); }
    public void method_7939(int count) { this.count = count; }
    public class_1799 method_7972() { return new class_1799(item, count); }
    @Override public String toString() { return count + " " + item; }
}
