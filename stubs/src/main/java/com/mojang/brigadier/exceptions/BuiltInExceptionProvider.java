// Stand-in for Brigadier (not served by any registry here): the errors the parser itself raises.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * In Brigadier this name is an interface implemented by BuiltInExceptions, with many more error
 * kinds. Here it is a class that holds a subset of the messages itself.
 */
public class BuiltInExceptionProvider {
    private final SimpleCommandExceptionType unknownCommand = simple("Unknown or incomplete command, see below for error");
    private final SimpleCommandExceptionType unknownArgument = simple("Incorrect argument for command");
    private final SimpleCommandExceptionType expectedSeparator =
            simple("Expected whitespace to end one argument, but found trailing data");
    private final DynamicCommandExceptionType parseException = new DynamicCommandExceptionType("Could not parse command: %s");
    private final SimpleCommandExceptionType expectedInt = simple("Expected integer");
    private final DynamicCommandExceptionType invalidInt = new DynamicCommandExceptionType("Invalid integer '%s'");
    private final SimpleCommandExceptionType expectedDouble = simple("Expected double");
    private final DynamicCommandExceptionType invalidDouble = new DynamicCommandExceptionType("Invalid double '%s'");
    private final SimpleCommandExceptionType expectedBool = simple("Expected bool");
    private final DynamicCommandExceptionType invalidBool =
            new DynamicCommandExceptionType("Invalid bool, expected true or false but found '%s'");
    private final SimpleCommandExceptionType expectedStartOfQuote = simple("Expected quote to start a string");
    private final SimpleCommandExceptionType expectedEndOfQuote = simple("Unclosed quoted string");
    private final DynamicCommandExceptionType invalidEscape =
            new DynamicCommandExceptionType("Invalid escape sequence '%s' in quoted string");
    /**
     * In Brigadier these two are two-value exception types. Here one format string takes both
     * values, the found value as %1$s and the bound as %2$s. So a value of 3 against a minimum of
     * 5 reads "Integer must not be less than 5, found 3".
     */
    private final DynamicCommandExceptionType integerTooLow = new DynamicCommandExceptionType("Integer must not be less than %2$s, found %1$s");
    private final DynamicCommandExceptionType integerTooHigh = new DynamicCommandExceptionType("Integer must not be more than %2$s, found %1$s");
    private final DynamicCommandExceptionType literalIncorrect = new DynamicCommandExceptionType("Expected literal %s");

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    public SimpleCommandExceptionType dispatcherUnknownCommand() {
        return unknownCommand;
    }

    public SimpleCommandExceptionType dispatcherUnknownArgument() {
        return unknownArgument;
    }

    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() {
        return expectedSeparator;
    }

    public DynamicCommandExceptionType dispatcherParseException() {
        return parseException;
    }

    public SimpleCommandExceptionType readerExpectedInt() {
        return expectedInt;
    }

    public DynamicCommandExceptionType readerInvalidInt() {
        return invalidInt;
    }

    public SimpleCommandExceptionType readerExpectedDouble() {
        return expectedDouble;
    }

    public DynamicCommandExceptionType readerInvalidDouble() {
        return invalidDouble;
    }

    public SimpleCommandExceptionType readerExpectedBool() {
        return expectedBool;
    }

    public DynamicCommandExceptionType readerInvalidBool() {
        return invalidBool;
    }

    public SimpleCommandExceptionType readerExpectedStartOfQuote() {
        return expectedStartOfQuote;
    }

    public SimpleCommandExceptionType readerExpectedEndOfQuote() {
        return expectedEndOfQuote;
    }

    public DynamicCommandExceptionType readerInvalidEscape() {
        return invalidEscape;
    }

    public DynamicCommandExceptionType integerTooLow() {
        return integerTooLow;
    }

    public DynamicCommandExceptionType integerTooHigh() {
        return integerTooHigh;
    }

    public DynamicCommandExceptionType literalIncorrect() {
        return literalIncorrect;
    }
}
