/*
 * Matches the words of one line against another in order, to measure how much of the first word
 * list reappears in the second. compare splits both ranges at words that are unique in each list
 * and pair up in order, recurses into the pieces between those anchors, and matches undivided
 * ranges greedily. It records matched positions of the first list in matchIdxs and unmatched words
 * in the caller's list. The getters read matchIdxs afterwards, which grows over every compare call
 * on the same instance.
 */
package engine;

import java.awt.Point;
import java.util.ArrayList;

import source.WordClass;

public class WordCompare {

    private ArrayList<WordClass> wordList1;
    private ArrayList<WordClass> wordList2;

    private ArrayList<Integer>  matchIdxs = new ArrayList<>();

    public WordCompare(ArrayList<WordClass> list1 , ArrayList<WordClass> list2){

        wordList1 = list1;
        wordList2 = list2;
    }

    //比較処理
    //新・旧間のユニークワードでの比較
    public void compare(int start1 ,int end1 ,int start2 ,int end2 ,ArrayList<WordClass> unmatchWords ){

        // A start past the end returns with nothing recorded.
        if(start1>=wordList1.size()) return;
        if(start2>=wordList2.size()) return;

        ArrayList<Integer> unique1 = collectionUniqueWord(wordList1 ,start1 ,end1);
        ArrayList<Integer> unique2 = collectionUniqueWord(wordList2 ,start2 ,end2);
        ArrayList<Point> uniques = createPairList(unique1 ,unique2);

        ArrayList<Integer[]> blocks = new ArrayList<Integer[]>();
        if(uniques.size()==0 || start1==end1 ) {
            //ユニーク語の対が無い、または新が1語のみの場合、単純に同一語句の単語比較する
            blocks.add(new Integer[]{ start1 ,end1 ,start2 ,end2});
        }
        else {
        //新・旧にユニークな単語が抽出した場合
            int n1 = start1;
            int n2 = start2;
            // Each anchor opens a block ending just before the next anchor. Example: anchors (3,2)
            // and (7,8) over 0..10 and 0..12 give blocks [0-2, 0-1], [3-6, 2-7] and [7-10, 8-12].
            for(int i=0; i<uniques.size(); i++){

                Point unique = uniques.get(i);
                if(n1 != unique.x ) {
                    blocks.add(new Integer[]{n1, unique.x - 1, n2, unique.y - 1});
                }

                n1 = unique.x;
                n2 = unique.y;
            }
            if(n1 <= end1){
                blocks.add(new Integer[]{n1,end1 ,n2 ,end2});
            }
        }

        //単語の総当りマッチング処理
        if(blocks.size()==1) {

            Integer[] block = blocks.get(0);
            int p2 = block[2];
            boolean f;

            for(int i=block[0]; i<=block[1]; i++ ){

                WordClass wc =  wordList1.get(i);
                f = false;
                // Each word takes the first equal word at or after p2, which then moves one past
                // it, so matches keep their order.
                for(int j=p2; j<= block[3]; j++){

                    if(wc.word.equals(wordList2.get(j).word)) {

                        p2 = j;
                        matchIdxs.add(i);
                        f = true;
                        break;
                    }
                }
                if(f) {
                    p2++;
                }
                else {
                    unmatchWords.add(wc);
                }
            }
        }
        else {
        //新・旧にユニークな単語あり、再帰呼び出し
            for(int i=0; i<blocks.size(); i++) {

                Integer[] block = blocks.get(i);
                // A block with an empty first range is skipped. One with an empty second range
                // still lists its words as unmatched, as getUnmatchCount counts them.
                if(block[1]>=0) {

                    compare(block[0] ,block[1] ,block[2],block[3] ,unmatchWords);
                }
            }
        }
    }
    private ArrayList<Integer> collectionUniqueWord(ArrayList<WordClass> list ,int start ,int end){

        ArrayList<Integer> ansList = new ArrayList<Integer>();
        boolean f;

        for(int i=start; i<=end; i++ ){

            WordClass wc = list.get(i);

            f = true;
            // Duplicates are sought from index 0, not from start, so a word also seen earlier in
            // the list is not unique.
            for(int j=0; j<=end; j++){

                if(j==i) continue;
                if( wc.word.equals(list.get(j).word) ) {

                    f = false;
                    break;
                }
            }

            if(f) {

                ansList.add(i);
            }
        }

        return ansList;
    }

    // 新・旧の同一ワード（ユニーク）の位置Pointのリスト化
    private ArrayList<Point> createPairList(ArrayList<Integer> unique1 ,ArrayList<Integer> unique2){

        ArrayList<Point> ansList = new ArrayList<Point>();
        WordClass wc;
        Point point;

        int hold=0;
        for(int i=0; i<unique1.size(); i++ ){

            wc = wordList1.get(unique1.get(i));
            // Old candidates are searched from one past the last match, so anchor pairs rise on
            // both sides.
            for(int j=hold; j<unique2.size(); j++){

                if(wc.word.equals(wordList2.get(unique2.get(j)).word)) {

                    point = new Point(unique1.get(i) ,unique2.get(j));
                    ansList.add(point);

                    hold = j+1;
                    break;
                }
            }
        }

        return ansList;
    }

    //処理後情報取得
    public ArrayList<Integer> getMatchIndexList(){
        return matchIdxs;
    }

    public int getMatchCount(){
        return matchIdxs.size();
    }

    public int getUnmatchCount(){
        // Counts against the whole first list, so words never reached by compare also count as
        // unmatched.
        return wordList1.size() - matchIdxs.size();
    }

    public float getMatchRate(){

        // An empty first list counts as a full match.
        if(wordList1.size()==0) return 1.0f;
        return (float)matchIdxs.size() / wordList1.size();
    }

}
