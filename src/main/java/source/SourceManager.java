/*
 * Loads one side of a comparison as a list of SentenceClass lines, either from a file or from a
 * list of strings. It serves the line text, compressed text, words and pairing state to the rest
 * of the program. Pair indexes and word match flags live in the SentenceClass objects, so
 * setPairIdx, setWordListMatch and the reset methods change state that getSentenceList callers
 * share. getUniquList picks long lines that occur only once within a range.
 */
package source;

import common.JudgeCharCode;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 原文管理クラス
 */
public class SourceManager {

  ArrayList<SentenceClass> sentenceList = new ArrayList<>();

  /**
   * コンストラクタ
   * @param fName
   */
  public SourceManager(String fName) {

    // 文字コードを取得
    JudgeCharCode jcc = new JudgeCharCode(fName);
    // The file's character encoding is detected first so the reader decodes the file with that
    // charset.
    String codePage = jcc.getCode();

    SentenceClass sentenceClass;

    // ファイルを読み込んで、sentenceリストへ格納。
    try (FileInputStream fis = new FileInputStream(fName)) {   // IO例外対応、ファイルストリーム
      InputStreamReader isr = new InputStreamReader(fis, codePage);
      BufferedReader in = new BufferedReader(isr);
      String buff;
      while ((buff = in.readLine()) != null) { // 読み込むブロックがなくなるまで
        // Lines longer than 2000 characters keep only their first 2000; a 2500-character line
        // loses its last 500.
        if (buff.length() > 2000) {  // 1行2000字を超える場合、2000字で制限
          buff = buff.substring(0, 2000);
        }
        sentenceClass = new SentenceClass(buff);
        this.sentenceList.add(sentenceClass);
      }
      in.close(); // ストリームクローズ
    } catch (IOException e) {
      // On an I/O error the message is printed and the lines read so far stay in the list, so the
      // manager may hold part of the file or nothing.
      System.err.println("Source File IO Error(" + fName + ")  " + e);
    }

  }
  
  /**
   * コンストラクタ
   * 例外処理なし
   * @param srcList
   */
  public SourceManager(ArrayList<String> srcList) {
    SentenceClass sentenceClass;
    
    // Each string becomes one line in the same order, with no length limit.
    for (int i=0; i<srcList.size(); i++) {
      sentenceClass = new SentenceClass(srcList.get(i));
      this.sentenceList.add(sentenceClass);
    }
  }

  /**
   * ユニーク行判断リスト創出(文長20以上で、他と重複なき行に○)
   * 
   * @param sIdx  指定領域始め
   * @param eIdx  指定領域終わり
   */
  public ArrayList<Integer> getUniquList(int sIdx, int eIdx) {
    ArrayList<Integer> uniquList = new ArrayList<>();

    // Both bounds are inclusive. A line whose compressed form has at least 20 characters counts
    // itself once, so cnt == 1 means no other line in the range has the same compressed text;
    // shorter lines are never listed.
    for (int i=sIdx; i<=eIdx; i++) {
      SentenceClass sentence = this.sentenceList.get(i);
      String wk = sentence.sentence2;
      if (wk.length() >= 20) {
        int cnt = 0;
        for (int j=sIdx; j<=eIdx; j++) {
          if (wk.equals(this.sentenceList.get(j).sentence2)) cnt++;
        }
        if (cnt == 1) uniquList.add(i);
      }
    }

    return uniquList;
  }
  
  /**
   * SourceManagerにあるsentenceを返す。
   * 
   * @param lineNo
   *        行数(0~)
   * @return 該当する行のsentence
   */
  public String getSentence(int lineNo) {
    SentenceClass sentence = this.sentenceList.get(lineNo);

    return sentence.sentence;
  }

  /**
   * SourceManagerにあるsentence2を返す。
   * 
   * @param lineNo
   *        行数(0~)
   * @return 該当する行のsentence2
   */
  public String getSentence2(int lineNo) {
    SentenceClass sentence = this.sentenceList.get(lineNo);

    return sentence.sentence2;
  }

  /**
   * 他方SourseManagerにおける対行の取得
   * @param lineNo :行数
   * @return 対のインデックス(対なしは-1、範囲外は-2)
   */
  public int getPairIdx(int lineNo) {
    // An index past the end returns -2 instead of throwing; a negative index still throws from
    // get.
    if (lineNo >= this.sentenceList.size()) return -2;
    SentenceClass sentence = this.sentenceList.get(lineNo);

    return sentence.pairIdx;
  }

  /**
   * 他方SourseManagerにおける対行の設定
   * @param idx1 : 行数
   * @param idx2 : 対の行数(対なしは-1)
   */
  public void setPairIdx(int idx1, int idx2) {
    this.sentenceList.get(idx1).pairIdx = idx2;
  }
  
  /**
   * 他方SourseManagerにおける対行の設定(すべての行の対なしに設定)
   */
  public void resetAllPairIdx() {
    for (int i=0; i<this.sentenceList.size(); i++) {
      this.sentenceList.get(i).pairIdx = -1;
    }
  }
  
  /**
   * 単語リストを返す
   * @param idx : 行のインデックス
   * @return wordList
   */
  public ArrayList<WordClass> getWordList(int idx) {
    return this.sentenceList.get(idx).wordList;
  }
  
  /**
   * 単語マッチフラグをtrueへ変更
   * @param idxRow
   * @param idxList
   */
  public void setWordListMatch(int idxRow, ArrayList<Integer> idxList) {
    for (int i=0; i<idxList.size(); i++) {
      int idx = idxList.get(i);
      // Each value in idxList is a position in the row's word list, not a column.
      this.sentenceList.get(idxRow).wordList.get(idx).match = true;
    }
  }
  
  /**
   * 単語マッチフラグを全てfalseへ変更(再マッチング対応)
   */
  public void resetAllWordMatchFlag() {
    for (int i=0; i<this.sentenceList.size(); i++) {
      this.sentenceList.get(i).resetWordMatchFlag();
    }
  }

  /**
   * SourceManagerの行数取得
   * @return sentenceList.size()
   */
  public int getCount() {
    return this.sentenceList.size();
  }

  /**
   * sentenceListを返す。
   * @return this.sentenceList
   */
  public ArrayList<SentenceClass> getSentenceList() {
    return this.sentenceList;
  }
  
  /**
   * 全行のsentenceをリストで返す。
   * @return String型ArrayList
   */
  public ArrayList<String> getSourceList() {
    // Builds a new list of the original texts on each call, so changing it does not change the
    // lines.
    ArrayList<String> list = new ArrayList<String>();
    for (int i=0; i<this.sentenceList.size(); i++) {
      SentenceClass sc = this.sentenceList.get(i);
      list.add(sc.sentence);
    }
    return list;
  }
}
