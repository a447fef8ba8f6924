// Stand-in for Minecraft's ChestBlockEntity: the 27 slots of a placed chest. Block event 1 (how many
// have its lid open) is taken, but no lid is drawn, so nothing keeps the count.
package net.minecraft;

public class class_2595 extends class_2586 implements class_1263 {
    private final class_2371<class_1799> items = class_2371.method_10213(27, class_1799.field_8037);

    public class_2595(class_2338 pos) { super(pos); }

    @Override public int method_5439() { return items.size(); }
    @Override public class_1799 method_5438(int slot) { return items.get(slot); }
    @Override public void method_5447(int slot, class_1799 stack) { items.set(slot, stack); }
    @Override public void method_5431() { }

    @Override public boolean method_11004(int type, int data) { return type == 1; }
}
