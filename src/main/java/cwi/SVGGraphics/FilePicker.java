/*
 * Shows a Swing save dialog limited to .svg files and opens the chosen file for SVGGraphics to
 * write into, giving null when the user cancels or the file cannot be opened.
 */
package cwi.SVGGraphics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Asks the user for the .svg file that SVGGraphics writes to.
 */
final class FilePicker {

  /**
   Open a save dialog for an .svg file.

   @return A PrintStream on the chosen file, in the encoding the SVG
   prolog declares, or null if the user cancelled or the file cannot
   be opened.
   */
  static PrintStream getSVGFile(){
    JFileChooser chooser= new JFileChooser();
    chooser.setFileFilter( new FileNameExtensionFilter( "SVG files", "svg"));
    // Any answer other than approve, including closing the dialog or a dialog error, returns null;
    // a null parent centres the dialog on the screen.
    if( chooser.showSaveDialog( null) != JFileChooser.APPROVE_OPTION)
      return null;
    File file= chooser.getSelectedFile();
    try{
      // FileOutputStream replaces an existing file's content, and the filter does not add the .svg
      // extension to a typed name.
      return new PrintStream( new FileOutputStream( file), false, "iso-8859-1");
    } catch( Exception e){
      System.out.println( e.toString());
      return null;
    }
  }
}
