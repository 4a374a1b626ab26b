/*
 * Immutable pair of a numeric code and its display name. TcvProperty builds one from each
 * successful SHOW_TCV_TYPE lookup.
 */
package ru.dorrara.fxpdoc.conv_b_i;

public class PTcv {
    private final int TekNum;
    private final String TekNumName;

    public PTcv(int TekNum, String TekNumName) {
        this.TekNum = TekNum;
        this.TekNumName = TekNumName;
    }

    public int getTekNum() {
        return TekNum;
    }

    public String getTekNumName() {
        return TekNumName;
    }
}
