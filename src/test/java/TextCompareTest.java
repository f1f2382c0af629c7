/*
 * Drives the whole program through a MyFrame opened on a temporary folder that holds a UTF-8 New
 * file and a Shift_JIS Old file. Widgets are found by walking the component tree: text fields by
 * name, buttons by label and position, and the table and panels by type. Each test fills the two
 * paths, clicks 実行, then reads the marks from column 2 of the result table, the status label or
 * the panels' selections. Swing work runs on the event thread through invokeAndWait; modal dialogs
 * are opened with invokeLater and found by polling the open windows, because they would block that
 * thread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import panel.DoublePanel;
import panel.SimpleViewer;
import panel.TablePanel;

/**
 * What a user does with the program, driven through MyFrame's own buttons and fields as a user would.
 */
class TextCompareTest {

	@TempDir
	Path dir;
	private MyFrame frame;

	@BeforeEach
	void open() throws Exception {
		// New in UTF-8, Old in Shift_JIS: one ＝ line, one ≒ (spaces), one <> (11 words), Ｉ, Ｄ.
		Files.write(dir.resolve("new.txt"), List.of("日本語の見出し行", "int a = 1;",
				"return a + b + c + d + e + f + g + h + i + j + k;", "printf(\"新しい行\");", "}"));
		// The first lines match only if each file is decoded in its own encoding.
		Files.write(dir.resolve("old.txt"), List.of("日本語の見出し行", "int  a = 1;",
				"return a + b + c + d + e + f + g + h + i + x + k;", "puts(\"古い\");", "}"),
				Charset.forName("Shift_JIS"));
		SwingUtilities.invokeAndWait(() -> {
			// The folder is passed as the program argument; the first 参照 opens there.
			frame = new MyFrame(new String[] { dir.toString() });
			frame.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception {
		// Disposing after each test keeps earlier windows from being found by waitForWindow.
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void startPickCompareAndSearchTheNewSide() throws Exception {
		assertEquals("TextCompare Ver2.0", frame.getTitle());

		// 参照 opens in the start folder; a pick fills New File, and the next 参照 opens where it was.
		FileDialog dialog = showFileDialog();
		assertEquals(dir.toString(), dialog.getDirectory());
		SwingUtilities.invokeAndWait(() -> {
			// The trailing separator makes the later assertion show that the frame keeps exactly
			// the directory string the dialog returned.
			dialog.setDirectory(dir + File.separator);
			dialog.setFile("new.txt");
			dialog.setVisible(false);
		});
		// Waits until the events queued by closing the dialog have run, so text1 is filled before
		// it is read.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(dir.resolve("new.txt").toString(), field("text1").getText());
		FileDialog again = showFileDialog();
		assertEquals(dir + File.separator, again.getDirectory());
		SwingUtilities.invokeAndWait(() -> again.setVisible(false));

		field("text2").setText(dir.resolve("old.txt").toString());
		compare();
		// Five lines on each side give six rows: the New printf line and the Old puts line cannot
		// be paired, so they appear as one Ｉ row and one Ｄ row.
		assertEquals(List.of("＝", "≒", "<>", "Ｉ", "Ｄ", "＝"), marks());
		assertEquals("日本語の見出し行", table().getValueAt(0, 1));
		// Row 4 is the Ｄ row, so only its Old text column holds a line.
		assertEquals("puts(\"古い\");", table().getValueAt(4, 4));
		assertEquals("比較結果　　挿入：   1　削除：   1　近似：   1　一致：   2", statusText());

		// ＞ walks the lines holding 行, then reports the end; ＜ walks back to the start.
		field(null).setText("行");
		// The first ＞ button searches the New side.
		click(button("＞", 0));
		assertEquals(0, tablePanel().getSelectSourceNew());
		click(button("＞", 0));
		assertEquals(3, tablePanel().getSelectSourceNew());
		assertEquals(3, doublePanel().getSelectLineNew());
		// A ＞ past the last hit shows a modal message instead of moving the selection.
		assertEquals("終端に到達しました。", clickForMessage(button("＞", 0)));
		click(button("＜", 0));
		assertEquals(0, tablePanel().getSelectSourceNew());
		assertEquals("先頭に到達しました。", clickForMessage(button("＜", 0)));
	}

	@Test
	void searchOnTheOldSideStartsFromTheLineSelectedInTheStraightTab() throws Exception {
		compare();
		// Tab 1 is the straight view with two SimpleViewer panes.
		SwingUtilities.invokeAndWait(() -> ((JTabbedPane) find(JTabbedPane.class, 0)).setSelectedIndex(1));
		// A click on line 2 of the Old pane selects it; ＞ then starts below it.
		SimpleViewer old = (SimpleViewer) find(SimpleViewer.class, 1);
		// Component 1 of a SimpleViewer is the text pane, added after the title label.
		Component text = old.getComponent(1);
		int y = 2 * old.getFontHeight() + 1;
		SwingUtilities.invokeAndWait(() -> text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, 5, y, 1, false, MouseEvent.BUTTON1)));
		assertEquals(2, doublePanel().getSelectLineOld());
		field(null).setText("}");
		click(button("＞", 1));
		assertEquals(4, doublePanel().getSelectLineOld());
		assertEquals(4, old.getViewTopLineIndex());
		assertEquals(5, tablePanel().getSelectSourceOld());
		assertEquals("終端に到達しました。", clickForMessage(button("＞", 1)));
	}

	@Test
	void manualPairGivesAPRowAndCanBeRemoved() throws Exception {
		compare();
		JButton pairBtn = button("ペア行設定", 0);
		// ペア行設定 is enabled only after a click on a New line number (column 0) and then one on an
		// Old line number (column 3).
		assertFalse(pairBtn.isEnabled());
		mouse(3, 0, MouseEvent.BUTTON1);
		mouse(4, 3, MouseEvent.BUTTON1);
		assertTrue(pairBtn.isEnabled());
		click(pairBtn);
		// The pair is applied only by the next 実行.
		compare();
		assertEquals(List.of("＝", "≒", "<>", "Ｐ", "＝"), marks());
		// Both numbers are right-aligned to four characters.
		assertEquals("   4", table().getValueAt(3, 0));
		assertEquals("   4", table().getValueAt(3, 3));

		// A click on a paired number offers ペア行削除; without the pair 実行 compares afresh.
		mouse(3, 0, MouseEvent.BUTTON1);
		clickMenu("ペア行削除");
		compare();
		assertEquals(List.of("＝", "≒", "<>", "Ｉ", "Ｄ", "＝"), marks());
	}

	@Test
	void pairLineSearchSelectsThePartnerOrSaysThereIsNone() throws Exception {
		compare();
		// The New text of row 1 differs only in spaces from the Old line on that row.
		mouse(1, 1, MouseEvent.BUTTON3);
		clickMenu("ペア行検索");
		assertEquals(1, tablePanel().getSelectSourceOld());

		// Row 3 holds the New-only printf line, which has no partner in Old.
		mouse(3, 1, MouseEvent.BUTTON3);
		JMenuItem item = popupItem("ペア行検索");
		assertEquals("相手ソース中にペア行が見つからない。", clickForMessage(item));
		// The failed search leaves the previous Old selection unchanged.
		assertEquals(1, tablePanel().getSelectSourceOld());
	}

	@Test
	void htmlReportIsWrittenToTheWorkingFolder() throws Exception {
		// The report is written as _output.html in the working directory; it is deleted first so
		// that a file from an earlier run cannot satisfy the checks.
		File html = new File("_output.html");
		html.delete();
		compare();
		click(button("HTML作成", 0));
		String text = Files.readString(html.toPath());
		assertTrue(text.contains("<td class=\"markDiff\">Ｉ</td>"), text);
		assertTrue(text.contains("<pre>printf(&quot;新しい行&quot;);</pre>"), text);
		// x is the one word that differs in the <> row, so it is coloured red.
		assertTrue(text.contains("<font color=\"RED\">x</font>"), text);
	}

	@Test
	void anEmptyPathGivesAnEmptySide() throws Exception {
		// Only the New path is set, so compare leaves the Old path empty.
		field("text1").setText(dir.resolve("new.txt").toString());
		compare();
		assertEquals(List.of("Ｉ", "Ｉ", "Ｉ", "Ｉ", "Ｉ"), marks());
		assertEquals("比較結果　　挿入：   5　削除：   0　近似：   0　一致：   0", statusText());
	}

	//---------------------------------------------------------------------------
	//       helpers
	//---------------------------------------------------------------------------
	private void compare() throws Exception {
		// Fills both paths only when New is empty, so tests that set a path themselves keep it.
		if (field("text1").getText().isEmpty()) {
			field("text1").setText(dir.resolve("new.txt").toString());
			field("text2").setText(dir.resolve("old.txt").toString());
		}
		click(button("実行", 0));
	}

	private List<String> marks() {
		List<String> marks = new ArrayList<String>();
		for (int i = 0; i < table().getRowCount(); i++) {
			marks.add((String) table().getValueAt(i, 2));
		}
		return marks;
	}

	private String statusText() {
		for (Component c : components(frame)) {
			if (c instanceof JLabel && ((JLabel) c).getText().startsWith("比較結果")) {
				return ((JLabel) c).getText();
			}
		}
		return null;
	}

	private void click(JButton b) throws Exception {
		SwingUtilities.invokeAndWait(b::doClick);
	}

	// Clicks on the table cell, as TablePanel.mouseReleased receives it.
	private void mouse(int row, int col, int button) throws Exception {
		JTable tbl = table();
		Rectangle r = tbl.getCellRect(row, col, false);
		// Only MOUSE_RELEASED is sent, and the popup-trigger flag is set for the right button.
		SwingUtilities.invokeAndWait(() -> tbl.dispatchEvent(new MouseEvent(tbl, MouseEvent.MOUSE_RELEASED,
				System.currentTimeMillis(), 0, r.x + r.width / 2, r.y + r.height / 2, 1, button == MouseEvent.BUTTON3, button)));
	}

	private JMenuItem popupItem(String text) {
		// The popup from the last click is the first element of the menu selection path; its first
		// item must carry the expected label.
		JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		JMenuItem item = (JMenuItem) popup.getComponent(0);
		assertEquals(text, item.getText());
		return item;
	}

	private void clickMenu(String text) throws Exception {
		JMenuItem item = popupItem(text);
		SwingUtilities.invokeAndWait(item::doClick);
	}

	// A modal DialogOk blocks the event thread until closed: click later, read the message, close.
	private String clickForMessage(AbstractButton b) throws Exception {
		// invokeLater is used because the modal dialog would block an invokeAndWait until it
		// closed.
		SwingUtilities.invokeLater(b::doClick);
		JDialog dialog = (JDialog) waitForWindow(JDialog.class);
		String msg = ((JLabel) find(dialog, JLabel.class, 0)).getText();
		JButton ok = (JButton) find(dialog, JButton.class, 0);
		SwingUtilities.invokeAndWait(ok::doClick);
		// Lets the dispose from OK take effect before checking that the dialog is hidden.
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(dialog.isShowing());
		return msg;
	}

	private FileDialog showFileDialog() throws Exception {
		SwingUtilities.invokeLater(button("参照", 0)::doClick);
		return (FileDialog) waitForWindow(FileDialog.class);
	}

	private Window waitForWindow(Class<? extends Window> type) throws Exception {
		// Polls 200 times at 50ms intervals, about ten seconds in all.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	private JTextField field(String name) {
		for (Component c : components(frame)) {
			if (c instanceof JTextField && (name == null ? c.getName() == null : name.equals(c.getName()))) {
				return (JTextField) c;
			}
		}
		return null;
	}

	private JButton button(String text, int nth) {
		for (Component c : components(frame)) {
			// nth counts down across matching buttons, so 1 returns the second one.
			if (c instanceof JButton && ((JButton) c).getText().equals(text) && nth-- == 0) {
				return (JButton) c;
			}
		}
		return null;
	}

	private JTable table() {
		return (JTable) find(JTable.class, 0);
	}

	private TablePanel tablePanel() {
		return (TablePanel) find(TablePanel.class, 0);
	}

	private DoublePanel doublePanel() {
		return (DoublePanel) find(DoublePanel.class, 0);
	}

	private Component find(Class<?> type, int nth) {
		return find(frame, type, nth);
	}

	private static Component find(Container top, Class<?> type, int nth) {
		for (Component c : components(top)) {
			if (type.isInstance(c) && nth-- == 0) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Depth first, each parent before its children; that order fixes what the nth indexes refer
	 * to.
	 */
	private static List<Component> components(Container top) {
		List<Component> list = new ArrayList<Component>();
		for (Component c : top.getComponents()) {
			list.add(c);
			if (c instanceof Container) {
				list.addAll(components((Container) c));
			}
		}
		return list;
	}
}
