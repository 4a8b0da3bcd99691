package cwi.SVGGraphics;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.net.URL;
import java.util.Hashtable;

/**
 * An ImageFilter for adding an URL to an image.
 */
public class SVGImageFilter extends ImageFilter {
  private String url = "";

  public SVGImageFilter(String url) {
    this.url = url;
  }

  public SVGImageFilter(URL url) {
    // A null URL throws NullPointerException here.
    this.url = url.toExternalForm();
  }

  /**
   *  Add an URL to an image
   */
  public static java.awt.Image addURL(java.awt.Image img,String url) {
    SVGImageFilter f = new SVGImageFilter(url);
    // Pixels pass through unchanged; only the properties gain "url". Each call makes a new image
    // over the same source.
    return Toolkit.getDefaultToolkit().createImage( new FilteredImageSource( img.getSource(),f));
  }

  /**
   *  Add an URL to an image
   */
  public static java.awt.Image addURL(java.awt.Image img,URL url) {
    SVGImageFilter f = new SVGImageFilter(url);
    return Toolkit.getDefaultToolkit().createImage( new FilteredImageSource( img.getSource(),f));
  }


  /**
   *  Add the URL as a Property
   */
  public void setProperties( Hashtable props )
  {
    // Added before passing the table on, so downstream consumers see "url". A null url makes
    // Hashtable.put throw.
    props.put("url",url);
    super.setProperties(props);
  }
}
