/*
 * Sorts department members by index letter with "#" last, then by the pinyin of their names, using
 * PinyinComparator's helpers.
 */
package com.zalletia.saas.view;

import com.zalletia.saas.bean.EnterpriseLinkman;

import java.util.Comparator;

/**
 * 部门成员按拼音排序, in the same order as {@link PinyinComparator}.
 */
public class PinyinComparators implements Comparator<EnterpriseLinkman> {

	public int compare(EnterpriseLinkman o1, EnterpriseLinkman o2) {
		int c = PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
		if (c != 0) {
			return c;
		}
		return PinyinComparator.comparePinyin(o1.getName(), o2.getName());
	}
}
