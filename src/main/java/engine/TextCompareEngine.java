/*
 * Compares two line lists, new (sm1) and old (sm2), and builds an ordered list of result rows that
 * mark each line as inserted, deleted, identical, equal after getSentence2 normalisation, or
 * partly alike. Work runs in two phases that must come in this order: compareProc and its helpers
 * only record line pairs in both SourceManagers through setPairIdx, then editStreem walks both
 * ranges and turns those pairs into StreemClass rows, counters and line-number lookups.
 * compareWithManualPair clears that state and repeats both phases for each block between
 * user-given anchor pairs. Readers fetch rows by index or through the idx cursor, which each run
 * resets to 0.
 */
package engine;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import source.SourceManager;
import source.WordClass;

public class TextCompareEngine {

	SourceManager sm1;										//ソース管理（新）
	SourceManager sm2;										//ソース管理（旧）

	ArrayList<StreemClass> streemList = new ArrayList<StreemClass>();
															//初期比較結果データ

	HashMap<String,Integer> lineNoMapNew = new HashMap<String,Integer>();
															//行番号（文字列）、ソースのインデックス紐づけ
	HashMap<String,Integer> lineNoMapOld = new HashMap<String,Integer>();
															//行番号（文字列）、ソースのインデックス紐づけ

	int idx = 0;

	/**
	 * Row counts per kind, raised only by editStreem, in the order getProcessingCount returns
	 * them; rows made directly for manual pairs are not counted.
	 */
	int cntI = 0;
	int cntD = 0;
	int cntEqual = 0;
	int cntNear = 0;
	int cntPart = 0;

	/**
	 * Loads both sources from the file names and runs the whole comparison, so rows are ready when
	 * the constructor returns.
	 */
	public TextCompareEngine(String fName1,String fName2) {

		sm1 = new SourceManager(fName1);
		sm2 = new SourceManager(fName2);

		compareProc(0,sm1.getCount()-1,0,sm2.getCount()-1);

		editStreem(0,sm1.getCount()-1,0,sm2.getCount()-1);

		idx = 0;
	}

	/**
	 * Same as the file-name constructor, but takes the line lists directly.
	 */
	public TextCompareEngine(ArrayList<String> srcList1,ArrayList<String> srcList2 ) {

		sm1 = new SourceManager(srcList1);
		sm2 = new SourceManager(srcList2);

		compareProc(0,sm1.getCount()-1,0,sm2.getCount()-1);

		editStreem(0,sm1.getCount()-1,0,sm2.getCount()-1);

		idx = 0;
	}

