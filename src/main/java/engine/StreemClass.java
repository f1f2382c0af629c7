/*
 * Builds one row of a two-source comparison: line numbers and sentences from each side, plus a
 * marker between them. The public constructor takes the marker as given, maps it to a diffType,
 * and for "<>" copies the words already flagged unmatched. The package-private constructor marks
 * the row "Ｐ" and runs WordCompare in both directions, setting the match flags on the words of
 * both sentences.
 */
package engine;

import java.util.ArrayList;

import source.SourceManager;
import source.WordClass;

public class StreemClass {
	/**
	 * Five display columns: line number 1, sentence 1, marker, line number 2, sentence 2; unused
	 * columns stay empty.
	 */
	public String[] streem = { "","","","","" };
	public int sourceIdx1 = 0;
	public int sourceIdx2 = 0;
	public ArrayList<WordClass> differentWordList1 = new ArrayList<>();
	public ArrayList<WordClass> differentWordList2 = new ArrayList<>();
	public int diffType = 0;
	public final static int typeEqual = 0;
	public final static int typeNear = 1;
	public final static int typePart = 2;
	public final static int typeInsert = 3;
	public final static int typeDelete = 4;
	
	public StreemClass( SourceManager sm1, SourceManager sm2, int idx1, String s2, int idx2 ) {
		sourceIdx1 = idx1;
		sourceIdx2 = idx2;
		// An out-of-range index, such as -1 on the missing side, leaves that side's number and
		// sentence columns empty.
		if( idx1 < sm1.getCount() && idx1 >= 0 ) {
			// Numbers are 1-based and right-aligned to width 4, e.g. index 0 becomes "   1".
			streem[0] = String.format("%4d", idx1+1 );
			streem[1] = sm1.getSentence(idx1);
		}
		streem[2] = s2;
		if( idx2 < sm2.getCount() && idx2 >= 0 ) {
			streem[3] = String.format("%4d", idx2+1 );
			streem[4] = sm2.getSentence(idx2);
		}
		// Unlike the column fill, this branch indexes both word lists without a range check, so
		// "<>" needs valid indices on both sides.
		if( s2.equals("<>") ) {
			for( int i = 0; i < sm1.getWordList(idx1).size(); ++i ) {
				WordClass wc = sm1.getWordList(idx1).get(i);
				if( !wc.match )
					this.differentWordList1.add( wc );
			}
			for( int j = 0; j < sm2.getWordList(idx2).size(); ++j ) {
				WordClass wc = sm2.getWordList(idx2).get(j);
				if( !wc.match )
					this.differentWordList2.add( wc );
			}
		}
		if( s2.equals("＝") )
			this.diffType = StreemClass.typeEqual;
		else if( s2.equals("≒") )
			this.diffType = StreemClass.typeNear;
		else if( s2.equals("<>") )
			this.diffType = StreemClass.typePart;
		else if( s2.equals("Ｉ") )
			this.diffType = StreemClass.typeInsert;
		else if( s2.equals("Ｄ") )
			this.diffType = StreemClass.typeDelete;
	}

	StreemClass( SourceManager sm1, SourceManager sm2, int idx1, int idx2 ) {
		this.streem[0] = String.format("%4d", idx1+1 );
		this.streem[3] = String.format("%4d", idx2+1 );
		this.streem[2] = "Ｐ";
		this.streem[1] = sm1.getSentence(idx1);
		this.streem[4] = sm2.getSentence(idx2);
		ArrayList<WordClass> sentence1 = sm1.getWordList( idx1 );
		ArrayList<WordClass> sentence2 = sm2.getWordList( idx2 );
		if( sentence1.size() > 0 ) {
			WordCompare wc = new WordCompare( sentence1, sentence2 );
			ArrayList<WordClass> unmatchWords = new ArrayList<WordClass>();
			// compare fills unmatchWords with words from sentence1 that have no counterpart, and
			// these become differentWordList1.
			wc.compare( 0, sentence1.size()-1, 0, sentence2.size()-1, unmatchWords );
			this.differentWordList1 = unmatchWords;
			ArrayList<Integer> idxs = wc.getMatchIndexList();
			for( int i = 0; i < idxs.size(); ++i ) {
				// Each index in getMatchIndexList marks that sentence1 word as matched, changing
				// the WordClass objects obtained from sm1.
				sentence1.get(idxs.get(i)).match = true;
			}
		}
		if( sentence2.size() > 0 ) {
			// The roles are swapped so that sentence2's unmatched words and match flags are
			// computed in the same way.
			WordCompare wc = new WordCompare( sentence2, sentence1 );
			ArrayList<WordClass> unmatchWords = new ArrayList<WordClass>();
			wc.compare( 0, sentence2.size()-1, 0, sentence1.size()-1, unmatchWords );
			this.differentWordList2 = unmatchWords;
			ArrayList<Integer> idxs = wc.getMatchIndexList();
			for( int i = 0; i < idxs.size(); ++i ) {
				sentence2.get(idxs.get(i)).match = true;
			}
		}
	}
	
	public int getDiffType() {
		return this.diffType;
	}
}
