// Stand-in for Minecraft's ClientSuggestionProvider: the source the client's command tree is parsed with.
package net.minecraft;

public class class_637 {
}
