/*
 * Covers SourceManager reading files in several encodings, Find stepping through a side of an
 * engine, and ResultHTML splitting its report into tables.
 */
package source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import engine.TextCompareEngine;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading the sources, searching them and writing the HTML report.
 */
class SourceTest {

	@TempDir
	Path dir;

	@Test
	void eachFileIsReadInItsOwnEncoding() throws Exception {
		List<String> lines = List.of("// 比較対象のテキスト", "\tString s = \"全角　空白と半角カナ ｶﾅ\";", "}");
		for (String code : List.of("Shift_JIS", "UTF-8", "EUC-JP")) {
			Path file = Files.write(dir.resolve(code + ".txt"), lines, Charset.forName(code));
			// Every encoding gives back the same lines, including the tab, the full-width space
			// and the half-width kana.
			assertEquals(lines, new SourceManager(file.toString()).getSourceList(), code);
		}
		// A line is cut at 2000 characters; a missing file or empty path gives an empty side.
		Path longLine = Files.write(dir.resolve("long.txt"), List.of("あ".repeat(2100)));
		assertEquals(2000, new SourceManager(longLine.toString()).getSentence(0).length());
		assertEquals(0, new SourceManager("").getCount());
	}

	@Test
	void findWalksMatchingLinesWithTheirHits() {
		Find find = new Find();
		// Without an engine, findNext returns null.
		assertNull(find.findNext(1, "aa", null));

		TextCompareEngine tce = new TextCompareEngine(new ArrayList<String>(List.of("aaaa", "b", "xaa")),
				new ArrayList<String>(List.of("b")));
		find.setTextCompareEngine(tce);
		FindInfo first = find.findNext(1, "aa", null);
		assertEquals(0, first.idx);
		// Side 1 is New; "aaaa" yields two hits that do not overlap, each given as a start column
		// and a length.
		assertEquals("[java.awt.Point[x=0,y=2], java.awt.Point[x=2,y=2]]", first.details.toString());
		assertEquals(2, find.findNext(1, "aa", first).idx);
		// No wrap-around: after the last matching line, the search returns null.
		assertNull(find.findNext(1, "aa", find.findNext(1, "aa", first)));

		// Without a previous result the reverse search starts from the last line.
		assertEquals(2, find.findReverse(1, "aa", null).idx);
		assertEquals(0, find.findReverse(1, "aa", find.findReverse(1, "aa", null)).idx);
		// Side 2, Old, holds only "b".
		assertNull(find.findReverse(2, "aa", null));
		// An empty search text finds nothing.
		assertNull(find.findNext(1, "", null));
	}

	@Test
	void theReportStartsANewTableEveryFortyRows() {
		// 41 equal lines give 41 ＝ rows, one more than a table holds.
		ArrayList<String> lines = new ArrayList<String>(Collections.nCopies(41, "same"));
		String html = String.join("\n", new ResultHTML(new TextCompareEngine(lines, lines)).getHtmls());
		assertEquals(2, html.split("<table ", -1).length - 1);
		// A single page break separates the two tables.
		assertEquals(1, html.split("class=\"pageBreak\"", -1).length - 1);
		assertTrue(html.endsWith("</table>\n</body>\n</html>"));
	}
}
