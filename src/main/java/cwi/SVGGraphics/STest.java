/*
 * Builds a test window whose File menu offers SVG export and quit, with an STestCanvas filling the
 * content area. The svg action passes the canvas to SVGGraphics.create, replays the canvas drawing
 * into the returned graphics, then closes it.
 */
package cwi.SVGGraphics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.UIManager;

/**
 *  Main class for testing SVGGraphics
 */
public class STest extends JFrame {
    /**
     * Shared rendering hints that STestCanvas.draw applies only to ordinary graphics; the static
     * block adds colour, alpha and text settings to the antialiasing entry.
     */
    static RenderingHints renderingHintsHigh = new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    static {
        renderingHintsHigh.put(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.
        VALUE_COLOR_RENDER_QUALITY);
        renderingHintsHigh.put(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.
        VALUE_ALPHA_INTERPOLATION_SPEED);
        renderingHintsHigh.put(RenderingHints.KEY_TEXT_ANTIALIASING ,RenderingHints.
        VALUE_TEXT_ANTIALIAS_ON);
    }

    STestCanvas canvas;
    public STest() {
        super("Swing Test");
        JMenuBar mb=new JMenuBar();
        JMenu mn=new JMenu("File");
        // The menu item shows the NAME value set on the next line; with no explicit action
        // command, the item reports that text as its command.
        Action action=new svg(this);
        action.putValue(javax.swing.Action.NAME, "Generate SVG");
        mn.add(action);
        action=new quit(this);
        action.putValue(javax.swing.Action.NAME, "Quit");
        mn.add(action);
        mb.add(mn);
        setJMenuBar(mb);
        canvas = new STestCanvas();
        canvas.setBackground(Color.white);
        getContentPane().add(canvas, BorderLayout.CENTER);
        pack();
        setSize(600, 600);
        setLocation(200, 200);
        setVisible(true);
        show();
        repaint();
        this.addKeyListener(new KeyAdapter () {
            public void keyPressed(KeyEvent e) {
                System.out.println("%%%% " + e.getKeyCode());
            }
        });
    }

    public static class quit extends AbstractAction {
        private final STest frame;
        public quit(STest frame) {
            super();
            this.frame=frame;
        }
        public quit(STest frame,String name) {
            super(name);
            this.frame=frame;
        }
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            // The command is the menu item's text, so exiting relies on the NAME being set to
            // "Quit" in the constructor.
            if (command.equals("Quit"))
                System.exit(0);
        }
    }

    public static class svg extends AbstractAction {
        private final STest frame;
        public svg(STest frame) {
            super();
            this.frame=frame;
        }
        public svg(STest frame,String name) {
            super(name);
            this.frame=frame;
        }
        public void actionPerformed(ActionEvent e) {
            try {
                // The same draw routine used for the screen replays into the returned graphics, at
                // the canvas's current bounds.
                SVGGraphics g = SVGGraphics.create(frame.canvas);
                // A null result ends the action with nothing drawn; close runs only after drawing
                // has finished.
                if (g == null) return;
                frame.canvas.draw(g,frame.canvas.getBounds(),Color.white,Color.black);
                g.close();
                System.out.println("SVG File generated");
            } catch (Exception ex) {System.out.println(ex.toString());}
        }
    }

    public static void main(String[] args) {
        String systemClassName = UIManager.getSystemLookAndFeelClassName();
        try{
            // Any failure to set the system look and feel is ignored, and the default look and
            // feel stays.
            UIManager.setLookAndFeel(systemClassName);
        }catch (Exception e) { }
        new STest();
    }
}
