/*
 * Shared holder for the compare engine, point pairs, and find info for the new and old sides.
 */
package linkage;

import engine.TextCompareEngine;

import java.awt.Point;
import java.util.ArrayList;

import source.FindInfo;

public class LinkageArea {
	public TextCompareEngine textCompareEngine;
	public ArrayList<Point> pairs = new ArrayList<Point> ();

	public FindInfo findInfoNew;	// 新しいファイル側の、左又は単独について
	public FindInfo findInfoOld;	// 古いファイル側の、右について
}
