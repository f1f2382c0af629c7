/*
 * Paints a list of text lines below a title row with vertical and horizontal scroll bars,
 * highlighting a cursor line, whole lines, differing words and search hits. The vertical bar's
 * value is the top line index: its listener copies it into topLine and calls viewPortChanged, so
 * an override can follow scrolling. setSources replaces the lines and clears every highlight, so
 * the setDecoration calls belong after it; they do not repaint by themselves. resetScrollBars
 * recomputes both bar ranges on resize and on new sources, and drawText paints only the rows from
 * topLine to the last row that is partly visible.
 */
package panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import source.FindInfo;
import source.WordClass;

/**
 * ストレート表示用のテキストビューア
 * The first line in view starts 20px below the top (the title row), scrolling goes by whole lines
 * and the horizontal scroll bar takes the bottom 26px, as DoublePanel.drawBox expects.
 */
public class SimpleViewer extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Font textFont = new Font("ＭＳ ゴシック", Font.PLAIN, 12);
	private static final int titleY = 20;		// タイトル行の高さ
	private static final int barY = 26;			// 横スクロールバーの高さ
	/**
	 * A tab advances to the next multiple of four widths of 'm'.
	 */
	private static final int tabSize = 4;
	private static final Color colorDecorationLine = new Color(220, 220, 255);
	private static final Color colorSelectBackground = new Color(255, 255, 204);
	private static final Color colorFindForeground = new Color(0, 204, 0);
	private static final Color colorFindBackground = new Color(255, 220, 255);

	private ArrayList<String> lines = new ArrayList<String>();
	private HashSet<Integer> decorationLines = new HashSet<Integer>();
	private HashMap<Integer, ArrayList<WordClass>> decorationWords = new HashMap<Integer, ArrayList<WordClass>>();
	/**
	 * A null value means no search hit is drawn.
	 */
	private FindInfo findInfo = null;
	/**
	 * A value of -1 means no line is selected; drawText only compares it with each line, so a
	 * value outside the lines highlights nothing.
	 */
	private int cursorLine = -1;
	/**
	 * Mirrors the vertical bar's value; only the bar listener and setSources change it.
	 */
	private int topLine = 0;

	private JPanel textPane;
	private JScrollBar vBar;
	private JScrollBar hBar;
	/**
	 * Metrics of textFont, taken once, from which every row height, column position and unit
	 * increment is derived.
	 */
	private FontMetrics fm;

	// コンストラクタ
	public SimpleViewer(int width, int height, String name) {
		super(new BorderLayout());
		setPreferredSize(new Dimension(width, height));
		fm = getFontMetrics(textFont);

		JLabel title = new JLabel(" " + name);
		title.setPreferredSize(new Dimension(width, titleY));
		add(title, BorderLayout.NORTH);

		textPane = new JPanel() {
			private static final long serialVersionUID = 1L;
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				drawText(g);
			}
		};
		textPane.setBackground(Color.WHITE);
		add(textPane, BorderLayout.CENTER);

		vBar = new JScrollBar(JScrollBar.VERTICAL);
		add(vBar, BorderLayout.EAST);
		hBar = new JScrollBar(JScrollBar.HORIZONTAL);
		hBar.setPreferredSize(new Dimension(width, barY));
		// One arrow step of the horizontal bar is about one character wide.
		hBar.setUnitIncrement(fm.charWidth('m'));
		add(hBar, BorderLayout.SOUTH);

		// 縦スクロール：トップ行が変わったら通知
		vBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				textPane.repaint();
				// Range changes from resetScrollBars also reach this listener, so a repaint
				// happens every time, but viewPortChanged runs only when the top line really
				// moved.
				if (vBar.getValue() == topLine) {
					return;
				}
				topLine = vBar.getValue();
				viewPortChanged(topLine);
			}
		});
		hBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				textPane.repaint();
			}
		});

		// マウス：クリックで行選択、ホイールで縦スクロール
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int line = topLine + e.getY() / getFontHeight();
				if (line < lines.size()) {
					setCursorLine(line);
				}
			}
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Each wheel notch moves three lines; the scroll bar model clamps the value to its
				// range.
				vBar.setValue(vBar.getValue() + e.getWheelRotation() * 3);
			}
		};
		textPane.addMouseListener(mouse);
		textPane.addMouseWheelListener(mouse);

		textPane.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// The row count and the visible width both depend on the pane size, so both bar
				// ranges are recomputed on every resize.
				resetScrollBars();
			}
		});
	}

	/**
	 * Called whenever the top line changes; DoublePanel overrides it to move the partner pane.
	 */
	public void viewPortChanged(int topLine) {
	}

	///////////////////////////////////////////////
	// 表示データ設定
	///////////////////////////////////////////////
	public void setSources(ArrayList<String> sources) {
		// The list itself is kept, not copied.
		lines = sources;
		decorationLines.clear();
		decorationWords.clear();
		findInfo = null;
		cursorLine = -1;
		// The top goes back to 0 without a viewPortChanged call.
		topLine = 0;
		// topLine is already 0 here, so when the bar value is reset to 0 the listener finds them
		// equal and sends no viewPortChanged.
		resetScrollBars();
		textPane.repaint();
	}

	// 行全体の強調
	public void setDecorationLine(int line) {
		// Takes effect at the next repaint, and only until the next setSources clears it.
		decorationLines.add(line);
	}

	// 行内の相違単語の強調
	public void setDecorationWords(int line, ArrayList<WordClass> words) {
		// Replaces any word list already set for that line.
		decorationWords.put(line, words);
	}

	// 検索ヒット位置の強調（横方向は最初のヒットを表示）
	public void setFindAttribute(FindInfo info) {
		findInfo = info;
		// Only the first hit steers the horizontal bar; hit.x is its start column and hit.y its
		// length, and the end is clamped to the line length, so for "xaa" a hit (1,2) spans x[1]
		// to x[3].
		if (info != null && info.idx < lines.size() && info.details.size() > 0) {
			String text = lines.get(info.idx);
			Point hit = info.details.get(0);
			int[] x = columnX(text);
			int x1 = x[hit.x];
			int x2 = x[Math.min(hit.x + hit.y, text.length())];
			// Scrolls only when the hit is not wholly inside the visible width, and then puts the
			// hit's left edge at the view's left.
			if (x1 < hBar.getValue() || x2 > hBar.getValue() + textPane.getWidth()) {
				hBar.setValue(x1);
			}
		}
		textPane.repaint();
	}

	// カーソル行
	public void setCursorLine(int line) {
		cursorLine = line;
		textPane.repaint();
	}

	public int getSelectLineIndex() {
		return cursorLine;
	}

	///////////////////////////////////////////////
	// 表示位置
	///////////////////////////////////////////////
	// 指定行をトップ行にする
	public void setViewPort(int line) {
		// Going through the scroll bar lets its listener update topLine and call viewPortChanged.
		vBar.setValue(line);
	}

	public int getViewTopLineIndex() {
		return topLine;
	}

	// 一部でも見えている最後の行
	public int getViewBottomLineIndex() {
		int rows = (textPane.getHeight() + getFontHeight() - 1) / getFontHeight();
		return Math.min(topLine + rows, lines.size()) - 1;
	}

	public int getFontHeight() {
		return fm.getHeight();
	}

	/**
	 * Rows are drawn back to back, so the gap is zero.
	 */
	public int getViewLineGap() {
		return 0;
	}

	// Any line may be the top line, so the last one can be scrolled up to the top too.
	private void resetScrollBars() {
		// Only whole rows make up the extent, and the maximum lets any line become the top line:
		// 60 lines in 20 rows give a maximum of 79, so the value can reach 59.
		int rows = textPane.getHeight() / getFontHeight();
		vBar.setValues(topLine, rows, 0, Math.max(lines.size(), 1) - 1 + rows);
		// Kept at least 1 so that paging still moves when the pane is shorter than one row.
		vBar.setBlockIncrement(Math.max(rows, 1));

		int maxWidth = 0;
		for (int i = 0; i < lines.size(); i++) {
			// The last entry of columnX is the full pixel width of the line.
			maxWidth = Math.max(maxWidth, columnX(lines.get(i))[lines.get(i).length()]);
		}
		int extent = textPane.getWidth();
		// Keeps the current horizontal position unless it now lies past the widest line; the
		// maximum never drops below the extent, so short lines leave nothing to scroll.
		hBar.setValues(Math.min(hBar.getValue(), Math.max(maxWidth - extent, 0)), extent, 0, Math.max(maxWidth, extent));
	}

	// 各桁位置(0~文字数)の描画Ｘ座標（タブ展開）
	private int[] columnX(String text) {
		int tabWidth = fm.charWidth('m') * tabSize;
		// x[i] is the left edge of column i and x[length] is the end of the line, hence one more
		// entry than there are characters.
		int[] x = new int[text.length() + 1];
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\t') {
				// Jumps to the next tab stop: if 'm' were 7px wide, tabWidth would be 28, and a
				// tab starting at 30 would end at (30 / 28 + 1) * 28 = 56.
				x[i + 1] = (x[i] / tabWidth + 1) * tabWidth;
			}
			else {
				x[i + 1] = x[i] + fm.charWidth(c);
			}
		}
		return x;
	}

	///////////////////////////////////////////////
	// 描画
	///////////////////////////////////////////////
	private void drawText(Graphics g) {
		g.setFont(textFont);
		int fh = getFontHeight();
		int width = textPane.getWidth();
		// A 2px margin, shifted left by the horizontal scroll position.
		int left = 2 - hBar.getValue();
		int bottom = getViewBottomLineIndex();

		for (int line = topLine; line <= bottom; line++) {
			String text = lines.get(line);
			int[] x = columnX(text);
			int y = (line - topLine) * fh;

			// 背景：カーソル行、ペアなし行
			if (line == cursorLine) {
				g.setColor(colorSelectBackground);
				g.fillRect(0, y, width, fh);
			}
			else if (decorationLines.contains(line)) {
				g.setColor(colorDecorationLine);
				g.fillRect(0, y, width, fh);
			}

			// 文字ごとの色：相違単語は赤、検索ヒットは緑
			Color[] colors = new Color[text.length()];
			ArrayList<WordClass> words = decorationWords.get(line);
			if (words != null) {
				for (WordClass wc : words) {
					// Word ranges that run past the end of the line are cut at its length.
					for (int c = wc.col; c < wc.col + wc.len && c < colors.length; c++) {
						colors[c] = Color.RED;
					}
				}
			}
			if (findInfo != null && findInfo.idx == line) {
				for (Point hit : findInfo.details) {
					int end = Math.min(hit.x + hit.y, text.length());
					g.setColor(colorFindBackground);
					// The hit background is drawn after the line background and before the
					// characters, so it shows behind the green text.
					g.fillRect(left + x[hit.x], y, x[end] - x[hit.x], fh);
					for (int c = hit.x; c < end; c++) {
						// Search colours are set after the word colours, so green overrides red
						// where they overlap.
						colors[c] = colorFindForeground;
					}
				}
			}

			int baseLine = y + fm.getAscent();
			for (int c = 0; c < text.length(); c++) {
				char ch = text.charAt(c);
				// A tab draws nothing; its width is already in x.
				if (ch == '\t') {
					continue;
				}
				g.setColor(colors[c] == null ? Color.BLACK : colors[c]);
				// Each character is drawn on its own at its column, so tab expansion and
				// per-character colours stay aligned.
				g.drawString(String.valueOf(ch), left + x[c], baseLine);
			}
		}
	}
}