	//比較　マニュアル指示対応版
	//param1 : 比較指定Pointのｘ、ｙとも0はパスのこと
	//				ｘは新（ソース１）、ｙは旧（ソース２）
	public void compareWithManualPair(ArrayList<Point> pairs) {

		//対する処理　初期化
		streemList.clear();
		lineNoMapNew.clear();
		lineNoMapOld.clear();
		sm1.resetAllPairIdx();
		sm2.resetAllPairIdx();
		sm1.resetAllWordMatchFlag();
		sm2.resetAllWordMatchFlag();

		//ペア位置からのソースでの区切り位置HashMapの取得
		LinkedHashMap<Integer,Integer> newBlockMap = separateBlock(sm1,pairs,1);
		LinkedHashMap<Integer,Integer> oldBlockMap = separateBlock(sm2,pairs,2);

		cntI = 0;
		cntD = 0;
		cntEqual = 0;
		cntNear = 0;
		cntPart = 0;

		// Old lines before the first old anchor. There are none when a pair starts at old line 0.
		Integer oldLeadEnd = oldBlockMap.get(0);
		// Example: pairs (4,6),(9,10) on a 15-line old source give oldBlockMap {0:5, 6:9, 10:14}
		// and oldLeadEnd 5; with (4,0) instead of (4,6) the map is {0:9, 10:14} and oldLeadEnd
		// becomes -1.
		for(int j=0; j<pairs.size(); j++ ) {
			if(pairs.get(j).y==0)  oldLeadEnd = -1;
		}

		Integer oldStart;
		Integer oldEnd;
		//比較処理　行単位比較 マニュアル比較の区切りでいったん比較
		for(Integer newStart : newBlockMap.keySet()) {

			Integer newEnd = newBlockMap.get(newStart);

			//-------------------
			//新旧のstart,endのget()
			//newStartをキーとして対となるoldStartをpairsから取り出す
			oldStart = -1;
			for(int j=0; j<pairs.size(); j++ ) {
				if(pairs.get(j).x==newStart)  {
					oldStart = pairs.get(j).y;
					break;
				}
			}
			//取得できたoldStartを用いてendのgetする
			oldEnd = oldBlockMap.get(oldStart);
			// When no pair starts at newStart, the new lines before the first new anchor meet the
			// old lines before the first old anchor.
			if(oldStart==-1) {
				oldStart = 0;
				oldEnd = oldLeadEnd;
			}

			// Reached by the lead blocks and by a pair at (0,0); that pair is not forced into one
			// row but is paired normally with the rest of its block. When oldLeadEnd is -1 the old
			// range is empty and every new lead line becomes an insertion.
			if(newStart==0 && oldStart==0) {
				compareProc(newStart,newEnd,oldStart,oldEnd);
				editStreem(newStart,newEnd,oldStart,oldEnd);

			}
			else {
				// The first lines of the block are the manual pair itself. They become one row
				// directly and comparison starts on the next line, so compareProc never re-pairs
				// them. A pair on new line 0 leaves the old lines before the first old anchor with
				// no new lines, so they become deletions first.
				if(newStart==0) {
					editStreem(0,-1,0,oldLeadEnd);
				}
				// This row is built straight from the pair, so no counter rises for it.
				StreemClass streem = new StreemClass(sm1,sm2,newStart,oldStart);
				streemList.add(streem);

				compareProc(newStart+1,newEnd,oldStart+1,oldEnd);
				editStreem(newStart+1,newEnd,oldStart+1,oldEnd);

				//行番号によるソースのインデックス
				lineNoMapNew.put(streem.streem[0],newStart);
				lineNoMapOld.put(streem.streem[3],oldStart);
			}
		}

		idx = 0;
	}

	//マニュアルペア組み合わせから新、旧のgroupに属するsentenceNoの開始、終了インデックス取得
	//param1 : sw=1 new,sw=2 old
	//return : keyがstart,valueがendである連結HashMap
	private LinkedHashMap<Integer,Integer> separateBlock(SourceManager sm,ArrayList<Point> pairs,int sw ){

		// The chosen side's anchors are sorted, so blocks come out in source order whatever order
		// the pairs arrive in.
		int[] temp = new int[pairs.size()];

		for(int i=0; i<pairs.size(); i++) {

			if(sw==1) {
				temp[i] = pairs.get(i).x;
			}
			else {
				temp[i] = pairs.get(i).y;
			}
		}

		Arrays.sort(temp);

		LinkedHashMap<Integer,Integer> map = new LinkedHashMap<Integer,Integer>();

		int sourceEnd=0;
		if(sw==1)
			sourceEnd = sm1.getCount()-1;
		else
			sourceEnd = sm2.getCount()-1;
		int pt = 0;
		int start;
		int end;
		for(int i=0; i<pairs.size(); i++) {
			start = pt;
			end = temp[i]-1;
			// An anchor at index 0 opens no block of its own, and lines from 0 stay in the
			// following block. Example: anchors {5,12} on a 20-line source give {0:4, 5:11,
			// 12:19}, anchors {0,5} give {0:4, 5:19} and anchors {1,5} give {0:0, 1:4, 5:19}.
			if(start==0 && end<0) {
				;
			}
			else {
				map.put(start,end);
				pt = temp[i];
			}
		}

		// The last anchor's block, or the whole source when pairs is empty, runs to the final
		// line.
		map.put(pt,sourceEnd);

		return map;
	}

	//比較結果定型情報数取得
	public int getCompareStreemSize() {

		return streemList.size();
	}

