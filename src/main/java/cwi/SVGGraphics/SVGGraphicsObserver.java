/*
 * Accepts every image update, always returning true so notifications keep arriving.
 */
package cwi.SVGGraphics;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * A class for observing images
 */
final class SVGGraphicsObserver implements ImageObserver {
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
    {
        return true;
    }
}
