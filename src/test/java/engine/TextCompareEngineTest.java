package engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Builds TextCompareEngine from a New and an Old line list and reads its result rows, whose
 * element 2 is the mark. The tests cover pairing order, manual pairs given as Points with x the
 * New index and y the Old index, the words listed as differing in a Ｐ row, and getProcessingCount.
 */
class TextCompareEngineTest {

	private static final String LONG = "a line long enough to be unique";

	@Test
	void aUniqueLongLineAnchorsTheCompareBeforeShortLinesPairInOrder() {
		// Taken in order, the first "x" would pair with Old's last line and leave the long line
		// unpaired; the long line is paired first instead.
		TextCompareEngine tce = engine(List.of("x", LONG, "x"), List.of(LONG, "x"));
		assertEquals(List.of("Ｉ", "＝", "＝"), marks(tce));
		// Index 0 counts the one Ｉ row and index 2 the two ＝ rows.
		assertArrayEquals(new int[] { 1, 0, 2, 0, 0 }, tce.getProcessingCount());
		assertEquals(1, tce.getCompareStreemIndex(1, 1));
		assertEquals(2, tce.getCompareStreemIndex(2, 1));
	}

	@Test
	void manualPairGivesAPRowWithItsDifferingWords() {
		TextCompareEngine tce = engine(List.of("first", "alpha beta", "last"), List.of("first", "alpha gamma", "last"));
		// Without a pair, the changed middle line gives one Ｉ row and one Ｄ row.
		assertEquals(List.of("＝", "Ｉ", "Ｄ", "＝"), marks(tce));

		ArrayList<Point> pairs = new ArrayList<Point>();
		pairs.add(new Point(1, 1));
		tce.compareWithManualPair(pairs);
		assertEquals(List.of("＝", "Ｐ", "＝"), marks(tce));
		// Side 1 is New and side 2 is Old; each word is shown with its start column and length, so
		// beta starts at column 6 and is 4 long.
		assertEquals("[beta(6,4)]", tce.getDifferentList(1, 1).toString());
		assertEquals("[gamma(6,5)]", tce.getDifferentList(2, 1).toString());
		// The Ｐ row itself is not counted.
		assertArrayEquals(new int[] { 0, 0, 2, 0, 0 }, tce.getProcessingCount());
		// The Old line number text "   2" maps back to index 1.
		assertEquals(1, tce.getSourceIndexByLineNoOld("   2"));
	}

	@Test
	void aPairOnLineZeroKeepsEveryLineOfTheOtherSide() {
		List<String> shorter = List.of("a", "b", "c");
		List<String> longer = List.of("w", "x", "a", "b", "c");
		TextCompareEngine tce = engine(shorter, longer);
		tce.compareWithManualPair(new ArrayList<Point>(List.of(new Point(0, 2))));
		assertEquals(List.of("Ｄ", "Ｄ", "Ｐ", "＝", "＝"), marks(tce));

		tce = engine(longer, shorter);
		tce.compareWithManualPair(new ArrayList<Point>(List.of(new Point(2, 0))));
		// Mirrored, the extra New lines become Ｉ rows, counted at index 0.
		assertEquals(List.of("Ｉ", "Ｉ", "Ｐ", "＝", "＝"), marks(tce));
		assertArrayEquals(new int[] { 2, 0, 2, 0, 0 }, tce.getProcessingCount());
	}

	@Test
	void aPRowListsOnlyTheWordsThatDiffer() {
		// The shared word opens Old's line, so the New words before it are listed too.
		TextCompareEngine tce = engine(List.of("first", "alpha beta gamma", "last"), List.of("first", "gamma", "last"));
		tce.compareWithManualPair(new ArrayList<Point>(List.of(new Point(1, 1))));
		// Only gamma is shared, so both alpha and beta are listed.
		assertEquals("[alpha(0,5), beta(6,4)]", tce.getDifferentList(1, 1).toString());
		assertEquals("[]", tce.getDifferentList(2, 1).toString());

		// A CR LF left on a line is no part of its last word.
		tce = engine(List.of("first", "alpha beta\r\n", "last"), List.of("first", "alpha beta", "last"));
		tce.compareWithManualPair(new ArrayList<Point>(List.of(new Point(1, 1))));
		// With the CR LF left out, the words match, so the list is empty.
		assertEquals("[]", tce.getDifferentList(1, 1).toString());
	}

	private static TextCompareEngine engine(List<String> newLines, List<String> oldLines) {
		return new TextCompareEngine(new ArrayList<String>(newLines), new ArrayList<String>(oldLines));
	}

	private static List<String> marks(TextCompareEngine tce) {
		List<String> marks = new ArrayList<String>();
		for (int i = 0; i < tce.getCompareStreemSize(); i++) {
			marks.add(tce.getCompareStreem(i)[2]);
		}
		return marks;
	}
}
