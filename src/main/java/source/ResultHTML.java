/*
 * Renders the engine's compared rows as a printable HTML page, returned as one string per output
 * line. The constructor captures the engine's compare streams. getHtmls writes the head and styles
 * and then walks the rows. It calls editDetailHead to open a new table every 40 rows and
 * editDetail to emit each row. editDetailText fills each row's texts with escaped text, marking
 * differing words in red.
 */
package source;

import engine.StreemClass;
import engine.TextCompareEngine;

import java.util.ArrayList;

public class ResultHTML {

  private ArrayList<StreemClass> streems = new ArrayList<StreemClass>();

  public ResultHTML(TextCompareEngine tce) {

    for (int i=0; i<tce.getCompareStreemSize(); i++) {
      streems.add(tce.getCompareStreemClass(i));
    }

  }

  public ArrayList<String> getHtmls() {
    ArrayList<String> htmls = new ArrayList<>();
    htmls.add("<!DOCTYPE html><html>");
    htmls.add("<head><title>TextCompare</title>");
    htmls.add("<meta charset=\"UTF-8\"/>");
    htmls.add("<style>");
    htmls.add("  body { font-family: monospace; font-size: 12px; tab-size: 4;}");
    htmls.add("  table { border-collapse: collapse; }");
    htmls.add("  th { border: 1px solid black; background-color: #00ccff; }");
    htmls.add("  td { text-overflow: ellipsis; white-space: nowrap; overflow: hidden; max-width: 0; border: 1px solid black; padding:0px; }");
    htmls.add("  pre { line-height:0% }");
    htmls.add("  .seq { background-color: #00EE00;}");
    htmls.add("  .mark { background-color: #E0E0E0;}");
    htmls.add("  .markDiff { background-color: #ffff66;}");
    htmls.add("  .pageBreak { break-after: page; }");
    htmls.add("</style>");
    htmls.add("</head>");
    htmls.add("<body>");
    // Starting at 99 forces a header before the first row, and 99 also tells editDetailHead that
    // no table is open yet to close. With 85 rows, headers come before rows 0, 40 and 80.
    int lineCnt = 99;
    for (int i=0; i<streems.size(); i++) {
      if (lineCnt >= 40) {
        editDetailHead(lineCnt, htmls);
        lineCnt = 0;
      }
      editDetail(streems.get(i), htmls);
      lineCnt++;
    }
    // Closes the table opened by the last header.
    htmls.add("</table>");
    htmls.add("</body>");
    htmls.add("</html>");

    return htmls;
  }

  /**
   * 表のヘッダを出力(40行ごとに改ページ)
   */
  private void editDetailHead(int lineCnt, ArrayList<String> htmls) {
    // Any count other than 99 means a table is open, so it is closed and a page-break div is added
    // before the next header.
    if (lineCnt != 99) {
      htmls.add("</table>");
      htmls.add("<div class=\"pageBreak\"></div>");
    }
    htmls.add("<table width=\"1500\" height=\"20\">");
    htmls.add("  <tr><th width=\"3%\">No</th><th width=\"46%\">New File</th><th width=\"2%\">\u5dee</th><th width=\"3%\">No</th><th width=\"46%\">Old File</th></tr>");
  }

  private void editDetail(StreemClass sc, ArrayList<String> htmls) {
    // streem holds five cells: left line number, left text, difference mark, right line number and
    // right text; each word list gives the differing words of one side.
    String[] streem = sc.streem;
    ArrayList<WordClass> diffs1 = sc.differentWordList1;
    ArrayList<WordClass> diffs2 = sc.differentWordList2;

    String leftAttr = "";
    if (streem[2].equals("\uff29")) leftAttr = " class=\"mark\"";
    String diffAttr = "";
    if (!streem[2].equals("\uff1d")) diffAttr = " class=\"markDiff\"";
    String rightAttr = "";
    if (streem[2].equals("\uff24")) rightAttr = " class=\"mark\"";

    htmls.add("  <tr>");
    String left = "    <td class=\"seq\">" + streem[0] + "</td>";
    left += "<td" + leftAttr + "><pre>" + editDetailText(streem[1], diffs1) + "</pre></td>";
    String diff = "    <td" + diffAttr + ">" + streem[2] + "</td>";
    String right = "    <td class=\"seq\">" + streem[3] + "</td>";
    right += "<td" + rightAttr + "><pre>" + editDetailText(streem[4], diffs2) + "</pre></td>";
    htmls.add(left);
    htmls.add(diff);
    htmls.add(right);
  }

  /**
   * 相違箇所を赤字にした本文を返す
   */
  private String editDetailText(String text, ArrayList<WordClass> diffs) {
    String ans = "";

    // pt is the end of the last emitted part; diffs must be in ascending column order, must not
    // overlap and must lie within text, or substring throws. For "a+bc" with the word bc(2,2),
    // "a+" is written plain and "bc" in red, and pt ends at 4, so no tail is added.
    int pt = 0;
    for (int i=0; i<diffs.size(); i++) {
      WordClass wc = diffs.get(i);

      ans += escapeHtml(text.substring(pt, wc.col));
      ans += "<font color=\"RED\">";
      ans += escapeHtml(text.substring(wc.col, wc.col + wc.len));
      ans += "</font>";
      pt = wc.col + wc.len;
    }
    if (pt < text.length()) {
      ans += escapeHtml(text.substring(pt, text.length()));
    }

    return ans;
  }

  /**
   * HTMLの特殊文字をエスケープ
   */
  private String escapeHtml(String s) {
    if (s == null) return "";
    // & is replaced first so that the & in the entities added afterwards is not escaped again.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

}
