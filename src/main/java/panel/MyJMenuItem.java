/*
 * Menu item carrying the source ID, cursor line and selected word from when the menu opened.
 */
package panel;

import javax.swing.JMenuItem;

//メニューに引数を保持しておくためのクラス
class MyJMenuItem extends JMenuItem {

// ファイルＩＤ
int sourceId = 0;
// メニュー表示したときのカーソル位置
int line = -1;
// 選択している単語情報
String text = "";

MyJMenuItem(String title, int sourceId, int line, String text) {
	super(title);
	this.sourceId = sourceId;
	this.line = line;
	this.text = text;
	}
}
