/*
 * Formats an int to at least two digits: 7 gives "07", and 123 stays "123".
 */
package com.zalletia.saas.view;

import java.text.DecimalFormat;

class NumberHelper {

    public static String LeftPad_Tow_Zero(int number) {
        DecimalFormat nf = new DecimalFormat("00");
        return nf.format(number);
    }

}
