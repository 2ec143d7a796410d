/*
 * Stand-in for the JPEG encoder interface of the old com.sun.image.codec.jpeg API, which current
 * JDKs no longer ship. Written from its callers in this tree (JpegCreator): only the member they use.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {

    /** Writes the image as JPEG to the encoder's stream. */
    void encode(BufferedImage image) throws IOException;
}
