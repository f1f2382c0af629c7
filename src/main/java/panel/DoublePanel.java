/*
 * Shows two text viewers side by side with a connector box between them, and keeps their scrolling
 * linked while the checkbox is ticked. setCompareResult loads both source lists, marks lines and
 * words that differ, and builds the pair list, which stays empty before then. When one viewer
 * scrolls, setPartnerViewPort finds a paired line near its top and scrolls the other viewer to the
 * matching line. drawBox then draws a blue link for each visible run of paired lines.
 */
package panel;

import engine.StreemClass;
import engine.TextCompareEngine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import linkage.LinkageArea;

import source.FindInfo;
import source.SourceManager;
import source.WordClass;

public class DoublePanel extends JPanel {
	private JFrame owner;	// root frame
	private LinkageArea la;
	private TextCompareEngine engine = null;
    private SimpleViewer sv1;
    private SimpleViewer sv2;
    private JPanel panelBox;
    private JCheckBox checkSynchronize;

    /**
     * Each entry is {line in source 1, its paired line in source 2}, taken at the first line of a
     * run of paired lines; drawBox reads it.
     */
    private ArrayList<Integer[]> pairs = new ArrayList<Integer[]>();

	// controllingViewId is not used for dictactorship controller, we use this for avoiding circular call.
	private int controllingViewId = 0;
    /**
     * Pixel width of the connector box; the two viewers share what is left of the width.
     */
    private static final int boxX = 20;

	public DoublePanel(JFrame owner,
			int dispX, int dispY,
			LinkageArea la) {
		super();
		this.owner = owner;
		this.la = la;
		engine = la.textCompareEngine;

		// For example, dispX 1000 gives eachX = (1000 - 20 - 10) / 2 = 485.
		int eachX = (dispX - boxX - 10) / 2;
		int eachY = dispY - 80;
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setSize(dispX, dispY);

		//============================================================
		// Area(1, 1) : 連動チェック
		//============================================================
		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panel1.setPreferredSize(new Dimension(dispX - 20, 26));
		add(panel1);

		checkSynchronize = new JCheckBox("連動");
		checkSynchronize.setSelected(true);
		panel1.add(checkSynchronize);

		//============================================================
		// Area(1, 2) : PANE#1 (new file)
		//============================================================
		sv1 = new SimpleViewer(eachX, eachY, "Text1") {
			// A callback that arrives while sv2 is driving (controllingViewId 2) is ignored, so
			// one scroll does not bounce back between the viewers.
			public void viewPortChanged(int topLine) {
				if (controllingViewId == 2) {
					// circular relation is not allowed
					return;
				}
				if (!checkSynchronize.isSelected()) {
					return;
				}
				// scroll view linked to me

				controllingViewId = 1;
				setPartnerViewPort(1, topLine);
				controllingViewId = 0;
			}
		};
		add(sv1);
		sv1.setBounds(4, 4, eachX, eachY);

		//============================================================
		// Area(1, 3) : BOX
		//============================================================
		panelBox = new JPanel() {
			// Paints the whole box itself through drawBox instead of the default panel painting.
			public void paint(Graphics g) {
				drawBox(g);
			}
		};
		add(panelBox);
		panelBox.setPreferredSize(new Dimension(boxX, eachY));

		//============================================================
		// Area(1, 4) : PANE#2 (old file)
		//============================================================
		sv2 = new SimpleViewer(eachX, eachY, "Text2") {
			public void viewPortChanged(int topLine) {
				if (controllingViewId == 1) {
					// circular relation is not allowed
					return;
				}
				if (!checkSynchronize.isSelected()) {
					return;
				}

				// scroll view linked to me
				controllingViewId = 2;
				setPartnerViewPort(2, topLine);
				controllingViewId = 0;
			}
		};
		add(sv2);
		// The right viewer starts after the left viewer and the box.
		sv2.setBounds(4 + eachX + boxX, 4, eachX, eachY);
	}

	///////////////////////////////////////////////
	// Viewer APIs
	///////////////////////////////////////////////

	// Display Text
	public void setCompareResult() {
		// The engine is read again from la, so a new comparison stored there is picked up.
		engine = la.textCompareEngine;
		SourceManager sm1 = engine.getSourceManager1();
		SourceManager sm2 = engine.getSourceManager2();
		sv1.setSources(sm1.getSourceList());
		sv2.setSources(sm2.getSourceList());
		// The managers are swapped on the second call so that each side is compared against the
		// other.
		decorationViewer(sv1, sm1, sm2);
		decorationViewer(sv2, sm2, sm1);

		pairs = createPairs(); // ペア情報を事前作成
	}
	private void decorationViewer(SimpleViewer sv, SourceManager target, SourceManager partner) {
		// An unpaired line is marked as a whole; a paired line counts as equal when either
		// getSentence or getSentence2 matches its partner, and otherwise only the differing words
		// are marked.
		for (int i = 0; i < target.getCount(); i++) {
			int pair = target.getPairIdx(i);
			if (pair < 0) {
				sv.setDecorationLine(i);
			}
			else {
				if (target.getSentence(i).equals(partner.getSentence(pair))) {
					continue;
				}
				if (target.getSentence2(i).equals(partner.getSentence2(pair))) {
					continue;
				}
				// target is passed first, and its word list 1 is the one used for marking.
				StreemClass sc = new StreemClass(target, partner, i, "<>", pair);
				ArrayList<WordClass> difs = sc.differentWordList1;
				sv.setDecorationWords(i, difs);
			}
		}
		sv.repaint();
	}

