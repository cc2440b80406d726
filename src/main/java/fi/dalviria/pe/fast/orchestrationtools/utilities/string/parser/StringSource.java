package fi.dalviria.pe.fast.orchestrationtools.utilities.string.parser;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used by various parsers to handle string reading.
 *
 *
 */
public class StringSource {

    private static final Pattern whiteSpacePattern = Pattern.compile("[\\s]+");

    /**
     * A token must be followed by at least one white space character, so a final word at the end
     * of the string never matches this pattern.
     */
    private static final Pattern tokenPattern = Pattern.compile("[\\S]+[\\s]+");

    private String string;
    private int pointer;

    private Matcher tokenMatcher;
    private Matcher whiteSpaceMatcher;

    public StringSource(String string) {

        setString(string);
    }

    public StringSource() {

        this(null);
    }

    public String getString() {

        return string;
    }

    /**
     * Replacing the string rewinds the pointer and rebuilds both matchers; with a null string the
     * matchers are null, so any parsing call then fails.
     */
    public void setString(String string) {

        pointer = 0;

        this.string = string;

        if (string != null) {
            tokenMatcher = tokenPattern.matcher(string);
            whiteSpaceMatcher = whiteSpacePattern.matcher(string);
        } else {
            tokenMatcher = null;
            whiteSpaceMatcher = null;
        }
    }

    public int getPointer() {

        return pointer;
    }

    /**
     * Returns the text from the pointer up to endIndex and moves the pointer there; endIndex must
     * not be below the pointer.
     */
    public String consume(int endIndex) {

        String token = string.substring(getPointer(), endIndex);
        pointer = endIndex;
        return token;
    }

    //TODO: support for white-space?
    /**
     * Consumes the given string at the current pointer position.
     * <p>
     *     White space in front of the given string is not skipped.
     *
     * @param token The string expected at the current position.
     * @throws ParseException If the next characters do not match the given string.
     */
    public void consume(String token) throws ParseException {

        if (!string.startsWith(token, pointer)) {

            if (pointer < string.length())
                throw new ParseException("Encountered '" + string.charAt(pointer) + "' at index " + pointer + "! Expected '" + token + "'!");
            else
                throw new ParseException("Missing expected content '" + token + "' at index " + pointer + "!");
        }

        pointer += token.length();
    }

    /**
     * Consumes the given token.
     * <p>
     *     White space is allowed in front of the token.
     *
     * @param token The expected token.
     * @throws ParseException If the next token does not match the given one.
     */
    public void consumeToken(String token) throws ParseException {

        token = token.trim();

        // Skip leading white space.
        int startIndex = pointer;

        // Only white space starting exactly at the pointer is skipped; a later white space run is
        // ignored.
        if (whiteSpaceMatcher.find(pointer) && whiteSpaceMatcher.start() == pointer) {
            startIndex = whiteSpaceMatcher.end();
        }

        if (!string.startsWith(token, startIndex)) {

            if (startIndex < string.length())
                throw new ParseException("Encountered '" + string.charAt(startIndex) + "' at index " + startIndex + "! Expected '" + token + "'!");
            else
                throw new ParseException("Missing expected content '" + token + "' at index " + startIndex + "!");
        }

        // The pointer is moved past the leading white space first, then past the token itself, so
        // the final substring starts at the token.
        consumeWhiteSpace();

        consume(startIndex + token.length());
    }

    /**
     * Checks if the scanned string begins with the given substring at the current scanner position.
     *
     * @param prefix The substring to check for.
     * @return True if the substring is found at the current position.
     */
    public boolean poll(String prefix) {

        return string.startsWith(prefix, pointer);
    }

    public boolean pollToken(String token) {

        token = token.trim();

        // Skip leading white space.
        int startIndex = pointer;

        if (whiteSpaceMatcher.find(pointer) && whiteSpaceMatcher.start() == pointer) {
            startIndex = whiteSpaceMatcher.end();
        }

        return string.startsWith(token, startIndex);
    }

    /**
     * Polls for one complete word.
     *
     * @return The next word, or null if none is found.
     */
    public String pollNextToken() {

        return pollNextToken(string.length());
    }

    /**
     * Looks up the first word from the current pointer position to the given end index.
     * <p>
     * Leading white space is skipped and the word ends at the next white space or at the end index.
     *
     * @param endIndex The index where the lookup stops.
     * @return The found word, or null if none is found.
     */
    public String pollNextToken(int endIndex) {

        return pollToken(pointer, endIndex);
    }

