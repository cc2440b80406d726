package fi.dalviria.pe.fast.orchestrationtools.utilities.string;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtility {

	public static final String XSD_DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

	public static final String[] EMPTY_ARRAY = new String[0];

	public static final String NEW_LINE = getNewLine();

	public static String readString(InputStream inputStream) {
		return readString(inputStream, CharacterSet.UTF8.getName());
	}

	/**
	 * Reads the content of an input stream character-by-character with specified character set.
	 * @param inputStream
	 * @param encoding
	 * @return
	 */
	public static String readString(InputStream inputStream, String encoding) {
		StringWriter writer = new StringWriter();
		char[] buffer = new char[1024];

		// The reader, and with it the given stream, is closed after reading.
		try (Reader reader = new BufferedReader(new InputStreamReader(
				inputStream, encoding))) {
			int numCharacters = 0;

			while ((numCharacters = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, numCharacters);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return writer.toString();
	}

	public static String readString(String sourceUrl) {
		String string = null;
		URI uri = URI.create(sourceUrl);

		try {
			InputStream inputStream = uri.toURL().openStream();

			string = readString(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return string;
	}

	/**
	 * Normalizes white space in the string so that only one space will be between
	 * words.
	 * 
	 * @param string
	 * @return
	 */
	public static final String normalizeWhiteSpace(String string) {
		string = string.trim();
		string = string.replaceAll("\\s+", " ");
		// Example: " f(  a   b ) " becomes "f(a b)".
		string = string.replaceAll("\\(\\s+", "(");
		string = string.replaceAll("\\s+\\)", ")");

		return string;
	}

	public static String getDateTimeString() {
		final Date date = new Date();

		return getDateTimeString(date);
	}

	/**
	 * Returns date and time for string type XSD:dateTime.
	 * 
	 * @param date
	 * @return
	 */
	public static String getDateTimeString(Date date) {
		// No time zone designator is written; the time is in the JVM default zone.
		DateFormat formatter = new SimpleDateFormat(XSD_DATE_TIME_PATTERN);

		return formatter.format(date);
	}

	public static String getDateTimeString(Calendar calendar) {
		return getDateTimeString(calendar.getTime());
	}

    /**
     * Extract the first part of the names which is the same.
     */
    public static String greatestCommonPrefix(String string1, String string2) {
        // Example: "abcd" and "abxy" give "ab"; if one string is a prefix of the other, the
        // shorter is returned.
        int minLength = Math.min(string1.length(), string2.length());
        int endIndex = minLength;

        
        for (int i = 0; i < minLength; i++) {
            if (string1.charAt(i) != string2.charAt(i)) {
                endIndex = i;
                break;
            }
        }

        return string1.substring(0, endIndex);
    }

    /**
     * Returns the new line as a string according to the current platform.
     * @return
     */
    private static String getNewLine() {
        return System.getProperty("line.separator");
    }

	public static String[] getTokens(String string) {
		// Avoids split returning [""] for an empty string; leading whitespace still yields an
		// empty first token.
		if (string.isEmpty()) {
			return EMPTY_ARRAY;
		}

		return string.split("\\s+");
	}

	/**
	 * Finds the location in the string where bracket beginning in 0 ends. Use
	 * for example to parse sequences in predicate expression.
	 * 
	 * @param string
	 * @return
	 */
	public static int findClosingBracket(String string) {
		char openingBracket = string.charAt(0);
		char closingBracket;

		switch (openingBracket) {
		case '(':
			closingBracket = ')';
			break;
		case '[':
			closingBracket = ']';
			break;
		case '{':
			closingBracket = '}';
			break;
		default:
			throw new IllegalArgumentException("The string '" + string
					+ "' does not start with '(', '[', or '{'!");
		}

		return findClosingSequence(String.valueOf(openingBracket),
				String.valueOf(closingBracket), string, 0);

	}

	/**
	 * Finds the location in the string where closing tag for an opening tag
	 * ends.
	 * 
	 * @param openingSequence
	 * @param closingSequence
	 * @param string
	 * @param offset
	 * @return
	 */
	public static int findClosingSequence(String openingSequence,
			String closingSequence, String string, int offset) {

		int balance = 0;

		// The opening sequence decrements and the closing one increments, so the first character
		// must open for this to work; the index of the matching closer is returned.
		for (int i = offset; i < string.length(); i++) {
			if (string.startsWith(openingSequence, i)) {
				balance--;
			}

			else if (string.startsWith(closingSequence, i)) {
				balance++;
			}

			if (balance == 0) {
				return i;
			}
		}

		// Reached the end, no matching bracket.
		return -1;
	}

	/**
	 * Insert line breaks into lines in the string.
	 * @param text
	 * @param lineLength
	 * @return
	 */
	public static String breakIntoLines(String text, int lineLength) {
	    final String newline = getNewLine();
	    
        // Text already short enough, or a non-positive length, is returned unchanged.
        if (text == null || text.length() <= lineLength || lineLength <= 0) {
            return text;
        }
	    
        StringBuilder builder = new StringBuilder();
        StringReader reader = new StringReader(text);

        BufferedReader buffered = new BufferedReader(reader);

        String line = null;
        
        try {
            while ( (line = buffered.readLine()) != null) {
                if (line.length() <= lineLength) {
                    builder.append(line);
                    // Lines are rejoined with the platform line separator.
                    builder.append(newline);
                } else {
                    breakIntoLines(line, 0, builder, lineLength);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            
            builder.setLength(0);
            text = text.replaceAll("\\s*\\n+\\s*", " ");

            breakIntoLines(text, 0, builder, lineLength);

            // This path returns the flattened text, not the builder contents.
            return text;
        } 
        
        return builder.toString();
	}
	
    /**
     * Inserts line breaks into the string.
     * @param text
     * @param fromIndex
     * @param builder
     * @param lineLength
     */
    private static void breakIntoLines(String text, int fromIndex, StringBuilder builder, int lineLength) {       
        // A break is made at the first space at or after lineLength - 1; a line without such a
        // space stays unbroken.
        int end = text.indexOf(' ', lineLength - 1);
        int start = 0;
        
        // Inserts the line breaks whenever the next space character is encountered.
        while (start < text.length() && start >= 0 && end > 0) {
            builder.append(text.substring(start, end).trim());
            start = end;
            // Each later break is searched at least lineLength characters past the previous space.
            end = text.indexOf(' ', end + lineLength);
            
            // Add a new line.
            builder.append(NEW_LINE);
        }
        
        // Add the remaining bit.
        if (start < text.length() - 1) {
            builder.append(text.substring(start).trim());
            builder.append(NEW_LINE);
        }      
    }
}
