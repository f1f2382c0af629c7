/*
 * Shows a side-by-side comparison of a new and an old source as a five-column table: new line
 * number, new text, difference mark, old line number and old text, plus a thin side strip that
 * marks where the differences fall. editTable fills the table from the comparison engine in la,
 * and the two renderer classes repaint each cell from the engine's stream entry for that row.
 * Mouse releases on the number columns select lines for manual pairing, and the pair button then
 * stores them in la.pairs. Clicks on the text columns either select a row or offer a popup that
 * finds the matching line in the other source. The HTML button writes the engine's HTML result to
 * a file and opens it in the desktop browser.
 */
package panel;

import common.ClassString;
import common.DialogOk;

import engine.StreemClass;
import engine.TextCompareEngine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

import linkage.LinkageArea;

import source.ResultHTML;
import source.SentenceClass;
import source.SourceManager;
import source.WordClass;

/**
 * The inner renderers read this panel's selection fields and la.pairs while painting, so every
 * change to them is followed by tbl.repaint() to take effect.
 */
public class TablePanel extends JPanel implements ActionListener ,MouseListener {

	private LinkageArea la;
	private JFrame owner;
	private JButton pairBtn;
	private JButton htmlBtn;
	
	private JTable tbl;
	private DefaultTableModel model;
	private JScrollPane scrollPane;
	private JPanel sideMarkPane;

	/**
	 * selectRowNew/selectRowOld are table row indexes highlighted in the text columns; -2 means no
	 * row is selected.
	 */
	private int selectRowNew = -2;   // 選択行（new)
	private int selectRowOld = -2;
	/**
	 * selectLineNew/selectLineOld are source line indexes picked in the number columns for manual
	 * pairing; -2 means nothing is picked, and both must be at least 0 before the pair button is
	 * enabled.
	 */
	private int selectLineNew = -2;
	private int selectLineOld = -2;

	private static final Font standardFont = new Font("ＭＳ ゴシック" ,Font.PLAIN ,14);
	/**
	 * Relative name, so the file is written to the process working directory, the same directory
	 * outputHTML later builds the browser URL from.
	 */
	private static final String htmlName = "_output.html";

