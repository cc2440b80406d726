/*
 * Walks a StringSource through one expression token by token, then checks two parse error
 * messages. The first comes from content missing at the end of the input. The second comes from an
 * unexpected character where a different token was expected.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.string.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;

import org.junit.Test;

/**
 * The scanner under the hand-written expression parsers: tokens, white space and the parse
 * errors for unexpected or missing content.
 */
public class StringSourceTest {

    @Test
    public void scansTokensAndReportsUnexpectedContent() throws Exception {
        // The leading blanks are skipped before the first token is matched.
        StringSource source = new StringSource("  hasPart some (Wheel)");
        source.consumeToken("hasPart");
        assertEquals("some", source.consumeNextToken());
        // pollToken only looks ahead, so the parenthesis is still there for consumeToken on the
        // next line.
        assertTrue(source.pollToken("("));
        source.consumeToken("(");
        // consumeUntil returns the text before the closing parenthesis and leaves the parenthesis
        // to be consumed.
        assertEquals("Wheel", source.consumeUntil(")"));
        source.consume(")");

        try {
            // The input is used up, so the expected content is reported as missing.
            source.consume("x");
            fail();
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Missing expected content 'x'"));
        }
        try {
            new StringSource("and").consumeToken("or");
            fail();
        } catch (ParseException e) {
            // The error names the first character found and its index in the input.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Encountered 'a' at index 0"));
        }
    }
}
