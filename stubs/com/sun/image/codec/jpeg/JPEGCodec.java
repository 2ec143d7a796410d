/*
 * Stand-in for the JPEG codec factory of the old com.sun.image.codec.jpeg API, which current JDKs
 * no longer ship. Written from its callers in this tree (JpegCreator): only the member they use,
 * handing on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {

    private JPEGCodec() {
    }

    /** An encoder writing JPEG to the given stream; the stream is left open. */
    public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
        return new JPEGImageEncoder() {
            public void encode(BufferedImage image) throws IOException {
                if (!ImageIO.write(image, "jpeg", out)) {
                    throw new IOException("no JPEG writer available");
                }
                out.flush();
            }
        };
    }
}
