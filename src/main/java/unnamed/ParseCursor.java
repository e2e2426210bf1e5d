/*
 * ConditionChecker's parse cursor: the parsed value and the index in the string, both starting at zero.
 */
package unnamed;

final class ParseCursor {
    public int value = 0;
    public int index = 0;
}
