// Part of the stand-in for Mojang's Brigadier: anything that reads as a plain text message.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
