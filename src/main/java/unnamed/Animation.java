/*
 * Named set of parallel short arrays giving x, y, width and height per entry, kept by reference.
 */
package unnamed;

public final class Animation {

    public String name;
    public short[] xs;
    public short[] ys;
    public short[] widths;
    public short[] heights;

    public Animation(String name, short[] xs, short[] ys, short[] widths, short[] heights) {
        this.name = name;
        this.xs = xs;
        this.ys = ys;
        this.widths = widths;
        this.heights = heights;
    }
}
