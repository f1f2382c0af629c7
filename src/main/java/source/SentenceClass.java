/*
 * Holds one source line in three forms: the text, a copy with whitespace runs collapsed, and the
 * words split at whitespace and at single special characters. SourceManager compares the
 * compressed copy to find unique lines, while word columns index the uncompressed text. pairIdx
 * and each word's match flag are set from outside during comparison and cleared by the reset
 * methods.
 */
package source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文管理クラス
 */
public class SentenceClass {
  
  String sentence;  // 文
  String sentence2; // 文2(連続空白を1空白に圧縮)
  ArrayList<WordClass> wordList = new ArrayList<WordClass>(); // 単語リスト
  /**
   * Stays -1 until SourceManager.setPairIdx stores the index of the paired line in the other
   * source.
   */
  int pairIdx; // ペアとなる行
  
  /**
   * コンストラクタ
   * @param sent : 文
   */
  public SentenceClass(String sent) {
    // 文のカスタマイズ
    String wk = sent;
    wk = wk.replaceAll("\r\n", ""); // 改行コード末削除
    this.sentence = wk;
    this.sentence2 = spaceCompress(wk);
    
    // 単語リストを編集
    this.wordList = separateWord(wk);
    
    // ペアインデックス(なしで-1)を設定
    this.pairIdx = -1;
  }
  
  /**
   * 連続空白を1空白にして返す。
   * @param src : 変換元文字列
   */
  private String spaceCompress(String src) {
    // A run of half-width spaces, full-width spaces and tabs keeps only its first character,
    // whichever kind it is: "a\t  b" becomes "a\tb" and "a \t b" becomes "a b".
    String ans = "";
    
    // 全角空白と半角空白とタブを同一視(空白以外はそのまま)
    boolean spaceFlag = false;
    for (int i=0; i<src.length(); i++) {
      String wk = src.substring(i, i + 1);
      if (spaceFlag) { // 連続処理
        if (wk.equals(" ") || wk.equals("　") || wk.equals("\t")) {
          // ignore
        } else {
          spaceFlag = false;
          ans += wk;
        }
      } else {
        ans += wk;
        if (wk.equals(" ") || wk.equals("　") || wk.equals("\t")) {
          spaceFlag = true;
        }
      }
    }
    
    return ans;
  }

  /**
   * 文章を単語に分割してリストを返す。(空白、特殊文字毎)
   * @param str :文章
   */
  private ArrayList<WordClass> separateWord(String str) {
    ArrayList<WordClass> ansList = new ArrayList<WordClass>();
    
    // 特殊文字リスト
    List<Character> specialChar = Arrays.asList('\'', '\"', '(', ')', '{', '}', '<', '>', ',', '.', '=', '+', '-', '/', '*', '%', ':', ';');
    
    // 一定単位で区切って分解
    String wk = "";
    // Words are split from the sentence, so columns index into it: "a+bc" gives a(0,1), +(1,1),
    // bc(2,2).
    for (int i=0; i<str.length(); i++) {
      char c = str.charAt(i);

      // Whitespace ends the pending word; wk holds the characters just before i, so that word
      // starts at i - wk.length().
      if (c == ' ' || c == '　' || c == '\t') { // 空白で区切る(空白自体は登録しない)
        // 新規WordClassを登録
        if (wk.length() != 0) {
          WordClass wordClass = new WordClass();
          wordClass.word = wk.toString();
          wordClass.col = i - wk.length();
          wordClass.len = wk.length();
          ansList.add(wordClass);
        }
        wk = "";
      } else if (specialChar.contains(c)) { // Special Character(1 char)
        // 新規WordClassを登録
        if (wk.length() != 0) {
          WordClass wordClass = new WordClass();
          wordClass.word = wk.toString();
          wordClass.col = i - wk.length();
          wordClass.len = wk.length();
          ansList.add(wordClass);
        }
        // The special character itself always becomes a one-character word at its own column.
        WordClass wordClass = new WordClass();
        wordClass.word = String.valueOf(c);
        wordClass.col = i;
        wordClass.len = 1;
        ansList.add(wordClass);
        wk = "";
      } else {  // 普通の文字は連続リスト
        wk += String.valueOf(c);
      }

    }
    // A word that runs to the end of the line has no delimiter after it, so it is flushed here.
    if (wk.length() != 0) {
      // 新規WordClassを登録
      WordClass wordClass = new WordClass();
      wordClass.word = wk.toString();
      wordClass.col = str.length() - wk.length();
      wordClass.len = wk.length();
      ansList.add(wordClass);
    }

    return ansList;
  }

  /**
   * 単語マッチフラグを全て偽へ変更(再マッチング対応)
   */
  public void resetWordMatchFlag() {
    // Only clears the match flags; the words and their positions stay as they were split at
    // construction.
    for (int i=0; i<this.wordList.size(); i++) {
      this.wordList.get(i).match = false;
    }
  }
  
  /**
   * 単語リスト取得
   */
  public ArrayList<WordClass> getWordList() {
    return this.wordList;
  }

}
