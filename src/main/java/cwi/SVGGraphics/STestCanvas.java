/*
 * Draws a fixed test scene of gradient lines, font samples, an image and two filled rectangles,
 * scaled from a 400 by 400 logical space to the given bounds. paint renders the scene into a
 * cached off-screen image and copies it to the screen, while the same draw method can target SVG
 * or printer graphics. The constructor loads the sample image and waits for its size before any
 * paint.
 */
package cwi.SVGGraphics;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.print.PrinterGraphics;

import javax.swing.JPanel;

/**
 * A simple Canvas for geometry objects
 */
class STestCanvas extends JPanel {
    /**
     * Built on the first paint, and again when the size changes; reused by other paints.
     */
    BufferedImage image=null;
    /**
     * Null when loading failed; draw then prints a message instead of drawing the image.
     */
    Image testImage = null;
    /**
     * Set by the loading observer on error or abort, and polled by the wait loops in getImage.
     */
    private boolean errorflag=false;

    STestCanvas() {
        testImage=getImage();
    }

    public void draw(Graphics2D g,Rectangle bounds,Color bgcolor,Color fgcolor) {
        // Printer and SVG output gets no hints and no background fill; only other graphics are
        // erased to bgcolor first.
        if (! (g instanceof PrinterGraphics) && 
        !(g instanceof SVGGraphics)) {
            g.setRenderingHints(STest.renderingHintsHigh);
            // Erase background
            g.setColor(bgcolor);
            g.fillRect(0,0,bounds.width,bounds.height);
            g.setColor(fgcolor);
        }
        AffineTransform tr = new AffineTransform();
        // Maps the 400 by 400 scene onto the bounds; for example, bounds of 800 by 200 give a
        // scale of 2 horizontally and 0.5 vertically.
        tr.setToScale(bounds.width / 400f, bounds.height / 400f);
        g.transform(tr);

        // Draw Lines
        float dash1[] = {12.0f,5f};
        g.setStroke(new BasicStroke(0.5f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_ROUND));
        g.setPaint(new GradientPaint(20f,20f,Color.red, 300f, 300f,Color.blue));
        g.setStroke(new BasicStroke(1f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_ROUND));
        GeneralPath path = new GeneralPath();
        Line2D.Float l1 = new Line2D.Float(20,20,100,300);
        Line2D.Float l2 = new Line2D.Float(200,300,30,30);
        path.append(l1,false);
        // Connecting the second line turns its start into a line-to, adding a segment from
        // (100,300) to (200,300), so the path is drawn as one stroke.
        path.append(l2,true);
        g.draw(path);


        g.setFont(new Font("Dialog",Font.PLAIN,15));
        g.drawString("Dialog Plain",150f,50f);
        g.setFont(new Font("Dialog",Font.BOLD,15));
        g.drawString("Dialog Bold",150f,65f);
        g.setFont(new Font("DialogInput",Font.PLAIN,15));
        g.drawString("DialogInput",150f,80f);
        g.setFont(new Font("Serif",Font.PLAIN,15));
        g.drawString("Serif",280f,50f);
        g.setFont(new Font("SansSerif",Font.PLAIN,15));
        g.drawString("SansSerif",280f,65f);
        g.setFont(new Font("Monospaced",Font.PLAIN,15));
        g.drawString("Monospaced",280f,80f);

        if (testImage == null) System.out.println("Image pointer is null???");
        else g.drawImage(testImage,280, 100,this);
        g.setPaint(new GradientPaint(0f,0f,Color.red, 200f, -100f,Color.blue));
        GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        p.moveTo(0,0);
        p.lineTo(200,0);
        p.lineTo(200,-100);
        p.lineTo(0,-100);
        p.closePath();
        // Transforms accumulate, so the rectangle spanning y 0 to -100 lands at logical (100,200)
        // to (300,300); the gradient points share that user space and follow it.
        tr.setToTranslation(100,300);
        g.transform(tr);
        g.fill(p);
        //and now some transparent version
        g.setColor(Color.blue);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f));
        // The second copy turns by -45 degrees about the translated origin and is filled in
        // half-transparent blue over the first.
        tr.setToRotation(-Math.PI/4);
        g.transform(tr);
        g.fill(p);
    }

    public Image getImage() {
        ImageObserver observer = new ImageObserver() {
            public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height) {
                // Error?
                if ((flags & ImageObserver.ERROR) != 0 || 
                (flags & ImageObserver.ABORT) != 0) {
                    errorflag=true;
                    return false;
                }
                return true;
            }
        };
        Image img;
        int width=-1;
        int height=-1;
        try {
            // The stored "url" string differs from the load path by its leading slash. The tagged
            // image is the one polled below, so it is loaded before the first paint draws it.
            img = SVGImageFilter.addURL(Toolkit.getDefaultToolkit().getImage("cwi/SVGGraphics/STest.gif"),
                "/cwi/SVGGraphics/STest.gif");
            errorflag=false;
            // Busy-polls until the size is known; -1 means the size is not yet available, and an
            // error reported to the observer returns null.
            while (width == -1) {
                width=img.getWidth(observer);
                if (errorflag) return null;
            }
            errorflag=false;
            while (height == -1) {
                height=img.getHeight(observer);
                if (errorflag) return null;
            }
            return img;
        } catch(Exception e) {
            return null;
        }
    }


    public void paint(Graphics g) {
        Rectangle bounds = getBounds();
        Graphics2D g2=(Graphics2D) g;
        if (image==null || image.getWidth()!=bounds.width || image.getHeight()!=bounds.height)
        {
            GraphicsConfiguration gc=g2.getDeviceConfiguration();
            image = gc.createCompatibleImage(bounds.width,bounds.height);
            // Rebuilt only when missing or resized; the scene's scale and transforms go to the
            // image's graphics, not to g2.
            draw((Graphics2D)image.getGraphics(),bounds,g2.getBackground(),g2.getColor());
        }
        // Copied untransformed, so later paints at the same size reuse the cached drawing.
        g2.drawImage(image,new AffineTransform(),this);
    }
}