	//比較結果定型文字列配列の取得
	public String[] getNextCompareStreem() {

		// Hands out each row's array once in order, then null until a new run resets idx.
		if(idx >= streemList.size()) return null;

		return streemList.get(idx++).streem;
	}

	//比較結果定型文の取得
	public String[] getCompareStreem(int i) {

		if(i >= streemList.size()) return null;

		return streemList.get(i).streem;
	}

	//Streemクラスの取得
	public StreemClass getCompareStreemClass(int i) {

		if(i >= streemList.size()) return null;

		return streemList.get(i);
	}

	//処理件数取得
	//（Insert , Delete , 完全一致＝, 構成同じ≒, 相違<>)の数を返す
	public int[] getProcessingCount() {

		// Builds a new array on each call from the current counters.
		int[] cnt = new int[5];

		cnt[0] = cntI;
		cnt[1] = cntD;
		cnt[2] = cntEqual;
		cnt[3] = cntNear;
		cnt[4] = cntPart;

		return cnt;
	}

	//表示用差分文字情報取得
	public ArrayList<WordClass> getDifferentList(int sourceId, int rowNo) {

		StreemClass sc = streemList.get(rowNo);

		// Any sourceId other than 1 or 2 gives null.
		if(sourceId==1)
			return sc.differentWordList1;
		else if(sourceId==2)
			return sc.differentWordList2;

		else return null;
	}

	//文章数取得
	public int getSentenceCount(int sourceId) {

		if(sourceId==1)
			return sm1.getCount();
		else
			return sm2.getCount();
	}
	//ペア情報取得
	//	return : 相手ソースのペアIndex
	//			-1 : rowNoがIndex外のとき
	public int getPairIdx(int sourceId,int rowNo) {

		// sourceId 1 asks the new side and any other value the old side; the index returned points
		// into the opposite source.
		if(sourceId==1) {
			if(sm1.getCount() > rowNo)	return sm1.getPairIdx(rowNo);
			else						return  -1;
		}
		else {
			if(sm2.getCount() > rowNo)	return  sm2.getPairIdx(rowNo);
			else						return  -1;
		}
	}

	//行情報取得
	public String getSentence2(int sourceId,int rowNo) {

		// An index past the end gives an empty string rather than an error.
		if(sourceId==1) {
			if(sm1.getCount() > rowNo)	return sm1.getSentence2(rowNo);
			else						return "";
		}
		else {
			if(sm2.getCount() > rowNo)	return  sm2.getSentence2(rowNo);
			else						return "";
		}
	}

	//行番号（文字列）からソースのインデックス取得
	public int getSourceIndexByLineNoNew(String lineNo) {

		Integer idx = lineNoMapNew.get(lineNo);

		// -1 when no row carried that line-number string.
		if(idx==null) return -1;
		return idx;
	}
	public int getSourceIndexByLineNoOld(String lineNo) {

		Integer idx = lineNoMapOld.get(lineNo);

		if(idx==null) return -1;
		return idx;
	}


