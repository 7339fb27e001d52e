/*
 * Shows one image at the largest size that fits the panel without changing its aspect ratio,
 * centred on a black backdrop, and maps panel points back to image pixels. paintComponent stores
 * the scale and drawn size that the margin and mapping methods read, so those only give meaningful
 * results after a paint.
 */
package veldeTix.gInterfaces;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;

public class GImagePanel extends GPanel
{
	private static final long serialVersionUID = 2711114399996539666L;
    
    public BufferedImage image;
	private int imW, imH;
	private float rate;
	
	public GImagePanel(BufferedImage image)
	{
		super();
		setBackground(Color.BLACK);
		this.image = image;
	}
	
    @Override
	public void paintComponent(Graphics g)
	{
	    super.paintComponent(g);
	    rate = Math.min(((float)getWidth())/image.getWidth(), ((float)getHeight())/image.getHeight());
        imW = (int)(image.getWidth()*rate);
        imH = (int)(image.getHeight()*rate);
        g.drawImage(image, (getWidth()-imW)/2, (getHeight()-imH)/2, imW, imH, this);
	}
	
	public int getBlackWidth() {
	    return (getWidth()-imW)/2;
	}

    public int getBlackHeight() {
        return (getHeight()-imH)/2;
    }
	public float getImageRate() {
	    return rate;
	}
	
	public Point getImagePointAt(Point p) {
	    int x=0, y=0;
	    // Example: an 800x400 panel and a 400x400 image give rate 1 and a 200 pixel side margin,
	    // so (300,50) maps to (100,50); points in the margins are clamped to the nearest edge
	    // pixel.
	    x = (int)((p.x-getBlackWidth())/rate);
	    y = (int)((p.y-getBlackHeight())/rate);
	    x = Math.max(x, 0); y = Math.max(y, 0);
	    x = Math.min(x, image.getWidth()-1); y = Math.min(y, image.getHeight()-1);
	    return new Point(x, y);
	}
}
