/*
 * Mutable row and column pair, both starting at zero.
 */
package unnamed;

final class ParseCursor {
    public int row = 0;
    public int column = 0;
}
