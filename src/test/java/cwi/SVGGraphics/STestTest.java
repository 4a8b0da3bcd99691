/*
 * Starts the STest window once on the Swing event thread and checks it as it first appears: its
 * title and File menu, the line a key press prints to standard output, and the SVG its canvas
 * produces when drawn through SVGGraphics. Both tests share the one frame, which is disposed after
 * the last test. The second test parses the SVG with a namespace-aware DOM parser, so it checks
 * the elements themselves as well as substrings of the text.
 */
package cwi.SVGGraphics;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.MediaTracker;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The STest program as it starts (needs a display, for instance xvfb-run).
 */
public class STestTest {
    /**
     * Shared by both tests; it is set on the event thread in start and only read after that.
     */
    static STest frame;

    @BeforeClass
    public static void start() throws Exception {
        // invokeAndWait builds the frame on the event thread and blocks until it exists, so frame
        // is non-null when the tests run.
        SwingUtilities.invokeAndWait(() -> frame = new STest());
    }

    @AfterClass
    public static void stop() {
        frame.dispose();
    }

    @Test
    public void startsWithMenuAndReportsKeys() throws Exception {
        assertEquals("Swing Test", frame.getTitle());
        JMenu file = frame.getJMenuBar().getMenu(0);
        assertEquals("File", file.getText());
        assertEquals("Generate SVG", file.getItem(0).getText());
        assertEquals("Quit", file.getItem(1).getText());

        // Key handling reports through System.out, so standard output is swapped for a buffer
        // around the dispatch only.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            // invokeAndWait returns only after the listener has run, so the buffer holds the whole
            // printed line before stdout is restored.
            SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new KeyEvent(frame,
                KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a')));
        } finally {
            // Restored in finally so that a failing dispatch does not leave later output going
            // into the buffer.
            System.setOut(stdout);
        }
        // trim drops the line end that println adds; the expected text ends with the key code of
        // VK_A.
        assertEquals("%%%% " + KeyEvent.VK_A, printed.toString().trim());
    }

    @Test
    public void generateSvgDrawsTheCanvasPicture() throws Exception {
        STestCanvas canvas = frame.canvas;
        assertNotNull("STest.gif is loaded from the class root", canvas.testImage);
        // The image loads asynchronously, and waiting on a MediaTracker makes sure it is complete
        // before the canvas draws it into the SVG.
        MediaTracker tracker = new MediaTracker(canvas);
        tracker.addImage(canvas.testImage, 0);
        tracker.waitForAll();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // This is the same encoding the prolog declares, so both toString and the XML parser read
        // the bytes back as the same characters.
        SVGGraphics g = SVGGraphics.create(new PrintStream(bytes, false, "iso-8859-1"), canvas);
        canvas.draw(g, canvas.getBounds(), Color.white, Color.black);
        g.close();
        String svg = bytes.toString("iso-8859-1");

        assertTrue(svg.contains("width=\"" + canvas.getWidth() + "\" height=\"" + canvas.getHeight() + "\""));
        assertTrue(svg.contains("<linearGradient id=\"Gradient1\""));
        assertTrue(svg.contains("<linearGradient id=\"Gradient2\""));
        // Part of the picture is drawn under a transform whose first matrix entry is 1.5, and it
        // is written as a matrix group.
        assertTrue(svg.contains("<g transform=\"matrix(1.5,0.0,0.0,"));
        assertTrue(svg.contains("fill:blue; fill-opacity:0.5"));

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Turns off loading of any DTD that the doctype names, so parsing reads only the bytes
        // already in hand.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes.toByteArray()));
        String ns = "http://www.w3.org/2000/svg";
        // Exactly one svg element in the SVG namespace means the output parsed as a single
        // document with the expected root.
        assertEquals(1, doc.getElementsByTagNameNS(ns, "svg").getLength());
        NodeList texts = doc.getElementsByTagNameNS(ns, "text");
        // In drawing order, each pair gives a label's text and the generic SVG family that its
        // logical font must map to.
        String[][] labels = {{"Dialog Plain", "sans-serif"}, {"Dialog Bold", "sans-serif"},
            {"DialogInput", "monospace"}, {"Serif", "serif"}, {"SansSerif", "sans-serif"},
            {"Monospaced", "monospace"}};
        assertEquals(labels.length, texts.getLength());
        for (int i = 0; i < labels.length; i++) {
            Element text = (Element) texts.item(i);
            assertEquals(labels[i][0], text.getTextContent());
            assertTrue(text.getAttribute("style").startsWith("font-family:" + labels[i][1] + ";"));
        }
        Element image = (Element) doc.getElementsByTagNameNS(ns, "image").item(0);
        // The href is read in the xlink namespace and must be the resource path the picture was
        // loaded from.
        assertEquals("/cwi/SVGGraphics/STest.gif", image.getAttributeNS("http://www.w3.org/1999/xlink", "href"));
    }
}
