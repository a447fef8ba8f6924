// Stand-in for Minecraft's Component: text whose plain string is what the console prints.
package net.minecraft;

public interface class_2561 {
    String getString();

    static class_5250 method_43470(String text) { return new class_5250(text); }
    /** A translatable text; the stand-in knows the chat line format and fills %s from its arguments. */
    static class_5250 method_43469(String key, Object... args) {
        String fmt = "chat.type.text".equals(key) ? "<%s> %s" : key;
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof class_2561 c ? c.getString() : String.valueOf(args[i]);
        return new class_5250(fmt.contains("%s") ? String.format(fmt, plain) : fmt);
    }
}