	// コンストラクタ
	public TablePanel(JFrame owner ,int dispX ,int dispY ,LinkageArea la) {
		this.owner = owner;
		this.la = la;

		setLayout(new FlowLayout(FlowLayout.LEFT ,10 ,2));                                                                                                //  レイアウトマネージャー
		setPreferredSize(new Dimension(dispX ,dispY));                                                                                          //  表示サイズ
		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));          //  パネル1            ＳＴＮ手動設定ボタン配置パネル
		panel1.setPreferredSize(new Dimension(dispX - 30 ,26));
		add(panel1);

		pairBtn = new JButton("ペア行設定");				// ボタン
		pairBtn.setFont(new Font("ＭＳ ゴシック" ,Font.PLAIN ,10));
		pairBtn.addActionListener(this);
		panel1.add(pairBtn);
		pairBtn.setEnabled(false);

		htmlBtn = new JButton("HTML作成");				// ボタン
		htmlBtn.setFont(new Font("ＭＳ ゴシック" ,Font.PLAIN ,10));
		htmlBtn.addActionListener(this);
		panel1.add(htmlBtn);
		htmlBtn.setEnabled(false);

		//      テーブル作成
		String[] headerString = new String[] {
		" No" ,"....+....1....+....2....+....3....+....4....+....5....+....6....+....7....+....8....+....9....+....0....+....1"
		, "  " ," No" ,"....+....1....+....2....+....3....+....4....+....5....+....6....+....7....+....8....+....9....+....0....+....1"

		};


		// Column order fixed here (0 new number, 1 new text, 2 mark, 3 old number, 4 old text) is
		// assumed by every column-index test in the mouse handler and the renderer.
		model = new MyTableModel(headerString ,0);
		tbl = new JTable(model);
		scrollPane = new JScrollPane(tbl);
		scrollPane.setPreferredSize(new Dimension(dispX - 40 ,dispY - 90));
		tbl.setFont(new Font("ＭＳ ゴシック" ,Font.PLAIN ,10));
		tbl.getTableHeader().setDefaultRenderer(new SimpleHeaderRenderer());
		tbl.getTableHeader().setBackground(Color.GREEN);
		tbl.setRowHeight(16);
		tbl.setColumnSelectionAllowed(true);
		tbl.setRowSelectionAllowed(true);
		tbl.addMouseListener(this);
		add(scrollPane);

		TableColumnModel tcm = tbl.getColumnModel();
		tcm.getColumn(0).setPreferredWidth(70);
		// The wide preferred widths make the text columns overflow the viewport, so long lines are
		// cut by cutOverString at the actual cell width.
		tcm.getColumn(1).setPreferredWidth(1760);
		tcm.getColumn(2).setPreferredWidth(25);
		tcm.getColumn(3).setPreferredWidth(70);
		tcm.getColumn(4).setPreferredWidth(1760);

		//     サイドパネル
		sideMarkPane = new JPanel() {
			// Replacing paint as a whole bypasses Swing's own border painting, so drawSideMarkPane
			// draws the black frame itself.
			public void paint(Graphics g) { drawSideMarkPane(g); }
		};
		add(sideMarkPane);
		sideMarkPane.setPreferredSize(new Dimension(10 ,dispY - 90));
		sideMarkPane.setBorder(new LineBorder(Color.BLACK ,1 ,false ));
		sideMarkPane.setBackground(Color.white);

	}

	//---------------------------------------------------------------------------
	//       ＳＴＮ手動設定
	//---------------------------------------------------------------------------
	private void setManualPair() {
		// Both a new and an old line must be picked. The size test then allows at most ten pairs,
		// which matches the ten entries of colorTable that the renderer indexes by pair position.
		if (selectLineNew == -2 || selectLineOld == -2) {
			return;
		}

		//   すでに設定済みか調べる
		if (la.pairs.size() > 9) {
			//      これ以上設定しない
			return;
		}

		// A line may belong to only one pair, so the request is dropped if either picked line is
		// already used on its side.
		for (int i = 0;i < la.pairs.size();i++) {
			Point p = la.pairs.get(i);
			if (p.x == selectLineNew || p.y == selectLineOld) {
				return;
			}
		}

		//     ペア追加
		Point newPair = new Point(selectLineNew ,selectLineOld);
		la.pairs.add(newPair);
		
		// Clearing the picks and disabling the button forces a fresh pick on both sides before the
		// next pair can be added.
		selectLineNew = -2;
		selectLineOld = -2;
		pairBtn.setEnabled(false);
		tbl.repaint();
	}

	//---------------------------------------------------------------------------
	//       ペア行検索
	//---------------------------------------------------------------------------
	private void pairLineSearch(MyJMenuItem mi) {
		// Linear scan of the table for the first row whose full source sentence equals the popup's
		// text. sourceId 1 searches the new side through column 0, and any other value searches
		// the old side through column 3.
		int idx = -1;

		if (mi.sourceId == 1) {
			String text = mi.text;
			//------------------
			//    新テキスト使用
			//------------------
			String wk;
			for (int i = 0;i < model.getRowCount();i++) {
				String lineStr = (String)model.getValueAt(i ,0);
				if (lineStr == null) {
					continue;
				}
				int n = la.textCompareEngine.getSourceIndexByLineNoNew(lineStr);
				if (n >= 0) {
					wk = la.textCompareEngine.getSentence2(1 ,n);
					if (wk.equals(text)) {
						idx = i;
						break;
					}
				}
			}
		}

		else {
			String text = mi.text;

			//       旧テキスト使用
			for (int i = 0;i < model.getRowCount();i++) {
				String lineStr = (String)model.getValueAt(i ,3);
				if (lineStr == null) {
					continue;
				}
				int n = la.textCompareEngine.getSourceIndexByLineNoOld(lineStr);
				if (n >= 0) {
					String wk = la.textCompareEngine.getSentence2(2 ,n);
					if (wk.equals(text)) {
						idx = i;
						break;
					}
				}
			}
		}

		// A hit selects that row, clears the matching find highlight so the selection colour
		// shows, and scrolls the row into view.
		if (idx >= 0) {
			if (mi.sourceId == 1) {
				selectRowNew = idx;
				la.findInfoNew = null;
				moveScrollView(idx);   //  次箇所オフセット付移動
			}
			else {
				selectRowOld = idx;
				la.findInfoOld = null;
				moveScrollView(idx);
			}
		}
		else {
			//----------------------------------
			//    見つからないメッセージ表示
			//----------------------------------
			DialogOk dialog = new DialogOk(owner ,"ペア行検索" ,true ,"相手ソース中にペア行が見つからない。");
			dialog.setVisible(true);
		}

		tbl.repaint();
	}

	//---------------------------------------------------------------------------
	//        ペア行削除
	//---------------------------------------------------------------------------
	private void pairLineRemove(MyJMenuItem mi) {
		// Removes only the first pair whose new (sourceId 1) or old line matches. Later pairs
		// shift down one index, so their colours from colorTable change on the next repaint.
		for (int i = 0;i < la.pairs.size();i++) {
			Point p = la.pairs.get(i);
			if (mi.sourceId == 1) {
				if (p.x == mi.line) {
					la.pairs.remove(i);
					break;
				}
			}
			else {
				if (p.y == mi.line) {
					la.pairs.remove(i);
					break;
				}
			}
		}

		tbl.repaint();                    //  テーブル再描画
	}

	//---------------------------------------------------------------------------
	//        ＨＴＭＬ出力
	//---------------------------------------------------------------------------
	private void outputHTML() {
		final String cr = System.lineSeparator();
		// ResultHTML builds the page from the current engine state, so this is only reachable
		// after editTable has enabled the button.
		ResultHTML resultHTML = new ResultHTML(la.textCompareEngine);
		ArrayList<String> htmls = resultHTML.getHtmls();

		File file = new File(htmlName);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			OutputStreamWriter osw = new OutputStreamWriter(fos ,"UTF-8");
			BufferedWriter bw = new BufferedWriter(osw);

			for (int i = 0;i < htmls.size();i++) {
				// Each returned string becomes one line, ended with the platform line separator
				// and written as UTF-8.
				bw.write(htmls.get(i) + cr);
			}

			bw.close();
			}
			catch (IOException e) {
				// On a write error nothing is opened in the browser.
				System.err.printf("%s HTMLファイル保存エラー!! " + e ,ClassString.get());
				return;
			}


	 		String current = System.getProperty("user.dir");
			current = current.replace("\\" ,"/");
			String url = "file://" + current + "/" + htmlName;

			Desktop	desktop = Desktop.getDesktop();
			try {
				desktop.browse(new URI(url));
			}
			catch (Exception e) {
				System.err.printf("%s Browser起動エラー %s" ,ClassString.get() ,e.toString());
			}
 	}

	//---------------------------------------------------------------------------
	//       指定行がテーブルビューから外れている場合、指定サイズオフセットして表示
	//---------------------------------------------------------------------------
	public void moveScrollView(int row) {
		// Walks row heights from row 0 to find which rows lie in the viewport. For example, with
		// 16-pixel rows, view top 320 and height 160, rows 20 to 30 are visible. Row 25 leaves the
		// view alone. Row 5 (y 80) moves the top to 80-30=50. Row 40 keeps summing to 640 and
		// moves the top to 610.
		final int o = 30;                 //  オフセット値

		JViewport vp = scrollPane.getViewport();
		final int vpWidth = vp.getSize().width;
		final int vpHeight = vp.getSize().height;
		Point pointTop = vp.getViewPosition();
		Point pointEnd = new Point(pointTop.x + vpWidth ,pointTop.y + vpHeight);
		int sum = 0;
		int hold = -1;
		int topRow = -1;
		int endRow = -1;

		int r = 0;
		// The loop runs while the running sum is at or above the viewport bottom, so endRow can be
		// a row that is only partly visible.
		for (;sum <= pointEnd.y;r++) {  //  テーブルビューの可視範囲内を検索
			if (r == row) {   //   指定行が範囲内にある
				hold = sum;
			}
			if (topRow < 0 && sum >= pointTop.y) {
				topRow = r;
			}
			endRow = r;
			sum += tbl.getRowHeight(r);
		}


		//-------------------------
		//    範囲内にある
		//-------------------------
		if (row >= topRow && row <= endRow) {
			return;
		}
		//     オフセット値を差し引いて移動
		if (hold >= 0) {
			// The 30-pixel offset leaves a little context above the target and is skipped when the
			// row is too near the top to subtract it.
			if (hold >= o) {
				hold -= o;
			}
			// The horizontal position is reset to 0 on every move, so the view also returns to the
			// start of the lines.
			vp.setViewPosition(new Point(0,hold));
			return;
		}

		// The target is below the scanned range, so summing continues from where the visibility
		// loop stopped, and sum ends as the target row's y.
		for (;r < row;r++) {     // 範囲外、指定行まで足しこむ
			sum += tbl.getRowHeight(r);
		}
		if (sum >= o){
			sum -= o;
		}
		vp.setViewPosition(new Point(0 ,sum));        // ビュー移動
		tbl.repaint();

	}

	
	//---------------------------------------------------------------------------
	//       サイドマークパネル描画
	//---------------------------------------------------------------------------
	public void drawSideMarkPane(Graphics g) {
		// Maps each stream entry to a vertical band. The top and bottom 30 pixels are kept free,
		// and the bar height is the pane height divided by the row count, at least 5 and 10 when
		// the table is empty.
		final int margin = 60;                     //   余白
		final int plus = margin / 2;               //   オフセット

		g.setColor(Color.black);
		g.fillRect(0 ,0 ,sideMarkPane.getWidth() ,sideMarkPane.getHeight());     //   ベースペイント
		g.setColor(Color.white);
		// The white fill is inset by one pixel on three sides and two at the bottom, which leaves
		// the black base showing as the frame.
		g.fillRect(1 ,1 ,sideMarkPane.getWidth() - 2 ,sideMarkPane.getHeight() - 3);

		if (la.textCompareEngine == null) {
			return;
		}


		int documentLineCount = tbl.getRowCount();                //  比較行数
		int height = 10;
		if (documentLineCount > 0) {
			height = sideMarkPane.getHeight() / documentLineCount;  //  行の高さ
		}
		if (height < 5) {
			height = 5;
		}

		// Stream entry i is assumed to be table row i, as editTable adds one row per entry. Equal
		// entries and types without a colour draw nothing.
		for (int i = 0;i < la.textCompareEngine.getCompareStreemSize();i++) {
			StreemClass streem = la.textCompareEngine.getCompareStreemClass(i);
			int type = streem.getDiffType();
			if (type == StreemClass.typeEqual) {
				continue;
			}

			Color clr = null;
			switch (type) {
				case StreemClass.typeNear :
					clr = Color.LIGHT_GRAY;
					break;
				case StreemClass.typePart :
					clr = Color.GREEN;
					break;
				case StreemClass.typeInsert :
					clr = Color.BLUE;
					break;
				case StreemClass.typeDelete :
					clr = Color.RED;
					break;
			}
			if (clr == null) {
				continue;
			}
			g.setColor(clr);
			// Example: pane height 600 and 1000 rows give bar height 5 (600/1000 is 0). Entry 500
			// is drawn at 0.5*540+30 = 300.
			double x = (double)i / documentLineCount;
			double xx = sideMarkPane.getHeight() - margin;
			int    pos = (int)(x * xx) + plus;
			if (pos == 0) {
				pos = 1;
			}

			int h = height;
			// Bars that would run past the bottom frame are shortened to end two pixels above the
			// pane's bottom edge.
			if (pos + height > sideMarkPane.getHeight() - 2) {
				h = sideMarkPane.getHeight() - 2 - pos;
			}
			g.fillRect(1 ,pos ,sideMarkPane.getWidth() - 2 ,h);
		}
	}

	//===========================================================================
	//       ＡＣＴＩＯＮ　ＬＩＳＴＥＮＥＲ
	//===========================================================================
	public void actionPerformed(ActionEvent e) {
		// Buttons are matched by identity. Popup items are matched by their label, so these
		// strings must stay equal to those given to MyJMenuItem in mouseReleased.
		Object obj = e.getSource();      //     イベントソースの判別

		if (obj == pairBtn) {
			setManualPair();
		}

		else if (obj == htmlBtn) {
			outputHTML();
		}

		//--------------------------------
		//     ペア行削除
		//--------------------------------
		else if (obj instanceof MyJMenuItem) {
			MyJMenuItem mi = (MyJMenuItem)obj;
			if (mi.getText().equals("ペア行削除")) {
				pairLineRemove(mi);
			}
			else if (mi.getText().equals("ペア行検索")) {
				pairLineSearch(mi);
			}

		}
	}


	//===========================================================================
	//                   ＭＯＵＳＥ　ＬＩＳＴＥＮＥＲ
	//===========================================================================
	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		// Picks the cell under the release. Number columns toggle a pairing pick or, for a line
		// already paired, offer a removal popup. Text columns select a row with the left button
		// and offer the pair search popup with other buttons.
		Point click =  convertRowColumn(e);
		if (click == null) {
			return;
		}

		int row = click.y;
		int col = click.x;

		String lineStr = (String)model.getValueAt(row ,col);
		// Empty or null cells, such as the number cell of a line that exists only on the other
		// side, are ignored.
		if (lineStr == null || lineStr.equals("")) {
			return;
		}
		if (col == 0) {
			//----------------------------------
			//        新ソース行にする
			//----------------------------------
			int select = la.textCompareEngine.getSourceIndexByLineNoNew(lineStr);
			if (select < 0) {
				return;
			}

			//----------------------------------
			//    登録ﾍﾟｱと重複しているか調べる
			//----------------------------------
			for (int i = 0;i < la.pairs.size();i++) {
				// Selecting a line that is already paired offers only removal and leaves the
				// current picks and button state unchanged.
				if (la.pairs.get(i).x == select) {
					Point pt = scrollPane.getViewport().getViewPosition();
					Point basePt = scrollPane.getLocation();

					//---------------------------------------
					//     ペア行削除　ポップアップマネージャ
					//---------------------------------------
					JPopupMenu numberPopup = new JPopupMenu();
					MyJMenuItem pairRemoveMenu = new MyJMenuItem("ペア行削除" ,1 ,select ,null);
					pairRemoveMenu.addActionListener(this);
					pairRemoveMenu.setFont(standardFont);
					numberPopup.add(pairRemoveMenu);
					// The event point is in table coordinates. Subtracting the viewport's scroll
					// offset and adding the scroll pane's position gives a point on this panel,
					// where the popup is shown.
					numberPopup.show(this ,e.getX() + 20 , e.getY() - pt.y + basePt.y + 40);
					return;
				}
			}

			// Clicking the picked line again clears the pick, so each click toggles it.
			if (select == selectLineNew) {
				selectLineNew = -2;
			}
			else {
				selectLineNew = select;
			}
		}

		else if (col == 3) {
			//----------------------------------
			//        旧ソース行にする
			//----------------------------------
			int select = la.textCompareEngine.getSourceIndexByLineNoOld(lineStr);
			if (select < 0) {
				return;
			}

			//----------------------------------------
			//    すでにペア設定済みか調べる
			//----------------------------------------
			for (int i = 0;i < la.pairs.size();i++) {
				if (la.pairs.get(i).y == select) {

					Point pt = scrollPane.getViewport().getViewPosition();     //  テーブル上のポジション
					Point basePt = scrollPane.getLocation();                   //  テーブルのパネル上の位置

					//---------------------------------------
					//     ペア行削除　ポップアップマネージャ
					//---------------------------------------
					JPopupMenu numberPopup = new JPopupMenu();
					MyJMenuItem pairRemoveMenu = new MyJMenuItem("ペア行削除" ,2 ,select ,null);
					pairRemoveMenu.addActionListener(this);
					pairRemoveMenu.setFont(standardFont);
					numberPopup.add(pairRemoveMenu);
					numberPopup.show(this ,e.getX() + 20 , e.getY() - pt.y + basePt.y + 40);
					return;

				}
			}

			if (select == selectLineOld) {
				selectLineOld = -2;
			}
			else {
				selectLineOld = select;
			}
		}

		else if (col == 1) {
			//------------------------------------
			//     左ボタン：行選択、それ以外：ペア行検索
			//------------------------------------
			if (e.getButton() == MouseEvent.BUTTON1) {
				selectRowNew = row;
				// Dropping the find information lets the selection colour show, because a find hit
				// takes priority over selection in the renderer.
				la.findInfoNew = null;                           //  サーチ検索情報をクリアー
			}

			else {
				String wk = (String)model.getValueAt(row ,0);

				int n = la.textCompareEngine.getSourceIndexByLineNoNew(wk);
				// Uses the full source sentence rather than the possibly truncated cell text, so
				// pairLineSearch compares whole lines.
				String text = la.textCompareEngine.getSentence2(1 ,n);

				Point pt = scrollPane.getViewport().getViewPosition();     //  テーブル上のポジション
				Point basePt = scrollPane.getLocation();                   //  テーブルのパネル上の位置

				//---------------------------------------
				//     ペア行検索　ポップアップマネージャ
				//---------------------------------------
				JPopupMenu sourcePopup = new JPopupMenu();
				// The right-clicked line is on the new side, so the search item carries sourceId 2
				// to search the old side; the column-4 branch does the reverse with sourceId 1.
				MyJMenuItem pairSearchMenu = new MyJMenuItem("ペア行検索" ,2 ,-1 ,text);
				pairSearchMenu.addActionListener(this);
				pairSearchMenu.setFont(standardFont);
				sourcePopup.add(pairSearchMenu);
				sourcePopup.show(this ,e.getX() + 20 , e.getY() - pt.y + basePt.y + 40);
			}
		}

		else if (col == 4) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				selectRowOld = row;
				la.findInfoOld = null;                  // サーチ検索情報をクリアー
			}
			else {

				String wk = (String)model.getValueAt(row ,3);

				int n = la.textCompareEngine.getSourceIndexByLineNoOld(wk);
				String text = la.textCompareEngine.getSentence2(2 ,n);

				Point pt = scrollPane.getViewport().getViewPosition();     //  テーブル上のポジション
				Point basePt = scrollPane.getLocation();                   //  テーブルのパネル上の位置

				//---------------------------------------
				//     ペア行検索　ポップアップマネージャ
				//---------------------------------------
				JPopupMenu sourcePopup = new JPopupMenu();
				MyJMenuItem pairSearchMenu = new MyJMenuItem("ペア行検索" ,1 ,-1 ,text);
				pairSearchMenu.addActionListener(this);
				pairSearchMenu.setFont(standardFont);
				sourcePopup.add(pairSearchMenu);
				sourcePopup.show(this ,e.getX() + 20 , e.getY() - pt.y + basePt.y + 40);
			}
		}

		//-----------------------------------
		//      ペア行設定ボタン 使用可否決定
		//-----------------------------------
		if (selectLineNew >= 0 && selectLineOld >= 0) {
			pairBtn.setEnabled(true);
		}
		else {
			pairBtn.setEnabled(false);
		}

		// The pair button state is recomputed after every handled click from the two picks.
		tbl.repaint();
	}

	public void mouseClicked(MouseEvent e) {
	}

	//-----------------------------------------------------------------------
	//      座標値からセルの行/列値に変換
	//-----------------------------------------------------------------------
	private Point convertRowColumn(MouseEvent e) {
		// Returns the cell as a Point with x as column and y as row, built by summing the current
		// column widths and row heights. Example: widths 70 and 1760 with x=100 give column 1,
		// since 70 is not greater than 100 but 1830 is.
		Point point = e.getPoint();                                            // マウスクリック座標値取得
		final Point click = new Point(-1 ,-1);

		TableColumnModel tcm = tbl.getColumnModel();
		int n = 0;
		//     column値取得
		for (int i = 0;i < tcm.getColumnCount();i++) {
			n +=  tcm.getColumn(i).getWidth();
			if (n > point.x){
				click.x = i;
				break;
			}
		}

		//    row値取得
		n = 0;
		// n is still 0 here, so this returns null only for a negative y.
		if (n > point.y) {
			return null;
		}
		for (int i = 0;i < tbl.getRowCount();i++) {
			n += tbl.getRowHeight(i);
			if (n > point.y) {
				click.y = i;
				break;
			}
		}

		// A click right of the last column or below the last row leaves -1 and yields null.
		if (click.x < 0 || click.y < 0) {
			return null;
		}
		return click;
	}

	//***************************************************************************
	//       テーブル表示（編集）設定
	//***************************************************************************
	public void editTable() {

		// Must run after la.textCompareEngine is set. Fresh renderers are installed on each call
		// so they hold the current engine.
		model.setRowCount(0);                                    //  すべて削除

		TableColumnModel tcm = tbl.getColumnModel();
		tcm.getColumn(0).setCellRenderer(new TextPaneCellRenderer(la.textCompareEngine));
		tcm.getColumn(1).setCellRenderer(new TextPaneCellRenderer(la.textCompareEngine));
		tcm.getColumn(2).setCellRenderer(new TextPaneCellRenderer(la.textCompareEngine));
		tcm.getColumn(3).setCellRenderer(new TextPaneCellRenderer(la.textCompareEngine));
		tcm.getColumn(4).setCellRenderer(new TextPaneCellRenderer(la.textCompareEngine));
		// Drains the engine's stream until it returns null, and each array becomes one row in the
		// column order set in the constructor.
		while (true) {

			String[] streem = la.textCompareEngine.getNextCompareStreem();   //  比較ストリーム取得
			if (streem == null) {
				break;
			}

			model.addRow(streem);

		}

		htmlBtn.setEnabled(true);//    HTML出力ボタン使用可能

		//   サイドマークペイン　再描画
		sideMarkPane.repaint();
	}


	public int getSelectSourceNew() {
		return selectRowNew;
	}

	/**
	 * Maps the selected table row to the new-source index stored in its stream entry, or -2 when
	 * nothing is selected or the entry is missing.
	 */
	public int getSelectSourceNewReal() {
		if (selectRowNew < 0) {
			return -2;
		}
		StreemClass sc = la.textCompareEngine.getCompareStreemClass(selectRowNew);
		if (sc == null) {
			return -2;
		}

		return sc.sourceIdx1;
	}

	public int getSelectSourceOld() {
		return selectRowOld;
	}

	public int getSelectSourceOldReal() {
		if (selectRowOld < 0) {
			return -2;
		}
		StreemClass sc = la.textCompareEngine.getCompareStreemClass(selectRowOld);
		if (sc == null) {
			return -2;
		}

		return sc.sourceIdx2;
	}

	public void setSelectSourceNew(int idx) {
		// Reverse of getSelectSourceNewReal. An index with no matching stream entry sets -2, which
		// clears the selection.
		selectRowNew = convertTableSourceIdx(1 ,idx);
		tbl.repaint();
	}

	public void setSelectSourceOld(int idx) {
		selectRowOld = convertTableSourceIdx(2 ,idx);
		tbl.repaint();
	}

	/**
	 * Returns the first stream position whose source index on the given side equals idx. sourceId
	 * 1 is the new side and any other value the old side.
	 */
	private int convertTableSourceIdx(int sourceId ,int idx) {
		for (int i = 0;i < la.textCompareEngine.getCompareStreemSize();i++) {
			StreemClass sc = la.textCompareEngine.getCompareStreemClass(i);
			if (sc == null) {
				continue;
			}
			if (sourceId == 1) {
				if (sc.sourceIdx1 == idx) {
					return i;
				}

			}
			else {
				if (sc.sourceIdx2 == idx) {
					 return i;
				}
			}
		}
		return -2;
	}
	//####################################################################
	//   S u b   C l a s s
	//####################################################################

	//***************************************************************************
	//       Table Header
	//***************************************************************************
	class SimpleHeaderRenderer extends JLabel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;

		public SimpleHeaderRenderer() {
			super();
			setFont(new Font("ＭＳ ゴシック" ,Font.PLAIN ,12));
			setHorizontalAlignment(LEFT);
			setBorder(new LineBorder(Color.BLACK ,1 ,true));
		}

		public Component getTableCellRendererComponent(JTable table ,Object value ,boolean isSelected ,boolean hasFocus ,int row ,int column) {
			// One label is reused for every header cell and only its text changes.
			this.setText(value.toString());
			return this;
		}
	}

	//***************************************************************************
	//       ＴＥＸＴＰＡＮ　Ｔｙｐｅ Ｃｅｌｌ　Ｒｅｎｄｅｒｅ
	//***************************************************************************
	class TextPaneCellRenderer extends JTextPane implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		private final Color colorFindForeground = new Color(0 ,204 ,0);
		private final Color colorFindBackground = new Color(255 ,220 ,255);
		private final Color colorSelectBackground = new Color(255 ,255 ,204);
		TextCompareEngine tce;
		/**
		 * Ten colours, one per possible manual pair and indexed by the pair's position in
		 * la.pairs.
		 */
		Color[] colorTable = {new Color(0 ,255 ,255), new Color(0 ,102 ,255), new Color(0 ,255 ,102) ,
				                          new Color(0 ,102 ,0), new Color(102 ,0 ,255), new Color(102 ,102 ,0),
				                          new Color(204 ,0 ,255), new Color(204 ,153 ,255),
				                          new Color(204, 0 , 0) ,new Color(204 ,255 ,0)};

		TextPaneCellRenderer(TextCompareEngine textCompareEngine) {
			setFont(new Font("ＭＳ ゴシック" ,Font.PLAIN ,12));
			tce = textCompareEngine;
		}

		/**
		 * One text pane per column is reused for every cell. Text comes from the engine's stream
		 * entry for the row, not from value, so table row and stream index must match. It sets
		 * backgrounds for find and selection, truncates long lines, and marks word differences in
		 * red bold.
		 */
		public Component getTableCellRendererComponent(JTable table ,Object value ,boolean isSelected ,boolean hasFocus ,int row ,int column) {

			// Before editTable the constructor's renderers are not installed, so a null engine
			// only occurs if editTable ran with no engine, and the pane is returned unchanged.
			if (tce == null) {
				return this;
			}
			StreemClass sc = tce.getCompareStreemClass(row);
			String[] streem = sc.streem;
			String val = streem[column];

			this.setText(val);

			Rectangle rect = table.getCellRect(row ,column ,false);
			FontMetrics fm = getFontMetrics(getFont());
			Insets insets = getInsets();

			final SimpleAttributeSet attrNone = new SimpleAttributeSet();
			int l = getDocument().getLength();
			// Paragraph attributes from the previous cell would otherwise carry over, because the
			// same pane is reused.
			getStyledDocument().setParagraphAttributes(0 ,l ,attrNone ,false );

			//-----------------------------
			//      サーチィング行
			//-----------------------------
			int findRowNew = -3;
			// -3 marks no active search. The highlight branches below also require a source index
			// of at least 0 before using the find details.
			int findRowOld = -3;
			if (la.findInfoNew != null) {
				findRowNew = la.findInfoNew.idx;
			}

			if (la.findInfoOld != null) {
				findRowOld = la.findInfoOld.idx;
			}

			//      背景色設定
			setBackground(Color.WHITE);
			if (column == 1) {


				// A search hit takes priority over the selection colour in the same cell.
				if (sc.sourceIdx1 == findRowNew) {
					setBackground(colorFindBackground);
				}
				else if (row == selectRowNew) {
					setBackground(colorSelectBackground);
				}
			}

			else if (column == 4) {

				if (sc.sourceIdx2 == findRowOld) {
					setBackground(colorFindBackground);
				}
				else if (row == selectRowOld) {
					setBackground(colorSelectBackground);
				}
			}

			//--------------------------------
			//      文字色設定
			//--------------------------------
			if (column == 1 && streem[2].equals("Ｉ")) {
				// Insert rows ("Ｉ") show new text in blue and delete rows ("Ｄ") show old text in
				// gray. The foreground is set on every text cell, so colours from the previous
				// cell do not remain.
				setForeground(Color.BLUE);
			}

			else if (column == 4 && streem[2].equals("Ｄ")) {
				setForeground(Color.GRAY);
			}
			else if (column == 1 || column == 4) {
				setForeground(Color.BLACK);
			}

			if (column == 1 || column == 4) {  // ソース行描画（単語比較色付け）

				if (val == null) {
					return this;
				}

				// Tab stops every four widths of 'm', 50 in total; cutOverString steps tabs to the
				// same stops so its measured width matches what is drawn.
				int charWidth = fm.charWidth('m');
				int tabLength = charWidth * 4;
				TabStop[] tabs = new TabStop[50];
				for (int j = 0;j < tabs.length;j++) {
					tabs[j] = new TabStop((j + 1) * tabLength);
				}
				TabSet tabSet = new TabSet(tabs);

				// A result ending in ".." means the line was cut. The full line then goes into the
				// tooltip and the cut text replaces the cell text.
				String cutVal = cutOverString(fm ,rect.width ,insets ,tabs);
				if (cutVal.length() > 2 && cutVal.substring(cutVal.length() - 2 ,cutVal.length()).equals("..")) {
					setToolTipText(val);      // 切替えた行は、ツールチップにてフル行表示する
					setText(cutVal);          //  切り捨て
				}
				else {
					setToolTipText(null);      //  ツールチップクリアー
				}

				StyleConstants.setTabSet(attrNone ,tabSet);
				getStyledDocument().setParagraphAttributes(0 ,cutVal.length() ,attrNone ,false );

				if (column == 1) {        //  新ソース
					if (sc.sourceIdx1 >= 0 && sc.sourceIdx1 == findRowNew) {
						hilightDocument(cutVal ,la.findInfoNew.details ,colorFindForeground);
					}
				}
				else if (column == 4) {                                // 旧ソース
					if (sc.sourceIdx2 >= 0 && sc.sourceIdx2 == findRowOld) {
						hilightDocument(cutVal ,la.findInfoOld.details ,colorFindForeground);
					}
				}

				// Only changed lines ("<>") and "Ｐ" lines get the word-by-word comparison.
				if (!streem[2].equals("<>") && !streem[2].equals("Ｐ")) {//   相違を含むとき以外は終了
					return this;
				}

				//-------------------------------------
				//
				//   修正行用要素　切り取り比較（単語比較）
				//--------------------------------------
				SourceManager sm = null;
				int sourceIdx = 0;
				if (column == 1) {
					sm = tce.getSourceManager1();
					sourceIdx = tce.getSourceIndexByLineNoNew(streem[0]);
				}
				else {
					sm = tce.getSourceManager2();
					sourceIdx = tce.getSourceIndexByLineNoOld(streem[3]);
				}

				// Word positions come from the shown text, so the red marks line up with the cut
				// text; hilightDocument clips them at the cut.
				ArrayList<WordClass> diffList = makeDiffList(sm ,sourceIdx ,val);
				ArrayList<Point> posList = new ArrayList<Point>();
				for (int i = 0 ;i < diffList.size();i++) {
					Point point = new Point();
					point.x = diffList.get(i).col;
					point.y = diffList.get(i).len;
					posList.add(point);
				}
				hilightDocument(cutVal ,posList ,Color.RED);
			}

			else if (column == 0) {
				// The background is reset each time because the pane is reused. Membership in a
				// pair then overrides the pick colour with that pair's colour.
				int line = tce.getSourceIndexByLineNoNew(val);
				if (line == selectLineNew) {
					setBackground(Color.LIGHT_GRAY);
				}
				else {
					setBackground(table.getBackground());                    //  バックグランドカラー
				}

				for (int i = 0;i < la.pairs.size();i++) {
					Point p = la.pairs.get(i);
					if (p.x == line) {
						setBackground(colorTable[i]);
						return this;
					}
				}
			}

			else if (column == 3) {
				int line = tce.getSourceIndexByLineNoOld(val);
				if (line == selectLineOld) {
					setBackground(Color.LIGHT_GRAY);
				}
				else {
					setBackground(table.getBackground());    //  バックグランドカラー
				}
				for (int i = 0;i < la.pairs.size();i++) {
					Point p = la.pairs.get(i);
					if (p.y == line) {
						setBackground(colorTable[i]);
						return this;
					}
				}
			}

			else if (column == 2) {
				// Any mark other than "＝" is shown on yellow.
				if (!val.equals("＝")) {
					setBackground(Color.YELLOW);
				}
				else {
					setBackground(table.getBackground());
				}
			}

			return this;
		}


		//---------------------------------------------------------------------------
		//        文字切り捨て
		//
		//          [in]     fm           フォントメトリックス
		//                   cellWidth    セル幅
		//                   insets       絶対座標補正用余白
		//                   tabs         タブストップ値列
		//          [out]    セル幅に収まる文字列（切り捨て時は末尾 ".."）
		//---------------------------------------------------------------------------
		private String cutOverString(FontMetrics fm ,int cellWidth ,Insets insets ,TabStop[] tabs) {

			// Measures the pane's current text character by character, always keeping room for
			// "..". Example: insets 3+3, 7-pixel characters, ".." 14 pixels and cell width 100 cut
			// where 6+7i+7+14 exceeds 100, keeping 11 characters plus "..".
			String ans = "";          //  検索回答
			final String lastStr = "..";         //    切捨てマーク
			final String fontFamily = getFont().getFamily();
			final int size = getFont().getSize();
			FontMetrics boldFm = getFontMetrics(new Font(fontFamily ,Font.BOLD ,size));
			int lastWidth = fm.stringWidth(lastStr);
			int width = 0;                                     //  累計幅
			int w = 0;
			StyledDocument doc = getStyledDocument();

			try {
				for (int i = 0;i < doc.getLength();i++) {
					String part = doc.getText(i ,1);
					AttributeSet attrs = doc.getCharacterElement(i).getAttributes();
					int partWidth = 0;
					// A tab moves the running width to the first stop past it and adds no width of
					// its own; past the 50th stop it adds nothing.
					if (part.equals("\t")) {
						for (int j = 0;j < tabs.length;j++) {
							int tabPos = (int)tabs[j].getPosition();
							if (tabPos > width) {
								width = tabPos;
								break;
							}
						}
					}
					else if (StyleConstants.isBold(attrs)) {
						partWidth = boldFm.stringWidth(part);             // bold
					}
					else {
						partWidth = fm.stringWidth(part);                 // normal
					}

					w = insets.left + width + partWidth + lastWidth + insets.right;
					if (w > cellWidth) {

						ans += lastStr;
						return ans;
					}
					ans += part;
					width += partWidth;
				}
			}
			catch (BadLocationException e) {
				System.err.println("<TextPaneCellRenderer:cutOverString> " + e);
				return ans;
			}
			return ans;
		}

		//--------------------------------------------------------------------
		//      差分リスト作成
		//--------------------------------------------------------------------
		private ArrayList<WordClass> makeDiffList(SourceManager sm ,int idx ,String viewText) {
			// The ".." mark is removed before splitting so it is not counted as a word.
			String view = viewText;
			if (view.length() > 2 && view.substring(view.length() - 2 ,view.length()).equals("..")) {
				view = view.substring(0 ,view.length() - 2);
			}
			SentenceClass sentence = new SentenceClass(view);    // ビューテキストから
			ArrayList<WordClass> viewWordList = sentence.getWordList();

			ArrayList<WordClass> diffList = new ArrayList<WordClass>();
			ArrayList<WordClass> sourceWordList = sm.getWordList(idx);
			for (int i = 0;i < viewWordList.size();i++) {

				// View words are paired with source words by position. A view with more words than
				// the source prints a message and ends the whole process through System.exit.
				if (sourceWordList.size() <= i) {
					System.err.printf("<TextCompare:makedDiffList> プログラムミス!! idx=%d Source=%s view=%s \n" ,idx ,sm.getSentenceList().get(idx) ,viewText);
					System.exit(-1);
				}

				// A view word is reported as different when the source word at the same position
				// is not matched, and its col and len are copied into the highlight list.
				if (!sourceWordList.get(i).isMatch()) {
					diffList.add(viewWordList.get(i));
				}
			}
			return diffList;
		}

		//------------------------------------------------------------------------
		//        DocumentのHilight化
		//
		//      [in]      text                               テキスト
		//                posList:ArrayList<Point>        ハイライト位置（x:桁, y:長さ）
		//                color                                  マーク色
		//------------------------------------------------------------------------
		private void hilightDocument(String text ,ArrayList<Point>posList ,Color color) {
			// Sets red or find colour bold on each (column, length) span. Example: text of length
			// 20 ending "..", spans (5,3), (18,4), (25,2): the first marks 5 to 7, the second is
			// clipped to 18 to 19, and the third stops the loop.
			StyledDocument doc = getStyledDocument();
			MutableAttributeSet attrHilight = new SimpleAttributeSet();
			StyleConstants.setForeground(attrHilight ,color);
			StyleConstants.setBold(attrHilight ,true);


			boolean flag = false;
			for (int i = 0;i < posList.size();i++) {
				Point pos = posList.get(i);

				// Spans are assumed to be in ascending column order, since the first span past the
				// end stops the loop.
				if (pos.x > text.length()) {  //   切り捨て位置を超えた
					flag = true;
					break;
				}

				int col = pos.x;
				int len = pos.y;
				if (col + len > text.length()) {
					len = text.length() - col;
				}
				doc.setCharacterAttributes(col ,len  ,attrHilight ,false);
			}

			// When a span was dropped by the cut, the ".." itself is highlighted so a hidden
			// difference beyond the cell edge still shows.
			if (flag && text.length() > 2 && text.substring(text.length() - 2 ,text.length()).equals("..")){
				doc.setCharacterAttributes(text.length() - 2 ,2  ,attrHilight ,false);
			}
		}
	}

}
