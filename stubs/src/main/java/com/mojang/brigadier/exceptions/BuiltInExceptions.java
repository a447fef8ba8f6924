// Part of the stand-in for Mojang's Brigadier: the error kinds the reader, the argument types and the dispatcher raise.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * This stub does not implement BuiltInExceptionProvider, which Brigadier's class does. It also has
 * no kinds for long bounds, readerExpectedStartOfQuote, readerInvalidLong, readerExpectedLong or
 * dispatcherParseException. Its fields are per instance rather than static, so the kinds are
 * shared only through the single CommandSyntaxException.BUILT_IN_EXCEPTIONS instance.
 */
public class BuiltInExceptions {
    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType quoted(String before, String after) {
        return new DynamicCommandExceptionType(v -> new LiteralMessage(before + v + after));
    }

    /** "<kind> must not be less|more than <limit>, found <found>", created with (found, limit). */
    private static Dynamic2CommandExceptionType bound(String kind, String side) {
        return new Dynamic2CommandExceptionType((found, limit) ->
            new LiteralMessage(kind + " must not be " + side + " than " + limit + ", found " + found));
    }

    private final Dynamic2CommandExceptionType doubleTooLow = bound("Double", "less");
    private final Dynamic2CommandExceptionType doubleTooHigh = bound("Double", "more");
    private final Dynamic2CommandExceptionType floatTooLow = bound("Float", "less");
    private final Dynamic2CommandExceptionType floatTooHigh = bound("Float", "more");
    private final Dynamic2CommandExceptionType integerTooLow = bound("Integer", "less");
    private final Dynamic2CommandExceptionType integerTooHigh = bound("Integer", "more");
    private final DynamicCommandExceptionType literalIncorrect = quoted("Expected literal ", "");
    private final SimpleCommandExceptionType readerExpectedEndOfQuote = simple("Unclosed quoted string");
    private final DynamicCommandExceptionType readerInvalidEscape = quoted("Invalid escape sequence '", "' in quoted string");
    private final DynamicCommandExceptionType readerInvalidBool = quoted("Invalid bool, expected true or false but found '", "'");
    private final DynamicCommandExceptionType readerInvalidInt = quoted("Invalid integer '", "'");
    private final SimpleCommandExceptionType readerExpectedInt = simple("Expected integer");
    private final DynamicCommandExceptionType readerInvalidDouble = quoted("Invalid double '", "'");
    private final SimpleCommandExceptionType readerExpectedDouble = simple("Expected double");
    private final DynamicCommandExceptionType readerInvalidFloat = quoted("Invalid float '", "'");
    private final SimpleCommandExceptionType readerExpectedFloat = simple("Expected float");
    private final SimpleCommandExceptionType readerExpectedBool = simple("Expected bool");
    private final DynamicCommandExceptionType readerExpectedSymbol = quoted("Expected '", "'");
    private final SimpleCommandExceptionType dispatcherUnknownCommand = simple("Unknown command");
    private final SimpleCommandExceptionType dispatcherUnknownArgument = simple("Incorrect argument for command");
    private final SimpleCommandExceptionType dispatcherExpectedArgumentSeparator =
        simple("Expected whitespace to end one argument, but found trailing data");

    public Dynamic2CommandExceptionType doubleTooLow() { return doubleTooLow; }
    public Dynamic2CommandExceptionType doubleTooHigh() { return doubleTooHigh; }
    public Dynamic2CommandExceptionType floatTooLow() { return floatTooLow; }
    public Dynamic2CommandExceptionType floatTooHigh() { return floatTooHigh; }
    public Dynamic2CommandExceptionType integerTooLow() { return integerTooLow; }
    public Dynamic2CommandExceptionType integerTooHigh() { return integerTooHigh; }
    public DynamicCommandExceptionType literalIncorrect() { return literalIncorrect; }
    public SimpleCommandExceptionType readerExpectedEndOfQuote() { return readerExpectedEndOfQuote; }
    public DynamicCommandExceptionType readerInvalidEscape() { return readerInvalidEscape; }
    public DynamicCommandExceptionType readerInvalidBool() { return readerInvalidBool; }
    public DynamicCommandExceptionType readerInvalidInt() { return readerInvalidInt; }
    public SimpleCommandExceptionType readerExpectedInt() { return readerExpectedInt; }
    public DynamicCommandExceptionType readerInvalidDouble() { return readerInvalidDouble; }
    public SimpleCommandExceptionType readerExpectedDouble() { return readerExpectedDouble; }
    public DynamicCommandExceptionType readerInvalidFloat() { return readerInvalidFloat; }
    public SimpleCommandExceptionType readerExpectedFloat() { return readerExpectedFloat; }
    public SimpleCommandExceptionType readerExpectedBool() { return readerExpectedBool; }
    public DynamicCommandExceptionType readerExpectedSymbol() { return readerExpectedSymbol; }
    public SimpleCommandExceptionType dispatcherUnknownCommand() { return dispatcherUnknownCommand; }
    public SimpleCommandExceptionType dispatcherUnknownArgument() { return dispatcherUnknownArgument; }
    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return dispatcherExpectedArgumentSeparator; }
}
