/*
 * Drives SVGGraphics through Graphics2D calls and checks the exact text it writes: the prolog and
 * size, one element per shape or string, paint definitions, transform and stroke groups, images,
 * clips, and the state its getters report. Each test draws through the svg helper, which builds
 * the graphics over an in-memory stream and returns what close leaves there. The assertions are
 * therefore plain substring checks or counts of a fragment. Stroked shapes are expected with style
 * fill:none and the colour as the stroke, and filled ones with stroke:none and the colour as the
 * fill.
 */
package cwi.SVGGraphics;

import static org.junit.Assert.*;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.function.Consumer;

import org.junit.Test;

/**
 * The library's jobs: what SVGGraphics writes for the Graphics2D calls.
 */
public class SVGGraphicsTest {

    /** Draws on a new SVGGraphics over a stream and returns what close() writes. */
    static String svg(Component component, Consumer<SVGGraphics> drawing) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SVGGraphics g = SVGGraphics.create(new PrintStream(bytes), component);
        drawing.accept(g);
        g.close();
        return bytes.toString();
    }

    /**
     * Counts non-overlapping occurrences. Split with limit -1 keeps trailing empty pieces, so a
     * match at the very end still counts: count("abab", "ab") splits into three empty strings and
     * gives 2. quote makes the fragment literal, since fragments hold regex characters such as (
     * and ?.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** An image tagged with a url; its production puts the url into the image's own table. */
    static BufferedImage tagged(String url) {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        // The image that addURL returns is used only to start production through getWidth; callers
        // get the original BufferedImage, which then carries the url.
        SVGImageFilter.addURL(image, url).getWidth(null);
        return image;
    }

    @Test
    public void documentStreamAndSize() {
        Canvas component = new Canvas();
        component.setBounds(0, 0, 120, 80);
        String doc = svg(component, g -> g.drawLine(0, 0, 1, 1));
        assertTrue(doc.startsWith("<?xml version=\"1.0\" encoding=\"iso-8859-1\""));
        // The size comes from the component's bounds, and an empty defs block is written before
        // the first element.
        assertTrue(doc.contains("width=\"120\" height=\"80\">\n  <defs>\n  </defs>\n  <line "));
        assertTrue(doc.endsWith("</svg>\n"));
        // With no component the document is 400 by 400.
        assertTrue(svg(null, g -> {}).contains("width=\"400\" height=\"400\""));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes);
        SVGGraphics g = SVGGraphics.create(out, null);
        // create() must give a distinct SVGGraphics that writes to the same stream.
        Graphics other = g.create();
        assertNotSame(g, other);
        // close(false) ends the document but leaves the stream open, as the error-free print after
        // it shows.
        g.close(false);
        out.print("open");
        assertFalse(out.checkError());
        // Disposing the copy closes the shared stream without writing a second end tag, so only
        // one </svg> appears and the later print sets the error flag.
        other.dispose();
        out.print("closed");
        assertTrue(out.checkError());
        assertEquals(1, count(bytes.toString(), "</svg>"));
        assertTrue(bytes.toString().endsWith("</svg>\nopen"));

        g = SVGGraphics.create(out = new PrintStream(bytes = new ByteArrayOutputStream()), null);
        g.drawRect(0, 0, 1, 1);
        // dispose without any close writes nothing, not even the prolog, yet it still closes the
        // stream.
        g.dispose();
        out.print("x");
        assertTrue(out.checkError());
        assertEquals(0, bytes.size());
    }

    @Test
    public void shapesBecomeStrokedOrFilledElements() {
        String doc = svg(null, g -> {
            g.setColor(Color.red);
            g.draw(new Line2D.Float(0, 0, 5, 5));
            g.fill(new Rectangle(1, 2, 3, 4));
            g.drawLine(1, 2, 3, 4);
            g.drawRect(1, 2, 3, 4);
            g.fillRect(1, 2, 3, 4);
            g.clearRect(1, 2, 3, 4);
            g.drawRoundRect(1, 2, 3, 4, 1, 1);
            g.fillRoundRect(1, 2, 3, 4, 1, 1);
            g.drawOval(10, 20, 3, 4);
            g.fillOval(10, 20, 3, 4);
            g.drawArc(0, 0, 10, 10, 0, 90);
            g.fillArc(0, 0, 10, 10, 0, 90);
            g.drawPolygon(new int[] {0, 1, 2}, new int[] {0, 2, 0}, 3);
            g.fillPolygon(new int[] {0, 1, 2}, new int[] {0, 2, 0}, 3);
            g.drawPolyline(new int[] {0, 1, 2}, new int[] {0, 2, 0}, 3);
        });
        // draw and fill of a general Shape become paths; the filled Rectangle is walked as four
        // lines and closed with Z.
        assertTrue(doc.contains("<path style=\"fill:none; stroke:red; \"\n    d=\"M0.0 0.0 L5.0 5.0 \"/>"));
        assertTrue(doc.contains("<path style=\"stroke:none; fill:red\"\n    d=\"M1.0 2.0 L4.0 2.0 L4.0 6.0 L1.0 6.0 L1.0 2.0 Z\"/>"));
        assertTrue(doc.contains("<line style=\"fill:none; stroke:red; \"\n    x1=\"1.0\" y1=\"2.0\" x2=\"3.0\" y2=\"4.0\" />"));
        // There are two matches each: drawRect and drawRoundRect, and likewise fillRect and
        // fillRoundRect, give the same rect for the same bounds.
        assertEquals(2, count(doc, "<rect style=\"fill:none; stroke:red; \"\n    x=\"1.0\" y=\"2.0\" width=\"3.0\" height=\"4.0\" />"));
        assertEquals(2, count(doc, "<rect style=\"stroke:none; fill:red\"\n    x=\"1.0\" y=\"2.0\" width=\"3.0\" height=\"4.0\" />"));
        // clearRect is written as a rect filled white.
        assertTrue(doc.contains("<rect style=\"stroke:none; fill:white\""));
        // Oval bounds 10,20,3,4 give the centre 10+3/2=11.5, 20+4/2=22.0 and the radii 1.5 and
        // 2.0.
        assertTrue(doc.contains("<ellipse style=\"fill:none; stroke:red; \"\n    cx=\"11.5\" cy=\"22.0\" rx=\"1.5\" ry=\"2.0\" />"));
        assertTrue(doc.contains("<ellipse style=\"stroke:none; fill:red\""));
        // The arc of the 10 by 10 box from 0 to 90 degrees has centre 5,5 and radius 5, so it runs
        // from 10,5 to 5,0, with angles counted counter-clockwise and y growing downward. The
        // filled arc starts at the centre and closes back to it.
        assertTrue(doc.contains("<path style=\"fill:none; stroke:red; \"\n  d=\"M10.0 5.0 A5.0 5.0 0 0  0 5.0 0.0\"/>"));
        assertTrue(doc.contains("<path style=\"stroke:none; fill:red\"\n  d=\"M5.0 5.0 L10.0 5.0 A5.0 5.0 0 0  0 5.0 0.0 Z\"/>"));
        // Polygons and polylines list their points as x,y pairs separated by spaces.
        assertTrue(doc.contains("<polygon style=\"fill:none; stroke:red; \"\n  points=\"0.0,0.0 1.0,2.0 2.0,0.0 \"/>"));
        assertTrue(doc.contains("<polygon style=\"stroke:none; fill:red\""));
        assertTrue(doc.contains("<polyline style=\"fill:none; stroke:red; \"\n  points=\"0.0,0.0 1.0,2.0 2.0,0.0 \"/>"));
    }

    @Test
    public void textCarriesFontAndPaintAndIsEscaped() {
        Font family = new Font("Serif", Font.BOLD | Font.ITALIC, 12) {
            public String getFamily() {
                return "Foo Sans";
            }
        };
        String doc = svg(null, g -> {
            g.setColor(Color.green);
            g.setFont(new Font("Serif", Font.BOLD | Font.ITALIC, 12));
            g.drawString("a&b<c>\"d\"", 5, 6);
            g.setFont(family);
            g.drawString("x", 1f, 2f);
        });
        // Color.green, which is (0,255,0), is written as lime. The logical Serif font maps to
        // serif, bold and italic become weight and style, and &, <, > and double quotes are
        // escaped.
        assertTrue(doc.contains("<text x=\"5.0\" y=\"6.0\" style=\"font-family:serif; font-size:12.0; "
            + "font-style:italic; font-weight:bold; color:lime; fill:lime;\">a&amp;b&lt;c&gt;&quot;d&quot;</text>"));
        // The family is taken from getFamily rather than the font's name and is written in single
        // quotes.
        assertTrue(doc.contains("style=\"font-family:'Foo Sans'; font-size:12.0; "));
    }

    @Test
    public void paintsBecomeColoursGradientsPatternsAndOpacity() throws Exception {
        BufferedImage first = tagged("first.png"), second = tagged("second.png");
        String doc = svg(new Canvas(), g -> {
            g.setColor(new Color(1, 2, 3));
            g.fillRect(0, 0, 1, 1);
            g.translate(10, 0);
            g.setPaint(new GradientPaint(0, 0, Color.red, 10, 0, Color.blue));
            g.fillRect(0, 0, 1, 1);
            g.setPaint(new TexturePaint(first, new Rectangle(0, 0, 4, 4)));
            g.fillRect(0, 0, 1, 1);
            g.setPaint(new TexturePaint(second, new Rectangle(0, 0, 4, 4)));
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            g.fillRect(0, 0, 1, 1);
            g.drawRect(0, 0, 1, 1);
        });
        // A colour without a name is written as rgb() with its three components.
        assertTrue(doc.contains("fill:rgb(1,2,3)\""));
        // The gradient's endpoints are written as given, 0,0 to 10,0, and are not shifted by the
        // earlier translate(10, 0).
        assertTrue(doc.contains("<linearGradient id=\"Gradient1\" gradientUnits=\"userSpaceOnUse\" x1=\"0.0\" y1=\"0.0\" x2=\"10.0\" y2=\"0.0\" >\n"
            + "      <stop offset=\"0%\" style=\"stop-color:red\"/>\n      <stop offset=\"100%\" style=\"stop-color:blue\"/>"));
        assertTrue(doc.contains("fill:url(#Gradient1)\""));
        // A texture becomes a pattern the size of its anchor rectangle, holding one image
        // stretched over it that carries the url the image was tagged with.
        assertTrue(doc.contains("<pattern id=\"Texture1\" patternUnits=\"userSpaceOnUse\" x=\"0.0\" y=\"0.0\" width=\"4.0\" height=\"4.0\" >\n"
            + "      <image preserveAspectRatio=\"none\" x=\"0.0\" y=\"0.0\" width=\"4.0\" height=\"4.0\" xlink:href=\"first.png\"/>\n    </pattern>"));
        // Ids are numbered separately for each kind: the gradient is Gradient1, while the textures
        // are Texture1 and Texture2.
        assertTrue(doc.contains("<pattern id=\"Texture2\" "));
        assertTrue(doc.contains("fill:url(#Texture1)\""));
        // Once the 0.5 AlphaComposite is set, fills carry fill-opacity and strokes carry
        // stroke-opacity.
        assertTrue(doc.contains("fill:url(#Texture2); fill-opacity:0.5\""));
        assertTrue(doc.contains("stroke:url(#Texture2); "));
        assertTrue(doc.contains("stroke-opacity:0.5\""));
    }

    @Test
    public void transformsAndStrokesOpenGroups() {
        float[] dash = {3f, 1f};
        String doc = svg(null, g -> {
            g.translate(10, 20);
            g.drawLine(0, 0, 1, 1);
            g.setTransform(new AffineTransform());
            g.scale(2, 3);
            g.drawLine(0, 0, 1, 1);
            g.setTransform(new AffineTransform());
            g.shear(0.5, 0);
            g.drawLine(0, 0, 1, 1);
            g.setTransform(new AffineTransform());
            g.rotate(Math.PI / 2);
            g.drawLine(0, 0, 1, 1);
            g.transform(AffineTransform.getTranslateInstance(1, 1));
            g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 10f, dash, 0f));
            g.drawLine(0, 0, 1, 1);
            g.setTransform(new AffineTransform());
            g.translate(0.5, 2.5);
            g.drawLine(0, 0, 1, 1);
        });
        // The matrix lists m00, m10, m01, m11, m02, m12. The default BasicStroke shows on the
        // first group as a square cap and a miter limit of 10.
        assertTrue(doc.contains("  <g transform=\"matrix(1.0,0.0,0.0,1.0,10.0,20.0)\"\n"
            + "      style=\"stroke-linecap:square; stroke-miterlimit:10.0; \">\n    <line "));
        assertTrue(doc.contains("<g transform=\"matrix(2.0,0.0,0.0,3.0,0.0,0.0)\""));
        // shear(0.5, 0) puts 0.5 in m01, which is the third entry.
        assertTrue(doc.contains("<g transform=\"matrix(1.0,0.0,0.5,1.0,0.0,0.0)\""));
        assertTrue(doc.contains("<g transform=\"matrix(0.0,1.0,-1.0,0.0,0.0,0.0)\""));
        // Appending translate(1,1) to the quarter turn gives m02 = 0*1 + -1*1 = -1 and m12 = 1*1 +
        // 0*1 = 1. The new stroke's width, round cap, bevel join and dash array go on the same
        // group as that transform.
        assertTrue(doc.contains("<g transform=\"matrix(0.0,1.0,-1.0,0.0,-1.0,1.0)\"\n"
            + "      style=\"stroke-width:2.0; stroke-linecap:round; stroke-linejoin:bevel; stroke-dasharray: 3.0 1.0; \">"));
        assertTrue(doc.contains("<g transform=\"matrix(1.0,0.0,0.0,1.0,0.5,2.5)\""));
        // Each of the six lines sits in its own group, which is closed before the next one opens.
        assertEquals(6, count(doc, "</g>"));
    }

    @Test
    public void emptyGroupsAreDroppedAndUnchangedStrokesOpenNone() {
        String doc = svg(null, g -> {
            g.setStroke(new BasicStroke());
            g.drawLine(0, 0, 1, 1);
            g.translate(5, 5);
            g.setStroke(new BasicStroke(3f));
            g.drawLine(0, 0, 1, 1);
        });
        // Setting the default stroke again opens no group, and a translate and a stroke change
        // made between the same two drawings share one group.
        assertEquals(1, count(doc, "<g "));
        assertTrue(doc.contains("<g transform=\"matrix(1.0,0.0,0.0,1.0,5.0,5.0)\"\n      style=\"stroke-width:3.0; "));
    }

    @Test
    public void setTransformKeepsACopy() {
        AffineTransform base = new AffineTransform();
        String doc = svg(null, g -> {
            g.setTransform(base);
            g.translate(10, 0);
            g.drawLine(0, 0, 1, 1);
            g.setTransform(base);
            g.translate(10, 0);
            g.drawLine(0, 0, 1, 1);
        });
        // Both translates start from the identity, which shows that setTransform kept its own copy
        // and translate did not write into base.
        assertEquals(2, count(doc, "matrix(1.0,0.0,0.0,1.0,10.0,0.0)"));
        assertTrue(base.isIdentity());
    }

    @Test
    public void onlyTaggedImagesAreWritten() throws Exception {
        BufferedImage plain = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        // The & in the query must come out escaped as &amp; in the href.
        Image byURL = SVGImageFilter.addURL(plain, new URL("http://example.org/a.png?x=1&y=2"));
        // getWidth starts the image's production, which records the url in the same way as in
        // tagged.
        byURL.getWidth(null);
        BufferedImage untagged = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        boolean[] drawn = new boolean[3];
        String doc = svg(null, g -> {
            // drawImage returns true only for the tagged image, and the untagged ones write no
            // image element.
            drawn[0] = g.drawImage(byURL, 5, 6, null);
            drawn[1] = g.drawImage(untagged, 1, 1, null);
            drawn[2] = g.drawImage(untagged, 7, 8, 2, 3, Color.yellow, null);
        });
        assertTrue(drawn[0]);
        assertFalse(drawn[1]);
        assertFalse(drawn[2]);
        assertTrue(doc.contains("<image x=\"5.0\" y=\"6.0\" width=\"4.0\" height=\"4.0\" \n"
            + "    xlink:href=\"http://example.org/a.png?x=1&amp;y=2\"/>"));
        assertEquals(1, count(doc, "<image"));
        // The variant with a background colour still fills the destination rectangle, 7,8,2,3,
        // with that colour.
        assertTrue(doc.contains("<rect style=\"stroke:none; fill:yellow\"\n    x=\"7.0\" y=\"8.0\" width=\"2.0\" height=\"3.0\" />"));
    }

    @Test
    public void clipsWriteClipPaths() {
        Rectangle[] clips = new Rectangle[2];
        String doc = svg(null, g -> {
            g.clipRect(1, 2, 3, 4);
            g.clipRect(5, 5, 1, 1);
            // After both clipRect calls the bounds are still those of the first rectangle.
            clips[0] = g.getClipBounds();
            g.drawLine(0, 0, 1, 1);
            g.setClip(new Ellipse2D.Float(0, 0, 2, 2));
            clips[1] = g.getClipBounds();
        });
        assertEquals(new Rectangle(1, 2, 3, 4), clips[0]);
        assertEquals(new Rectangle(0, 0, 2, 2), clips[1]);
        // Clip1 holds the rectangle and Clip2 the ellipse as a path; Clip2 is written and
        // referenced even though nothing is drawn after it.
        assertEquals(2, count(doc, "<clipPath "));
        assertTrue(doc.contains("<clipPath id=\"Clip1\">\n    <rect x=\"1.0\" y=\"2.0\" width=\"3.0\" height=\"4.0\" />\n  </clipPath>\n"
            + "  <g transform=\"matrix(1.0,0.0,0.0,1.0,0.0,0.0)\" clip-path=\"url(#Clip1)\"\n"));
        assertTrue(doc.contains("<clipPath id=\"Clip2\">\n      <path d=\"M"));
        assertTrue(doc.contains("clip-path=\"url(#Clip2)\""));
    }

    @Test
    public void stateIsReportedFromWhatWasSet() {
        // Overriding getGraphics gives the component a Graphics from an image, with no display
        // needed; with a null component getFontMetrics returns null.
        Component component = new Canvas() {
            public Graphics getGraphics() {
                return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
            }
        };
        SVGGraphics g = SVGGraphics.create(new PrintStream(new ByteArrayOutputStream()), component);
        assertEquals(Color.black, g.getColor());
        g.translate(3, 4);
        // getTransform hands out a copy, so scaling it leaves the graphics at translate(3,4).
        AffineTransform copy = g.getTransform();
        copy.scale(2, 2);
        assertEquals(AffineTransform.getTranslateInstance(3, 4), g.getTransform());
        GradientPaint gradient = new GradientPaint(0, 0, Color.red, 1, 1, Color.blue);
        g.setPaint(gradient);
        // getPaint returns the very object that was set.
        assertSame(gradient, g.getPaint());
        // hit reports whether the rectangle meets the shape: 0..2 overlaps 1..6 but not 3..8.
        assertTrue(g.hit(new Rectangle(0, 0, 2, 2), new Rectangle(1, 1, 5, 5), false));
        assertFalse(g.hit(new Rectangle(0, 0, 2, 2), new Rectangle(3, 3, 5, 5), false));
        // Antialiasing on and quality rendering are reported although this test never sets them.
        assertEquals(RenderingHints.VALUE_ANTIALIAS_ON, g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
        assertEquals(RenderingHints.VALUE_RENDER_QUALITY, g.getRenderingHints().get(RenderingHints.KEY_RENDERING));
        assertNotNull(g.getFontMetrics(new Font("Dialog", Font.PLAIN, 12)));
        assertNotNull(g.getDeviceConfiguration());
        assertNull(SVGGraphics.create(new PrintStream(new ByteArrayOutputStream()), null).getFontMetrics(null));
    }

    @Test
    public void otherCompositesAndStrokesAreIgnored() {
        String doc = svg(null, g -> {
            AlphaComposite half = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
            g.setComposite(half);
            // A composite that is not an AlphaComposite is ignored, so the 0.5 one stays in place.
            g.setComposite((src, dst, hints) -> null);
            assertSame(half, g.getComposite());
            // A Stroke that is not a BasicStroke is ignored too, and getStroke still equals the
            // default, so no group is opened and only the opacity reaches the output.
            g.setStroke(shape -> shape);
            assertEquals(new BasicStroke(), g.getStroke());
            g.fillRect(0, 0, 1, 1);
        });
        assertTrue(doc.contains("fill-opacity:0.5"));
        assertFalse(doc.contains("<g "));
    }
}
