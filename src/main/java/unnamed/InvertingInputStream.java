/*
 * Input stream that returns each byte bitwise inverted, e.g. 0x3C reads as 0xC3. End of stream
 * passes through as -1, and a read error also reads as -1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class InvertingInputStream extends InputStream {
    public InvertingInputStream(InputStream source) {
        super();
        this.source = source;
    }

    public final int read() {
        try {
            int data;
            if((data = source.read()) != -1)
                return ~data & 0xFF;
            else
                return data;
        }
        catch(Exception ex) {
            GameCanvas.ignore(ex);
            return -1;
        }
    }

    public final void close() throws IOException {
        source.close();
    }

    private InputStream source;
}