    /**
     * Looks up the first word between the given indices without consuming it.
     *
     * @param startIndex The index where the lookup starts.
     * @param endIndex The index where the lookup stops.
     * @return The found word, or null if none is found.
     * @see #pollNextToken(int)
     */
    public String pollToken(int startIndex, int endIndex) {

        // Leading white space at startIndex is skipped before the bounds are checked.
        if (whiteSpaceMatcher.find(startIndex) && whiteSpaceMatcher.start() == startIndex) {
            startIndex = whiteSpaceMatcher.end();
        }

        if (startIndex > endIndex)
            return null;

        // The word ends at the first white space before endIndex; e.g. "  ab cd" from 0 to 7 gives
        // "ab".
        if (whiteSpaceMatcher.find(startIndex) && whiteSpaceMatcher.start() < endIndex)
            endIndex = whiteSpaceMatcher.start();

        if (startIndex >= endIndex)
            return null;

        return string.substring(startIndex, endIndex);
    }

    /**
     * Polls one token.
     *
     * @return The polled token, trimmed.
     */
    public String poll() {

        return poll(getString().length());
    }

    /**
     * Polls less than the next word.
     *
     *
     * @param endIndex The end index used when no token is found.
     * @return The polled text, trimmed.
     */
    public String poll(int endIndex) {

        return poll(pointer, endIndex);
    }

    /**
     * Nothing here moves the pointer.
     */
    public String poll(int startIndex, int endIndex) {

        // The start index passed in is replaced whenever a token is found anywhere after the
        // pointer, not just at the pointer; otherwise the given range is used as is.
        if (tokenMatcher.find(getPointer())) {
            startIndex = tokenMatcher.start();
            endIndex = tokenMatcher.end();
        }

        return string.substring(startIndex, endIndex).trim();
    }

    /**
     * Consumes one token.
     *
     * @return The consumed token, trimmed.
     */
    public String consumeNextToken() {

        return consumeNextToken(getString().length());
    }

    /**
     * Consumes less than the next word.
     *
     * @param endIndex The end index used when no token is found.
     * @return The consumed text, trimmed.
     */
    public String consumeNextToken(int endIndex) {

        int startIndex = pointer;

        // If no token with trailing white space remains, the rest up to endIndex is taken, which
        // is how the last word of the string is consumed.
        if (tokenMatcher.find(getPointer())) {
            startIndex = tokenMatcher.start();
            endIndex = tokenMatcher.end();
            pointer = endIndex;
        } else {
            pointer = endIndex;
        }

        return string.substring(startIndex, endIndex).trim();
    }

    /**
     * Consumes the found white space characters from the string starting at current pointer position.
     *
     * @return The number of consumed characters.
     */
    public int consumeWhiteSpace() {

        int consumed = 0;

        if (whiteSpaceMatcher.find(pointer)) {

            int start = whiteSpaceMatcher.start();

            if (start == pointer) {

                consumed = whiteSpaceMatcher.end() - pointer;
                pointer += consumed;
            }
        }

        return consumed;
    }

    /**
     * Checks whether the space at current pointer can be divided into multiple complete tokens.
     * <p>
     * Returns true if there is a whitespace between two non-whitespace parts and both
     * of the parts end before the given end index.
     *
     * @param endIndex The index where the check stops.
     * @return True if multiple tokens are found.
     */
    public boolean hasMultipleTokens(int endIndex) {

        if (!whiteSpaceMatcher.find(pointer))
            return false;

        int whiteSpaceIndex = whiteSpaceMatcher.start();

        // This checks the pointer position, so leading white space is not a separator.
        if (whiteSpaceIndex == pointer) {

            // Handle situation when starting in middle of a token.
            if (whiteSpaceMatcher.end() > endIndex)
                return false;

            if (!whiteSpaceMatcher.find(whiteSpaceMatcher.end()))
                return false;
        }

        // True only when the white space found ends at or before endIndex.
        return whiteSpaceMatcher.end() <= endIndex;
    }

    /**
     * Like consumeUntil, but the consumed text must hold no white space; on failure the pointer is
     * left where it was.
     */
    public String consumeTokenUntil(String borderString) throws ParseException {

        int endIndex = string.indexOf(borderString, pointer);

        if (endIndex < 0)
            throw new ParseException("Border string '" + borderString + "' not found!");

        String result = string.substring(pointer, endIndex);

        // White space starting exactly at endIndex is allowed, because the check stops before the
        // border string.
        if (whiteSpaceMatcher.find(pointer) && whiteSpaceMatcher.start() < endIndex)
            throw new ParseException("'" + result + "' contains white space!");

        pointer = endIndex;

        return result;
    }

    /**
     * Consumes until indicates border string is found.
     * <p>
     * The border string itself is not consumed.
     *
     * @param borderString The string that ends the consumed part.
     * @return The consumed text.
     * @throws ParseException If no matching substring is found.
     */
    public String consumeUntil(String borderString) throws ParseException {

        int endIndex = string.indexOf(borderString, pointer);

        if (endIndex < 0)
            throw new ParseException("Border string '" + borderString + "' not found!");

        String result = string.substring(pointer, endIndex);

        pointer = endIndex;

        return result;
    }
}