	//compareProc()のStreemクラスへの登録は行わない
	private void compareProc(int sIdx1 ,int eIdx1  ,int sIdx2  ,int eIdx2) {

		int k;
		int l;
		String wk;

		int st1 = sIdx1;
		int st2 = sIdx2;

		// When the new range has no unique lines, plain in-order matching takes the whole range.
		ArrayList<Integer> uniquList1 = sm1.getUniquList(sIdx1 ,eIdx1);
		ArrayList<Integer> uniquList2 = sm2.getUniquList(sIdx2 ,eIdx2);

		if(uniquList1.size()==0) {
			normalCompare(sIdx1 ,eIdx1  ,sIdx2  ,eIdx2);
			return;
		}

		ArrayList<Integer> listA;
		ArrayList<Integer> listB;
		// Both filters keep only new unique lines whose text also occurs, in order, among the old
		// unique lines; A scans from the new side, B from the old side. The longer result is used,
		// A on a tie.
		listA = arrangeUniquListA(uniquList1 ,uniquList2);
		listB = arrangeUniquListB(uniquList1 ,uniquList2);
		if(listA.size() > listB.size()) {
			uniquList1 = listA;
		}
		else if(listA.size() < listB.size()) {
			uniquList1 = listB;
		}
		else {
			uniquList1 = listA;
		}

		boolean matchFlag = false;
		boolean flag;

		// Each anchor found splits the range: the unpaired gap before it is compared recursively,
		// and later anchors may only pair with old lines after it.
		for(int i=0; i<uniquList1.size(); i++) {

			k = uniquList1.get(i);
			wk = sm1.getSentence2(k);
			flag = false;

			for(int j=0; j<uniquList2.size(); j++) {

				l = uniquList2.get(j);
				if(l==-1) continue;


				if(wk.equals(sm2.getSentence2(l))
					|| aboutCompare(k,l)) {

					flag = true;
					matchFlag = true;

					sm1.setPairIdx(k,l);
					sm2.setPairIdx(l,k);

					// When the anchor directly follows the previous one on the new side, the old
					// lines between them are never compared and later become deletions.
					if(st1 < k) {
						compareProc(st1 ,k-1  ,st2   ,l-1);
					}

					st2 = l + 1;

					//照合済みの旧側ユニーク行は以降の対象外とする
					for(int n=0; n<=j; n++) {
						uniquList2.set(n ,-1);
					}
					break;
				}
			}

			if(flag) {

				st1 = k+1;
			}
		}

		if(matchFlag) {

			// Lines after the last anchor are matched in order, starting from the old line after
			// it.
			if(st1 <= eIdx1) {

				normalCompare(st1 ,eIdx1  ,st2   ,eIdx2);
			}
		}
		else {

			normalCompare(sIdx1,eIdx1  ,sIdx2,eIdx2);
		}


	}

	/**
	 * Walks new unique lines in order, searching old unique lines from the last match position; a
	 * line with no equal text there is dropped and the search start restored. Example: new a,b,c
	 * against old b,a,c: a matches old 1, b finds nothing from old 1 on and is dropped, c matches
	 * old 2, giving a,c.
	 */
	private ArrayList<Integer> arrangeUniquListA(ArrayList<Integer> list1  ,ArrayList<Integer> list2  ){

		int idx2;
		int holdIdx;

		ArrayList<Integer> dropList = new ArrayList<Integer>();
		int i=0;
		idx2 = 0;
		String src1;
		String src2;
		while(true) {

			if(i >= list1.size()) break;

			holdIdx = idx2;
			while(true) {

				if(idx2 >= list2.size()) {
					dropList.add(list1.get(i));
					idx2 = holdIdx;
					i++;
					break;
				}

				src1 = sm1.getSentence2(list1.get(i));
				src2 = sm2.getSentence2(list2.get(idx2));
				if(src1.equals(src2)) {
					i++;
					break;
				}

				idx2++;
			}
		}

		ArrayList<Integer> ansList = new ArrayList<Integer>();

		for(int i1=0; i1<list1.size(); i1++) {

			if(dropList.indexOf(list1.get(i1))<0) {
				ansList.add(list1.get(i1));
			}
		}

		return ansList;
	}

	/**
	 * Mirror of A: walks old unique lines over the new ones, marking each new line it meets with
	 * -1 and keeping only marked lines. For the same example b matches new 1, a finds nothing from
	 * new 1 on, c matches new 2, giving b,c, a tie that compareProc settles with A.
	 */
	private ArrayList<Integer> arrangeUniquListB(ArrayList<Integer> list1  ,ArrayList<Integer> list2  ){

		int idx1;
		int holdIdx;

		ArrayList<Integer> list1Clone = new ArrayList<Integer>();
		for(int i=0; i<list1.size(); i++ ) {

			list1Clone.add(list1.get(i));
		}

		idx1 = 0;
		String src1,src2;
		for(int i=0; i<list2.size(); ) {

			holdIdx = idx1;
			while(true) {

				if(idx1 >= list1.size()) {

					idx1 = holdIdx;
					i++;
					break;
				}

				src1 = sm1.getSentence2(list1.get(idx1));
				src2 = sm2.getSentence2(list2.get(i));
				if(src2.equals(src1)) {
					list1Clone.set(idx1 ,-1);
					i++;
					break;
				}

				idx1++;
			}
		}

		ArrayList<Integer> ansList = new ArrayList<Integer>();

		for(int i1=0; i1<list1.size(); i1++) {
			if( list1Clone.get(i1) < 0) {

				ansList.add(list1.get(i1));
			}
		}

		return ansList;
	}


