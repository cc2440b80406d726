/*
 * Helpers for parenthesised expressions: testing whether a string is one bracketed group,
 * stripping that outer pair, finding a group's closing index, and finding text that lies outside
 * any group.
 */
package fi.dalviria.pe.movida.util;

/**
 * Some additional functions for helping string manipulation
 */
public class StringUtil {

    /**
     * True only when the first '(' closes at the last character: "(a)" passes, while "(a)(b)"
     * fails because its first group closes at index 2, and an empty string fails.
     */
    public static boolean hasParenthesis(String input){
        boolean ret = input.length() > 0;
        if (ret)
            ret =  input.charAt(0) == '(';
        if (ret)
            ret = getParenthesisEndIndex(input, 0) == input.length() - 1;
        return ret;
    }

    public static String removeParenthesis(String input){
        if (hasParenthesis(input))
            input = input.substring(1, input.length() - 1);
        return input;
    }
    
    /**
     * Counts depth from start and returns the index where it falls back to zero, so a start not on
     * '(' returns start itself, and -1 means no balancing ')'.
     */
    public static int getParenthesisEndIndex(String in, int start){
        int count = 0, ret = -1;
        for (int i = start; i < in.length(); i++){
            char c = in.charAt(i);
            if (c == '(') {
                count++;
            } else if (c == ')') {
                count--;
            }
            if (count == 0) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    public static int indexOutOfParentheses(String lookFor, String in){
        int ret = -1;
        // Each '(' makes i jump to its matching ')', so searching "(a+b)+c" for "+" returns 5, not
        // 2; an unclosed '(' gives -1.
        for (int i = 0; i < in.length() && i != -1; i++){
            if (in.charAt(i) == '(') {
                i = getParenthesisEndIndex(in, i);
            }
            if (i == -1){
                ret = i;
                break;
            }
            if (in.startsWith(lookFor, i)){
                ret = i;
                break;
            }
        }
        return ret;
    }

    
    public static String removeWhiteSpace(String string){
        return string.replaceAll("\\s", "");
    }
    
}
