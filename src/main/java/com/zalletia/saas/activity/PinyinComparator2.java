package com.zalletia.saas.activity;

import com.zalletia.saas.view.MemberModel;

import java.util.Comparator;

/**
 * Orders members by their sort letter A to Z, with "#" (names not starting with a letter) last.
 */
public class PinyinComparator2 implements Comparator<MemberModel> {

    @Override
    public int compare(MemberModel o1, MemberModel o2) {
        // Two "#" members compare equal here, before the "#" checks below could rank one after the
        // other. Neither sort letter may be null.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("#")) {
            return 1;
        } else if (o2.getSortLetters().equals("#")) {
            return -1;
        }
        // Plain string order among letters; "#" is handled above because it would otherwise sort
        // before "A".
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
