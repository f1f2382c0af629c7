/*
 * Builds the main comparison window: New and Old path fields with browse buttons, a run button, a
 * status line, search buttons around one shared search field, and two tabs that both draw the
 * comparison held in a shared LinkageArea. Pressing run builds or recomputes the TextCompareEngine
 * on that LinkageArea, refreshes both tabs, gives the engine to the Find helper and clears the
 * saved search positions. Each search button starts from the selected line in the visible tab, or
 * else from the last saved FindInfo. It then moves the selection in both tabs and scrolls them.
 * The search buttons rely on an engine set by an earlier run.
 */
import common.DialogOk;

import engine.TextCompareEngine;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import linkage.LinkageArea;

import panel.DoublePanel;
import panel.TablePanel;

import source.Find;
import source.FindInfo;

//メインフレーム
class MyFrame extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Handed to both tab panels, so the engine, manual pairs and saved search positions stored
	 * here are seen by the frame and the panels alike.
	 */
	private LinkageArea la; // 連携データ
	/**
	 * Receives the engine only in execCompareProc, so it searches whichever comparison was run
	 * most recently.
	 */
	private Find find; // 検索

	// コンポーネント
	private JTabbedPane tabPane; // タブペイン
	private TablePanel tablePanel; // 表示タブ
	private DoublePanel doublePanel; // 表示タブ

	private JButton btn1, btn2; // 参照ボタン
	private JButton execBtn; // 実行ボタン
	private JTextField text1, text2; // テキストフィールド
	private JLabel statusLbl; // ステータス

	// 検索送りボタン
	private JButton newRevsBtn; 
	private JButton newNextBtn;
	private JButton oldRevsBtn;
	private JButton oldNextBtn;

	// 検索文字
	private JTextField findText;

	// 処理データ
	private String path1; // New側初期パス
	private String path2; // Old側初期パス
	/**
	 * Despite the name, these hold only the directory of the last chosen file, as returned by
	 * FileDialog.getDirectory.
	 */
	private String text1FilePath; // New側ファイルパス
	private String text2FilePath; // Old側ファイルパス

	// フォント
	private static final Font standardFont = new Font("ＭＳ ゴシック", Font.PLAIN, 12);
	private static final Font boldFont = new Font("ＭＳ ゴシック", Font.BOLD, 12);

	// 固定値
	private static final String versionMark = "Ver2.0";
	private static final int dispX = 1440;
	private static final int dispY = 860;

	// コンストラクタ
	public MyFrame(String[] args) {
		this.find = new Find();
		this.path1 = "";
		this.path2 = "";
		this.text1FilePath = "";
		this.text2FilePath = "";

		// 起動パラメータ判定
		if (args.length == 1) {
			// One argument sets the starting directory for both sides, two arguments set New and
			// Old separately, and any other count leaves both empty.
			path1 = args[0];
			path2 = args[0];
		}
		if (args.length == 2) {
			path1 = args[0];
			path2 = args[1];
		}

		System.out.println("<TextCompare> version=" + versionMark);

		// 標準フォントの宣言
		UIManager.put("Button.font", standardFont);
		// These defaults are set before any component below is created, so every button, text
		// field and label built afterwards picks up the standard font.
		UIManager.put("TextField.font", standardFont);
		UIManager.put("Label.font", standardFont);

		la = new LinkageArea();
		setSize(dispX, dispY); // ウインドウの大きさ
		setTitle("TextCompare " + versionMark); // タイトル設定
		setLayout(new FlowLayout(FlowLayout.LEFT, 4, 5)); // 配置をFlowLayoutにする

		// Fileパネル
		JPanel panelFile = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		add(panelFile);
		panelFile.setName("panelFile");
		panelFile.setPreferredSize(new Dimension(1410, 26));

		JPanel panelFile1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panelFile.add(panelFile1);
		panelFile1.setName("panelFile1");
		panelFile1.setPreferredSize(new Dimension(650, 24));

		JLabel label1 = new JLabel("New File:");
		panelFile1.add(label1);
		label1.setName("label1");

		text1 = new JTextField();
		text1.setPreferredSize(new Dimension(480, 22));
		panelFile1.add(text1);
		text1.setName("text1");

		btn1 = new JButton("参照");
		panelFile1.add(btn1);
		btn1.setName("btn1");

		// ---------------------------------------------------

		JPanel panelFile2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panelFile.add(panelFile2);
		panelFile2.setName("panelFile2");
		panelFile2.setPreferredSize(new Dimension(650, 24));

		JLabel label2 = new JLabel("Old File:");
		panelFile2.add(label2);
		label2.setName("label2");

		text2 = new JTextField();
		text2.setPreferredSize(new Dimension(480, 22));
		panelFile2.add(text2);
		text2.setName("text2");

		btn2 = new JButton("参照");
		panelFile2.add(btn2);
		btn2.setName("btn2");

		execBtn = new JButton("実行");
		execBtn.setFont(boldFont);
		panelFile.add(execBtn);

		// ステータス
		statusLbl = new JLabel("比較結果　　挿入：    　削除：    　近似：    　一致：");
		// Only the labels show until execCompareProc replaces the text with the four counts.
		statusLbl.setPreferredSize(new Dimension(500, 20));
		add(statusLbl);
		
		// 検索
		JPanel findPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		findPanel.setPreferredSize(new Dimension(450, 24));
		add(findPanel);
		
		// New側
		newRevsBtn = new JButton("＜");
		newRevsBtn.setFont(boldFont);
		newRevsBtn.setPreferredSize(new Dimension(50,22));
		// The four search buttons are registered here, while the browse and run buttons are
		// registered at the end of the constructor.
		newRevsBtn.addActionListener(this);
		findPanel.add(newRevsBtn);
		
		newNextBtn = new JButton("＞");
		newNextBtn.setFont(boldFont);
		newNextBtn.setPreferredSize(new Dimension(50,22));
		newNextBtn.addActionListener(this);
		findPanel.add(newNextBtn);
		
		// 検索文字
		findText = new JTextField("");
		findText.setPreferredSize(new Dimension(200,20));
		findPanel.add(findText);
		
		// Old側
		oldRevsBtn = new JButton("＜");
		oldRevsBtn.setFont(boldFont);
		oldRevsBtn.setPreferredSize(new Dimension(50,22));
		oldRevsBtn.addActionListener(this);
		findPanel.add(oldRevsBtn);
		
		oldNextBtn = new JButton("＞");
		oldNextBtn.setFont(boldFont);
		oldNextBtn.setPreferredSize(new Dimension(50,22));
		oldNextBtn.addActionListener(this);
		findPanel.add(oldNextBtn);

		// タブパネル
		tabPane = new JTabbedPane();
		tabPane.setPreferredSize(new Dimension(1414, 750));
		add(tabPane);

		// テーブルパネル
		tablePanel = new TablePanel(this,1414,776,la);
		// Tab order matters: findProcess treats index 0 as this table tab and index 1 as the
		// straight tab.
		tabPane.add("対比", tablePanel);

		// ストレートパネル
		doublePanel = new DoublePanel(this,1414,776,la);
		tabPane.add("ストレート", doublePanel);

		// リスナーの登録
		btn1.addActionListener(this);
		btn2.addActionListener(this);
		execBtn.addActionListener(this);
		// Closing the window ends the whole JVM.
		addWindowListener(new MyWindowAdapter());
	}

	// イベント受信
	@Override
	public void actionPerformed(ActionEvent e) {
		// An empty message means no dialog is shown and scrolling may proceed.
		String msg = "";
		Object obj = e.getSource();

		if (obj == btn1) {
			String fName = this.selectSourceFile(1);
			if (fName != null) text1.setText(fName);
		} else if (obj == btn2) {
			String fName = this.selectSourceFile(2);
			if (fName != null) text2.setText(fName);
		} else if (obj == execBtn) {
			execCompareProc();

			// A new comparison makes old search positions meaningless, so both are cleared and the
			// next search starts from the selection or from a null FindInfo.
			la.findInfoNew = null;
			la.findInfoOld = null;
			
		} else if (obj == newRevsBtn) {
			FindInfo info = findProcess(1, findText.getText(), la.findInfoNew, false);
			// On a null result the saved position is left as it was, so pressing again retries
			// from the same place.
			if (info == null) msg = "先頭に到達しました。";
			else la.findInfoNew = info;
		} else if (obj == newNextBtn) {
			FindInfo info = findProcess(1, findText.getText(), la.findInfoNew, true);
			if (info == null) msg = "終端に到達しました。";
			else la.findInfoNew = info;
		} else if (obj == oldRevsBtn) {
			FindInfo info = findProcess(2, findText.getText(), la.findInfoOld, false);
			if (info == null) msg = "先頭に到達しました。";
			else la.findInfoOld = info;
		} else if (obj == oldNextBtn) {
			FindInfo info = findProcess(2, findText.getText(), la.findInfoOld, true);
			if (info == null) msg = "終端に到達しました。";
			else la.findInfoOld = info;
		}

		// When a dialog is shown the method returns early, so the views do not scroll after a
		// failed search.
		if (!msg.equals("")) {
			DialogOk dialog = new DialogOk(this, "テキスト検索", true, msg);
			dialog.setVisible(true);
			return;
		}
		
		// New検索ボタンを押した場合は表示位置を移動
		if (obj == newRevsBtn || obj == newNextBtn) {
			if (la.findInfoNew != null) {
				// The engine maps a New-side line index to a row of the comparison table, while
				// the straight tab scrolls by the raw per-side line index.
				int tableIdx = la.textCompareEngine.getCompareStreemIndex(1, la.findInfoNew.idx); // Table表示位置
				tablePanel.moveScrollView(tableIdx);
				doublePanel.moveScrollView(1, la.findInfoNew.idx);
			}
		}

		// Old検索ボタンを押した場合は表示位置を移動
		if (obj == oldRevsBtn || obj == oldNextBtn) {
			if (la.findInfoOld != null) {
				int tableIdx = la.textCompareEngine.getCompareStreemIndex(2, la.findInfoOld.idx); // Table表示位置
				tablePanel.moveScrollView(tableIdx);
				doublePanel.moveScrollView(2, la.findInfoOld.idx);
			}
		}

	}

	/**
	 * Searches one side (1 = New, 2 = Old) forward or backward and returns the hit, or null when
	 * nothing is found or no known tab is selected.
	 */
	private FindInfo findProcess(int sourceId, String text, FindInfo findInfo, boolean isNext) {

		FindInfo ansFindInfo = null;
		FindInfo tempInfo = new FindInfo();

		// 該当コントローラーからの位置を求める
		if (tabPane.getSelectedIndex() == 0) {
			if (sourceId == 1) {
				if (tablePanel.getSelectSourceNewReal() >= 0)
					tempInfo.idx = tablePanel.getSelectSourceNewReal();
				else
					tempInfo = findInfo;
				
			} else {
				if (tablePanel.getSelectSourceOldReal() >= 0)
					tempInfo.idx = tablePanel.getSelectSourceOldReal();
				else
					tempInfo = findInfo;
			}
		} else if (tabPane.getSelectedIndex() == 1) {
			if (sourceId == 1) {
				if (doublePanel.getSelectLineNew() >= 0)
					tempInfo.idx = doublePanel.getSelectLineNew();
				else
					tempInfo = findInfo;
			} else {
				if (doublePanel.getSelectLineOld() >= 0)
					tempInfo.idx = doublePanel.getSelectLineOld();
				else
					tempInfo = findInfo;
			}
		} else {
			// 対象なし
			return null;
		}

		// 検索
		if (isNext)
			ansFindInfo = find.findNext(sourceId, text, tempInfo);
		else
			ansFindInfo = find.findReverse(sourceId, text, tempInfo);

		// 見つかっている場合カーソル移動
		if (ansFindInfo != null) {
			// Both tabs get the new selection, so switching tabs keeps the found line, but only
			// the straight tab is given the find attribute.
			if (sourceId == 1) {
				tablePanel.setSelectSourceNew(ansFindInfo.idx);
				doublePanel.setSelectLineNew(ansFindInfo.idx);
				doublePanel.setFindAttribute(1, ansFindInfo);
			} else {
				tablePanel.setSelectSourceOld(ansFindInfo.idx);
				doublePanel.setSelectLineOld(ansFindInfo.idx);
				doublePanel.setFindAttribute(2, ansFindInfo);
			}
		}
		return ansFindInfo;
	}

	// ソースファイルの選択
	private String selectSourceFile(int sw) {

		String dir = "";

		// 前回の選択がない場合は初期パスを設定
		if (sw == 1) {
			// A directory chosen earlier on the same side takes priority over the startup path.
			if (text1FilePath.equals("")) {
				dir = path1;
			} else {
				dir = text1FilePath;
			}
		} else {
			if (text2FilePath.equals("")) {
				dir = path2;
			} else {
				dir = text2FilePath;
			}
		}

		FileDialog openDialog = new FileDialog(this);
		openDialog.setTitle("ソースファイル選択");
		openDialog.setDirectory(dir); // 初期値
		openDialog.setVisible(true);

		// Cancelling returns null, and the caller then leaves both the text field and the
		// remembered directory unchanged.
		if (openDialog.getFile() == null)
			return null;

		if (sw == 1) {
			text1FilePath = openDialog.getDirectory();
		} else {
			text2FilePath = openDialog.getDirectory();
		}

		return openDialog.getDirectory() + openDialog.getFile();
	}

	// 比較処理
	private void execCompareProc() {

		// With no manual pairs a new engine is built from the two path fields and passed to Find.
		// Otherwise the existing engine is recomputed with the pairs, which requires an earlier
		// run.
		if (la.pairs.size() == 0) {
			la.textCompareEngine = new TextCompareEngine(text1.getText(), text2.getText());
			tablePanel.editTable();
			doublePanel.setCompareResult();

			find.setTextCompareEngine(la.textCompareEngine);
		} else {
			la.textCompareEngine.compareWithManualPair(la.pairs);
			tablePanel.editTable();
			doublePanel.setCompareResult();
		}

		// Counts are read by position: 0 inserted, 1 deleted, 4 approximate and 2 matching. Index
		// 3 is not shown.
		int[] st = la.textCompareEngine.getProcessingCount();

		String status = String.format("比較結果　　挿入：%4d　削除：%4d　近似：%4d　一致：%4d", st[0], st[1], st[4], st[2]);
		statusLbl.setText(status);
	}

	// -----------------------------------------------
	// ウインドウ検知
	class MyWindowAdapter extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent e) {
			System.exit(0);
		}
	}

}
