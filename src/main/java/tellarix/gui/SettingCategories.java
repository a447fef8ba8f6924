/*
 * Sorts the gameplay settings into categories for the settings screen and the chat menu. Each
 * category has a section heading it is shown under, a one-line blurb and its setting keys; ORDER
 * is the order the categories are shown in. A key in no category falls under "Other", which is
 * not in ORDER.
 */
package tellarix.gui;

import java.util.List;

public final class SettingCategories {
    private SettingCategories() {}

    private record Category(String name, String section, String blurb, List<String> keys) {}

    private static final List<Category> CATEGORIES = List.of(
            new Category("World", "Server", "What explosions and bots do to the world.",
                    List.of("block-explosions", "bot-advancements")),
            new Category("Chat", "Server", "Which messages players see when bots join.",
                    List.of("silent-commands", "null-join-messages")),
            new Category("Null team", "Server", "The team The Totem Of Null gathers.",
                    List.of("null-portal-team")),
            new Category("Combat", "Bots", "How bots pick and reach their fights.",
                    List.of("attack-range", "technique-chance", "shoot-ghasts", "spear-dash")),
            new Category("Mace", "Bots", "The wind charge launch, the smash and the stun slam.",
                    List.of("windcharge-mace", "wc-full-cooldown-discipline", "wc-crouch-boost",
                            "wc-hit-preference", "stun-slam", "stun-slam-variant", "stun-slam-chance")),
            new Category("Swaps", "Bots", "Hotbar swaps that change the weapon for one hit.",
                    List.of("spear-reach-swap", "detap-spear-mace", "detap-breach", "breach-swap",
                            "sword-wb-swap", "mace-swap")),
            new Category("Movement", "Bots", "Swimming, towering, bridging and marching.",
                    List.of("riptide-underwater", "build-up-min-height", "bridge-mode", "spread-out")));

    /** The category names in the order they are shown. */
    public static final List<String> ORDER = CATEGORIES.stream().map(Category::name).toList();

    /** The category of a setting key. */
    public static String of(String key) {
        for (Category c : CATEGORIES) {
            if (c.keys().contains(key)) return c.name();
        }
        return "Other";
    }

    /** The heading a category is shown under; empty for an unknown category. */
    public static String section(String name) {
        Category c = find(name);
        return c == null ? "" : c.section();
    }

    /** One line about a category; empty for an unknown category. */
    public static String blurb(String name) {
        Category c = find(name);
        return c == null ? "" : c.blurb();
    }

    private static Category find(String name) {
        for (Category c : CATEGORIES) {
            if (c.name().equals(name)) return c;
        }
        return null;
    }
}