	/**
	 * Greedy in-order matching: each new line takes the first old line at or after the cursor with
	 * equal normalised text, or else the first close word match, and the cursor moves past it. A
	 * new line that matches nothing stays unpaired and leaves the cursor where it is.
	 */
	private void normalCompare(int sIdx1 ,int eIdx1  ,int sIdx2  ,int eIdx2 ) {

		int st2 = sIdx2;
		String wk;
		boolean flag;

		for(int i=sIdx1; i<=eIdx1 ;i++) {

			wk = sm1.getSentence2(i);
			flag = false;
			for(int j=st2; j<=eIdx2; j++) {

				if(wk.equals(sm2.getSentence2(j))) {

					flag = true;

					sm1.setPairIdx(i ,j);
					sm2.setPairIdx(j ,i);

					st2 = j+1;
					break;
				}
			}

			if(! flag) {
				// aboutCompare
				for(int j=st2; j<=eIdx2; j++) {

					if(aboutCompare(i,j)) {

						flag = true;

						sm1.setPairIdx(i ,j);
						sm2.setPairIdx(j ,i);

						st2 = j+1;
						break;
					}
				}
			}

		}
	}

	private boolean aboutCompare(int idx11 ,int idx22 ) {

		final int SIZETH = 10;

		ArrayList<WordClass> str1List = sm1.getWordList(idx11);
		ArrayList<WordClass> str2List = sm2.getWordList(idx22);

		// Lines under ten words on either side are never treated as close.
		if(str1List.size() < SIZETH
		|| str2List.size() < SIZETH ) {

			return false;
		}

		WordCompare wc1 = new WordCompare(str1List ,str2List);
		ArrayList<WordClass> unmatchWords = new ArrayList<WordClass>();
		wc1.compare(0,str1List.size()-1 ,0 ,str2List.size()-1 ,unmatchWords );

		float ritu = wc1.getMatchRate();
		int unmatch = wc1.getUnmatchCount();
		// A direction fails only when under 80% of its words match and more than one is unmatched.
		// Example: 12 words with 10 matched give 0.83 and pass; 9 matched give 0.75 with 3
		// unmatched and fail.
		if(ritu < 0.8f && unmatch >1) {

			return false;
		}

		// The check is repeated from the old side, so each line must largely cover the other.
		WordCompare wc2 = new WordCompare(str2List ,str1List);
		unmatchWords = new ArrayList<WordClass>();
		wc2.compare(0,str2List.size()-1 ,0 ,str1List.size()-1 ,unmatchWords );

		ritu = wc2.getMatchRate();
		unmatch = wc2.getUnmatchCount();
		if(ritu < 0.8f && unmatch >1) {

			return false;
		}

		// Only after both directions pass are the matched words' match flags set in each list.
		ArrayList<Integer> idxs1 = wc1.getMatchIndexList();
		for(int i=0; i<idxs1.size(); i++) {

			str1List.get(idxs1.get(i)).match = true;
		}
		ArrayList<Integer> idxs2 = wc2.getMatchIndexList();
		for(int i=0; i<idxs2.size(); i++) {

			str2List.get(idxs2.get(i)).match = true;
		}

		return true;
	}


