/*
 * Holds one payout choice parsed from the server: the name sent back when cashing out, the info
 * line and the radio button label.
 */
package com.fenrevel.mobileacop;

public class CashoutOption {
    private String cashoutName;
    private String cashoutInfo;
    private String cashoutText;

    /**
     * The order is name, info, text, matching the JSON keys CashOutActivity reads for each entry.
     */
    public CashoutOption(String cashoutName, String cashoutInfo, String cashoutText) {
        this.cashoutName = cashoutName;
        this.cashoutInfo = cashoutInfo;
        this.cashoutText = cashoutText;
    }

    public String getCashoutName() {
        return cashoutName;
    }

    public void setCashoutName(String cashoutName) {
        this.cashoutName = cashoutName;
    }

    public String getCashoutInfo() {
        return cashoutInfo;
    }

    public void setCashoutInfo(String cashoutInfo) {
        this.cashoutInfo = cashoutInfo;
    }

    public String getCashoutText() {
        return cashoutText;
    }

    public void setCashoutText(String cashoutText) {
        this.cashoutText = cashoutText;
    }
}
