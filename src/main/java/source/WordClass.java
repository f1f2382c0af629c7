/*
 * One word of a line: its text, its start column in the uncompressed line, its length, and whether
 * comparison has matched it.
 */
package source;

/**
 * 単語クラス
 */
public class WordClass {

  public String word;    // 単語
  public int col;     // 開始位置
  public int len;     // 文字長
  public boolean match;  // マッチ済みフラグ

  // コンストラクタ
  public WordClass() {
    word = "";
    col = 0;
    len = 0;
    match = false;
  }
  
  // getter
  public String getWord() { return this.word; }
  public int getCol() { return this.col; }
  public int getLen() { return this.len; }
  public boolean isMatch() { return this.match; }
  
  /**
   * toStringメソッド
   */
  @Override
  public String toString() {
    // For the word bc at column 2 this gives "bc(2,2)".
    return String.format("%s(%d,%d)",word,col,len);
  }
}
