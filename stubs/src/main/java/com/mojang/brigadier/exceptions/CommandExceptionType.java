// Part of the stand-in for Mojang's Brigadier: marks a kind of command syntax error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
