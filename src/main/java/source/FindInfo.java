/*
 * Result of one Find search: the matched line index and each match in that line as a Point of
 * column and length.
 */
package source;

import java.awt.Point;
import java.util.ArrayList;

public class FindInfo {
  
  public int idx;
  public ArrayList<Point> details;

  public FindInfo() {
    idx = 0;
    details = new ArrayList<Point>();
  }
}
