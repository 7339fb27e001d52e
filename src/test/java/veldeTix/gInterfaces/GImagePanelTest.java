/*
 * Checks that GImagePanel fits a 400x400 picture into an 800x600 panel between black side bands,
 * and maps panel points back into picture pixels.
 */
package veldeTix.gInterfaces;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class GImagePanelTest
{
    @Test
    public void pictureIsFittedOnBlackAndPanelPointsMapBackIntoIt() {
        GImagePanel panel = new GImagePanel(GPanelTest.redPicture(400, 400));
        BufferedImage shown = GPanelTest.paint(panel, 800, 600);
        
        // 600/400 gives a scale of 1.5, so the picture is drawn 600 wide and the spare 200 pixels
        // split into two 100-pixel bands, none vertically.
        assertEquals(1.5f, panel.getImageRate(), 0f);
        assertEquals(100, panel.getBlackWidth());
        assertEquals(0, panel.getBlackHeight());
        assertEquals(Color.BLACK.getRGB(), shown.getRGB(99, 300));
        assertEquals(Color.RED.getRGB(), shown.getRGB(100, 300));
        assertEquals(Color.RED.getRGB(), shown.getRGB(699, 300));
        assertEquals(Color.BLACK.getRGB(), shown.getRGB(700, 300));
        
        // x is 250 minus the 100-pixel band, giving 150, and 150/1.5 is 100; y is 300/1.5, which
        // is 200.
        assertEquals(new Point(100, 200), panel.getImagePointAt(new Point(250, 300)));
        // Points on the black bands are clamped into the picture.
        assertEquals(new Point(0, 200), panel.getImagePointAt(new Point(10, 300)));
        // The bottom-right panel pixel maps to the last picture pixel, 399, not 400.
        assertEquals(new Point(399, 399), panel.getImagePointAt(new Point(790, 599)));
    }
}