	// 相手側の制御自アリ
	// ownIdの viewport の topLine を渡すと、
	// 対応する相手側バッファが欲しいオフセット（パラグラフオフセット）
	// を画面表示させる
	private void setPartnerViewPort(int ownId, int topLine) {
		// 自制御側 TOPLINE をもらう
		// 相手側 BUFFER が欲しいＴＯＰＬＩＮＥ位置に設定移動する
		int line = -1;
		for (int i = topLine; i < topLine + 10; i++) {
			int n = engine.getPairIdx(ownId, i);
			if (n < 0) {
				continue;
			}
			line = n;
			break;
		}
		if (line == -1) {
			return;	// nothing to do
		}

		if (ownId == 1) {
			sv2.setViewPort(line);
		}
		else {
			sv1.setViewPort(line);
		}
		// The links in the box depend on both viewports, so the box is redrawn after the partner
		// scrolls.
		panelBox.repaint();
	}

	// ペア情報の作成 : descent にめんどうなため、事前に作って行う！
	private ArrayList<Integer[]> createPairs() {
		ArrayList<Integer[]> list = new ArrayList<Integer[]>();
		SourceManager sm1 = engine.getSourceManager1();
		boolean f = false;
		// f is true inside a run of paired lines, so only its first line is recorded; pair indexes
		// -1, 5, 6, -1, 8 give {1, 5} and {4, 8}. A run ends only at an unpaired line, not at a
		// jump in the partner index.
		for (int i = 0; i < sm1.getCount(); i++) {
			int pair = sm1.getPairIdx(i);
			if (!f) {
				if(pair >= 0) {
					Integer[] wk = {i, pair};
					list.add(wk);
					f = true;
				}
			}
			else {
				if (pair < 0) {
					f = false;
				}
			}
		}
		return list;
	}

	// 左画面ＯＲ１画面画面のカーソル
	public void setSelectLineNew(int line) {
		sv1.setCursorLine(line);
	}
	public void setSelectLineOld(int line) {
		sv2.setCursorLine(line);
	}
	// 左画面ＯＲ，１画面ＯＲ，ＮＥＷ画面のカーソル位置
	public int getSelectLineNew() {
		return sv1.getSelectLineIndex();
	}
	public int getSelectLineOld() {
		return sv2.getSelectLineIndex();
	}
	// 画面位置移動
	public void moveScrollView(int sourceId, int row) {
		// Any sourceId other than 1 goes to the right viewer.
		if (sourceId == 1) {
			sv1.setViewPort(row);
		}
		else {
			sv2.setViewPort(row);
		}
	}

	///////////////////////////////////////////////////////////////////
	// 検索制御用
	///////////////////////////////////////////////////////////////////
	public void setFindAttribute(int sourceId, FindInfo info) {
		//パータン検索でヒットした場合、カーソル位置も含めて指示される
		if (sourceId == 1) {
			// As in moveScrollView, any sourceId other than 1 goes to the right viewer.
			sv1.setFindAttribute(info);
		}
		else {
			sv2.setFindAttribute(info);
		}
	}

	///////////////////////////////////////////////
	// BOX
	///////////////////////////////////////////////
	public void drawBox(Graphics g) {
		// The yellow band runs from y = gap1 down to 6 pixels above the bottom, because its height
		// is height - gap2.
		int gap1 = 20;		// 20
		int gap2 = 26;		// 20 + 6
		int width = panelBox.getWidth();
		int height = panelBox.getHeight();

		// back ground
		g.setColor(this.getBackground());
		g.fillRect(0, 0, width, height);

		g.setColor(Color.YELLOW);
		g.fillRect(0, gap1, width, height - gap2);

		// 連動していない場合は、ここで終了
		if (!checkSynchronize.isSelected()) {
			// When unticked, only the empty band is drawn.
			return;
		}

		// 左画面と右画面の関係を View からもらう
		int top1 = sv1.getViewTopLineIndex();
		int bottom1 = sv1.getViewBottomLineIndex();
		int top2 = sv2.getViewTopLineIndex();

		int fontHeight = sv1.getFontHeight();
		int sv1Gap = sv1.getViewLineGap();
		int sv2Gap = sv2.getViewLineGap();

		g.setColor(Color.BLUE);

		// 画面に関わる部分だけの関連を引くこと！
		for (int i = 0; i < pairs.size(); i++) {
			Integer[] pair = pairs.get(i);
			// Only runs whose left line lies in the left viewer's visible rows get a link.
			if (pair[0] < top1) continue;
			if (pair[0] > bottom1) continue;

			int x1 = 0;
			int x2 = width + 2;
			// Rows below the top times font height, shifted by gap1 and the viewer's pixel line
			// gap; for example, top1 100, pair[0] 105, fontHeight 16 and sv1Gap 4 give 5 * 16 + 20
			// - 4 = 96.
			int start = (pair[0] - top1) * fontHeight + gap1 - sv1Gap;
			// A start above the band is clamped to its top and moved to the box's middle.
			if (start < gap1) { start = gap1; x1 = width / 2; };
			int end = (pair[1] - top2) * fontHeight + gap1 - sv2Gap;
			// A right end outside the band is clamped to its edge and moved to mid-width;
			// otherwise x2 = width + 2 carries the line past the right edge.
			if (end < gap1) { end = gap1; x2 = width / 2; };
			if (end > height - gap2) { end = height - gap2; x2 = width / 2; };

			g.drawLine(x1, start, x2, end);
		}
	}
}
