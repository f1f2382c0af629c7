/*
 * Searches the lines of one of the engine's two sources for a string, stepping backward or forward
 * from the line of an earlier hit. Both methods pick a source by id, take its line texts with
 * getSourceList and scan line by line. They stop at the first line that holds any match and return
 * that line's index with every non-overlapping match as a (column, length) point. Passing the
 * returned FindInfo back as info continues from that line, while null starts from the end or the
 * start. setTextCompareEngine must be called first, otherwise both methods return null.
 */
package source;

import engine.TextCompareEngine;

import java.awt.Point;
import java.util.ArrayList;

public class Find {

  /**
   * Engine that owns the two source managers; it stays null until setTextCompareEngine is called.
   */
  private TextCompareEngine tce = null;

  public void setTextCompareEngine(TextCompareEngine tce) {
    this.tce = tce;
  }

  // 前方へ検索し、一致のある最初の行を返す(なければnull)
  public FindInfo findReverse(int sourceId, String findStr, FindInfo info) {
    if (this.tce == null) {
      return null;
    }

    if (findStr.equals("")) {
      return null;
    }

    SourceManager sm = null;
    // Id 1 selects the first source; any other id selects the second.
    if (sourceId == 1) {
      sm = tce.getSourceManager1();
    } else {
      sm = tce.getSourceManager2();
    }
    ArrayList<String> sources = sm.getSourceList();

    // With no earlier hit the scan starts at the last line; otherwise it starts at the line before
    // info.idx, so the same line is not found again.
    int startIdx = sources.size();
    if (info != null) {
      startIdx = info.idx;
    }
    FindInfo findInfo = new FindInfo();

    boolean flag = false;
    for (int i = startIdx - 1; i >= 0; i--) {
      String text = sources.get(i);

      findInfo.idx = i;
      // indexOf jumps to the next hit and the loop step moves past it, so matches never overlap:
      // for "aaaa" and "aa" this gives (0,2) and (2,2).
      for (int pt = 0; pt < text.length(); pt += findStr.length()) {
        pt = text.indexOf(findStr, pt);
        if (pt < 0) {
          break;
        }
        // Point x holds the match column and y holds its length.
        Point point = new Point(pt, findStr.length());
        findInfo.details.add(point);
      }

      // details is only filled on the line where the loop breaks, so it holds that line's matches
      // alone.
      if (findInfo.details.size() > 0) {
        flag = true;
        break;
      }
    }

    if (flag == true) {
      return findInfo;
    }

    return null;
  }

  // 後方へ検索し、一致のある最初の行を返す(なければnull)
  public FindInfo findNext(int sourceId, String findStr, FindInfo info) {
    if (this.tce == null) {
      return null;
    }

    if (findStr.equals("")) {
      return null;
    }

    SourceManager sm = null;
    if (sourceId == 1) {
      sm = tce.getSourceManager1();
    } else {
      sm = tce.getSourceManager2();
    }
    ArrayList<String> sources = sm.getSourceList();

    int startIdx = -1;
    if (info != null) {
      startIdx = info.idx;
    }
    FindInfo findInfo = new FindInfo();

    boolean flag = false;
    for (int i = startIdx + 1; i < sources.size(); i++) {
      String text = sources.get(i);

      findInfo.idx = i;
      for (int pt = 0; pt < text.length(); pt += findStr.length()) {
        pt = text.indexOf(findStr, pt);
        if (pt < 0) {
          break;
        }
        Point point = new Point(pt, findStr.length());
        findInfo.details.add(point);
      }

      if (findInfo.details.size() > 0) {
        flag = true;
        break;
      }
    }

    if (flag == true) {
      return findInfo;
    }

    return null;
  }

}
