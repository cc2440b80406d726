package fi.dalviria.pe.fast.sparql.arq.function;

import com.hp.hpl.jena.shared.PrefixMapping;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.parser.StringSource;

/**
 * A parser for the path expressions. The contents of the parsed path expression are very limited.
 */
public class PathExpressionParser {
    /** The input source. */
    private StringSource source = new StringSource();
    /** The vocabulary to match the QNames against when parsing. */
    private PrefixMapping prefixMapping;
    
    /**
     * Parses a string into a path expression.
     * 
     * @param string The string to parse.
     * @param prefixMapping A set of prefix mappings used to expand the prefix mapping nodes.
     * 
     * @return A path expression composed of the given string elements.
     * 
     * @throws ParseException Thrown in the event of a parsing failure, for example an opening group without a closing
     * group parenthesis or an unknown character sequence.
     */
    public synchronized PathExpression parse(String string, PrefixMapping prefixMapping) throws ParseException {
        // The finally block clears the parser state, so a failed parse leaves nothing behind; the
        // method is synchronized because the parser keeps its state in fields.
        try {
            source.setString(string);
            this.prefixMapping = prefixMapping;
            
            // The whole string is parsed as one sequence ending at its length.
            return parseExpression(string.length());
        } finally {
            this.prefixMapping = null;
            source.setString(null);
        }
    }
    
    /**
     * Parses an expression terminated with an index.
     * 
     * @param endIndex The index after which the expression should be terminated (inclusive).
     * 
     * @return A path expression structure.
     * 
     * @throws ParseException Thrown in the event of a parsing failure, for example an opening group without a closing
     * group parenthesis or an unknown character sequence.
     */
    private PathExpression parseExpression(int endIndex) throws ParseException {
        // Simplified expression parsing.
        PathExpression segment = parseSegment();
        return parseRestOfSequence(segment, endIndex);
    }
    
    /**
     * Attempts to parse the remaining segments of a sequence. In the case there is only one paramter, that expression
     * is returned. In the case there are more segments, they are processed recursively and added to the input segment.
     * 
     * @param start The first parsed segment.
     * @param endIndex The maximum index after which no more segments should be added.
     * @return The rest of the sequence, or the given expression.
     * @throws ParseException Thrown in the event of a parsing failure, for example an opening group without a closing
     * group parenthesis or an unknown character sequence.
     */
    private PathExpression parseRestOfSequence(PathExpression start, int endIndex) throws ParseException {
        // The sequence ends exactly at endIndex; anything after a segment must be a separator,
        // otherwise consume fails.
        if(source.getPointer() == endIndex) return start;
        
        // Has open sequence.
        source.consume(PathExpression.SEGMENT_SEPARATOR);
        PathExpression segment = parseSegment();
        // Sequences are built left-nested: a/b/c becomes Sequence(Sequence(a, b), c).
        Sequence sequence = new Sequence(start, segment, prefixMapping);
        
        return parseRestOfSequence(sequence, endIndex);
    }
    
    /**
     * Parses a segment of the path expression. A segment is a sequence of characters that can be treated as a single
     * unit. For example, a string token, possibly combined with a quantifier to either one or zero or more occurrences
     * of the token, or a group of tokens which are handled in a recursive search, possibly with a quantifier.
     * 
     * @return A segment of the path, which may be more complex than a simple token.
     * @throws ParseException Thrown in the event of a parsing failure, for example an opening group without a closing
     * group parenthesis or an unknown character sequence.
     */
    private PathExpression parseSegment() throws ParseException {
        PathExpression segment = null;
        
        if(source.poll(PathExpression.GROUP_START)) {
            // The matching ")" is found before consuming "(", so the inner expression is parsed
            // only up to the group end.
            int groupEnd = StringUtility.findClosingSequence(PathExpression.GROUP_START, PathExpression.GROUP_END,
                    source.getString(), source.getPointer());
            
            source.consume(PathExpression.GROUP_START);
            // The group contents end just before the closing parenthesis.
            PathExpression group = parseExpression(groupEnd);
            source.consume(PathExpression.GROUP_END);

            // Quantification may be applied to groups.
            if(source.poll(PathExpression.ONE_OR_MORE)) {
                segment = new OneOrMore(group, prefixMapping);
                source.consume(PathExpression.ONE_OR_MORE);
            } else if(source.poll(PathExpression.ZERO_OR_MORE)) {
                segment = new ZeroOrMore(group, prefixMapping);
                source.consume(PathExpression.ZERO_OR_MORE);
            } else {
                segment = group;
            }
        } else {
            // Not a group, parse as a single atom.
            segment = parseAtom();
            
            // Atoms can be quantified.
            if(source.poll(PathExpression.ONE_OR_MORE)) {
                segment = new OneOrMore(segment, prefixMapping);
                source.consume(PathExpression.ONE_OR_MORE);
            } else if(source.poll(PathExpression.ZERO_OR_MORE)) {
                segment = new ZeroOrMore(segment, prefixMapping);
                source.consume(PathExpression.ZERO_OR_MORE);
            }
        }
        
        
        return segment;
    }
    
    /**
     * Parses an atom from the string. An atom is either an URI or QName.
     * 
     * @return An atom.
     * @throws ParseException Thrown in the event of a parsing failure, for example an opening group without a closing
     * group parenthesis or an unknown character sequence.
     */
    private PathExpression parseAtom() throws ParseException {
        if(source.poll(PathExpression.QNAME_START)) {
            int qnameEnd = StringUtility.findClosingSequence(PathExpression.QNAME_START, PathExpression.QNAME_END,
                    source.getString(), source.getPointer());
            
            // A negative index means no closing bracket was found.
            if(qnameEnd < 0) throw new ParseException("Unclosed QName at index " + source.getPointer() + "!");
            
            source.consume(PathExpression.QNAME_START);
            // The text between the brackets becomes the QName, which is resolved with the prefix
            // mapping.
            String qname = source.consume(qnameEnd);
            source.consume(PathExpression.QNAME_END);
            
            return new QNamePath(qname, prefixMapping);
        } else if(source.poll(PathExpression.URI_START)) {
            int uriEnd = StringUtility.findClosingSequence(PathExpression.URI_START, PathExpression.URI_END,
                    source.getString(), source.getPointer());
            
            if(uriEnd < 0) throw new ParseException("Unclosed URI at index " + source.getPointer() + "!");
            
            source.consume(PathExpression.URI_START);
            String uri = source.consume(uriEnd);
            source.consume(PathExpression.URI_END);
            
            return new UriPath(uri, prefixMapping);
        }
        
        // Not a valid token.
        throw new ParseException();
    }
}
