/*
 * Puts a DoublePanel in a frame, gives it an engine for two generated line lists, then moves one
 * pane's vertical bar as a user would and checks where the other pane's top line lands. Components
 * 1 and 3 of the panel are the New and Old viewers.
 */
package panel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import engine.TextCompareEngine;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import linkage.LinkageArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The ストレート tab: two SimpleViewer panes that scroll together while 連動 is checked.
 */
class DoublePanelTest {

	private JFrame frame;
	private DoublePanel panel;
	private SimpleViewer sv1;
	private SimpleViewer sv2;

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void scrollingOnePaneMovesThePartnerToThePairedLine() throws Exception {
		// Old has five more lines at its top, so New line i pairs with Old line i + 5.
		show(lines("same", 0, 60), concat(lines("gone", 0, 5), lines("same", 0, 60)));
		scroll(sv1, 10);
		assertEquals(10, sv1.getViewTopLineIndex());
		assertEquals(15, sv2.getViewTopLineIndex());

		scroll(sv2, 30);
		// The link also works from Old to New: Old 30 pairs with New 25.
		assertEquals(25, sv1.getViewTopLineIndex());
	}

	@Test
	void withoutLinkThePartnerStaysStill() throws Exception {
		show(lines("same", 0, 60), concat(lines("gone", 0, 5), lines("same", 0, 60)));
		// The 連動 check box sits inside one of the panel's child containers; clearing it stops the
		// link.
		for (Component c : panel.getComponents()) {
			for (Component k : ((Container) c).getComponents()) {
				if (k instanceof JCheckBox) {
					((JCheckBox) k).setSelected(false);
				}
			}
		}
		scroll(sv1, 10);
		assertEquals(0, sv2.getViewTopLineIndex());
	}

	@Test
	void onlyAPairWithinTenLinesMovesThePartner() throws Exception {
		// New lines 5 to 19 have no pair; line 20 pairs with Old line 5.
		show(concat(lines("same", 0, 5), concat(lines("new", 0, 15), lines("same", 5, 40))), lines("same", 0, 40));
		scroll(sv1, 10);
		assertEquals(0, sv2.getViewTopLineIndex());
		scroll(sv1, 11);
		assertEquals(5, sv2.getViewTopLineIndex());
	}

	private void show(ArrayList<String> newLines, ArrayList<String> oldLines) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			LinkageArea la = new LinkageArea();
			// Both panes are laid out inside 830 by 500.
			panel = new DoublePanel(frame, 830, 500, la);
			frame.add(panel);
			frame.pack();
			sv1 = (SimpleViewer) panel.getComponent(1);
			sv2 = (SimpleViewer) panel.getComponent(3);
			// The engine goes onto the LinkageArea the panel was given before setCompareResult
			// shows its result.
			la.textCompareEngine = new TextCompareEngine(newLines, oldLines);
			panel.setCompareResult();
		});
	}

	// Moves the pane's vertical scroll bar, as the user does.
	private void scroll(SimpleViewer sv, int line) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : sv.getComponents()) {
				if (c instanceof JScrollBar && ((JScrollBar) c).getOrientation() == JScrollBar.VERTICAL) {
					((JScrollBar) c).setValue(line);
				}
			}
		});
	}

	private static ArrayList<String> lines(String word, int from, int to) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = from; i < to; i++) {
			list.add(word + " line " + i);
		}
		return list;
	}

	private static ArrayList<String> concat(ArrayList<String> a, ArrayList<String> b) {
		ArrayList<String> list = new ArrayList<String>(a);
		list.addAll(b);
		return list;
	}
}
