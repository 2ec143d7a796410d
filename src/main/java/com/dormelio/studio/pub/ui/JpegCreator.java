/*
 * Renders an AWT component into a JPEG, either to the file named by fileName (drawJpeg) or to a
 * byte array (serializeRectangle). setComponent must be called first, and setFileName too for the
 * file form. Both paths make an RGB image the size of the component and fill it with blue, so
 * areas the component leaves unpainted come out blue. They then let the component paint into it
 * and encode it with the JPEG codec.
 */
package com.dormelio.studio.pub.ui;

import com.dormelio.pub.tools.Serialtool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JpegCreator {

    final static Log log=LogFactory.getLog();
    private Component component;

    private String fileName;

    /**
     *  创建图像。
     *
     *@return    是否成功创建
     */
    public boolean drawJpeg() {
        // drawRectangle returns 1 on success and 0 on failure; this maps that to true or false.
        boolean ret = false;

        Rectangle rec = component.getBounds();
        if (drawRectangle(rec) == 1) {
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     *  按所给的rectangle保存图像
     *
     *@param  rectangle   要保存的图像
     *@return             是否成功创建
     */
    private int drawRectangle(Rectangle rectangle) {

        int ret;

        ret = 0;
        // Only width and height are used; the component paints in its own coordinates. A zero
        // width or height makes the BufferedImage constructor throw IllegalArgumentException,
        // outside the try.
        BufferedImage bImage = new BufferedImage(rectangle.width, rectangle.height, BufferedImage.TYPE_INT_RGB);

        Graphics graphics = bImage.getGraphics();
        graphics.setColor(Color.BLUE);
        graphics.fillRect(0, 0, rectangle.width, rectangle.height);
        component.paint(graphics);

        // A null fileName makes the File constructor throw NullPointerException, which drawJpeg
        // does not catch.
        File jpgFile = new File(fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(jpgFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(bos);
            encoder.encode(bImage);
            // Closing the buffered stream flushes the encoded bytes to the file. ret becomes 1
            // only after the encode and this close both succeed.
            bos.close();
            ret = 1;
        } catch (Exception e) {
            // Any exception while opening, encoding or closing gives 0, so drawJpeg returns false.
            ret = 0;
        } finally {
            // Closes the file stream again in case an exception skipped bos.close. Closing an
            // already closed FileOutputStream has no effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // already closed or cannot be closed; nothing more to do
                }
            }
        }

        return ret;
    }

    /**
     *  Gets the component attribute of the JpegCreator object
     *
     *@return    The component value
     */
    public Component getComponent() {
        return component;
    }


    /**
     *  Gets the fileName attribute of the JpegCreator object
     *
     *@return    The fileName value
     */
    public String getFileName() {
        return fileName;
    }



    /**
     * Renders the image the same way as drawRectangle but encodes into memory. It returns the JPEG
     * bytes, or null after logging an IOException.
     */
    public byte[] serializeRectangle() {
        Rectangle rect = component.getBounds();

        BufferedImage bImage = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = bImage.getGraphics();
        graphics.setColor(Color.BLUE);
        graphics.fillRect(0, 0, rect.width, rect.height);
        component.paint(graphics);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(baos);
            encoder.encode(bImage);
            // The bytes are taken before close; closing a ByteArrayOutputStream has no effect on
            // its contents.
            byte[] b = baos.toByteArray();
            baos.close();
            return b;
        } catch (IOException ex) {
            log.error("%s on run<%s.serializeRectangle> : %s ", new Object[]{ex.getClass().getSimpleName(), Serialtool.class.getSimpleName(), ex.toString()});
            return null;
        }
    }

    /**
     *  Sets the component attribute of the JpegCreator object
     *
     *@param  component  The new component value
     */
    public void setComponent(java.awt.Component component) {
        this.component = component;
    }


    /**
     *  Sets the fileName attribute of the JpegCreator object
     *
     *@param  fileName  The new fileName value
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
