package com.zalletia.saas.view;

import java.util.Comparator;

/**
 * 联系人按拼音排序: by the index letter, with "#" after A-Z, then by the pinyin of the name
 * within one letter.
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		int c = compareLetters(o1.getSortLetters(), o2.getSortLetters());
		if (c != 0) {
			return c;
		}
		return comparePinyin(o1.getName(), o2.getName());
	}

	static int compareLetters(String l1, String l2) {
		// Both letters must be non-null. A null l1 fails here, and a null l2 fails in compareTo.
		if (l1.equals(l2)) {
			return 0;
		}
		// '#' sorts after every letter, matching the order of the SideBar index.
		if (l1.equals("#")) {
			return 1;
		}
		if (l2.equals("#")) {
			return -1;
		}
		return l1.compareTo(l2);
	}

	static int comparePinyin(String name1, String name2) {
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(name1).compareToIgnoreCase(parser.getSelling(name2));
	}
}