	//ペア情報から比較結果streamを生成
	//pairIdx : -1 ペア無し、-2 範囲外
	private void editStreem(int start1 ,int end1  ,int start2  ,int end2) {

		// Merges both ranges in one pass. Example: ranges 0..1 each with new 0 paired to old 1:
		// old 0 is unpaired and gives Ｄ, then new 0 with old 1 gives a pair row, then new 1 is
		// unpaired against an exhausted old range and gives Ｉ.
		int idx1 = start1;
		int idx2 = start2;
		int idx11 ,idx22; //pointIdx
		while(true) {

			idx11 = sm1.getPairIdx(idx1);
			idx22 = sm2.getPairIdx(idx2);

			if(idx1 > end1) {
				idx11 = -2;
			}
			if(idx2 > end2) {
				idx22 = -2;
			}
			if(idx11==-2 && idx22==-2) break;

			// An unpaired new line, or any new line left after the old range ends, becomes an
			// insertion; when both sides are unpaired the insertion is emitted first.
			if(idx11==-1 || idx22== -2) {

					StreemClass sc = new StreemClass(sm1 ,sm2 ,idx1  ,"Ｉ" ,-1 );
					streemList.add(sc);

					//行番号によるソースのインデックス
					lineNoMapNew.put(sc.streem[0] ,idx1);

					idx1++;
					cntI++;
			}
			else if(idx22== -1 || idx11== -2) {

					StreemClass sc = new StreemClass(sm1 ,sm2 ,-1  ,"Ｄ" ,idx2 );
					streemList.add(sc);

					//行番号によるソースのインデックス
					lineNoMapOld.put(sc.streem[3] ,idx2);

					idx2++;
					cntD++;
			}
			else if(idx11 == idx2) {

				if(sm1.getSentence(idx1).equals(sm2.getSentence(idx2))) {

					StreemClass sc = new StreemClass(sm1 ,sm2 ,idx1 ,"＝" ,idx2);
					cntEqual++;
					streemList.add(sc);

					//行番号によるソースのインデックス
					lineNoMapNew.put(sc.streem[0] ,idx1);
					lineNoMapOld.put(sc.streem[3] ,idx2);
				}
				else if(sm1.getSentence2(idx1).equals(sm2.getSentence2(idx2))) {

					StreemClass sc = new StreemClass(sm1 ,sm2 ,idx1 ,"≒" ,idx2 );
					cntNear++;
					streemList.add(sc);

					//行番号によるソースのインデックス
					lineNoMapNew.put(sc.streem[0] ,idx1);
					lineNoMapOld.put(sc.streem[3] ,idx2);
				}
				else {
					StreemClass sc = new StreemClass(sm1 ,sm2 ,idx1 ,"<>" ,idx2);
					cntPart++;
					streemList.add(sc);

					//行番号によるソースのインデックス
					lineNoMapNew.put(sc.streem[0] ,idx1);
					lineNoMapOld.put(sc.streem[3] ,idx2);
				}

				idx1++;
				idx2++;
			}
			else {

				// Pairs that cross the cursors cannot be laid out; the cursors and the last row
				// are printed and the JVM exits.
				StreemClass sc = streemList.get(streemList.size()-1);
				System.err.printf("<editStreem> Abend!! idx1=%d idx11=%d idx2=%d idx22=%d streem=%40s%s%40s \n" ,
						idx1 ,idx11 ,idx2, idx22,
						sc.streem[1],
						sc.streem[2],
						sc.streem[4]);
				System.exit(-1);
			}
		}
	}

	public int getCompareStreemIndex(int sourceId ,int sourceIdx) {

		StreemClass sc;
		// First row whose new-side index (sourceId 1) or old-side index equals sourceIdx; -1 when
		// none.
		for(int i=0; i<streemList.size(); i++) {

			sc = streemList.get(i);

			if(sourceId==1) {
				if(sc.sourceIdx1==sourceIdx) {
					return i;
				}
			}
			else {
				if(sc.sourceIdx2==sourceIdx) {
					return i;
				}
			}
		}

		return -1;
	}

	//Manager Class の取得
	public SourceManager getSourceManager1() {

		return sm1;
	}
	public SourceManager getSourceManager2() {

		return sm2;
	}
}
