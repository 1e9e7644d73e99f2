/*
 * Holds one past cash out as three strings, type, date and status, which CashoutHistoryAdapter
 * reads to fill one list row.
 */
package com.fenrevel.mobileacop;

public class Cashout {
    private String cashoutType;
    private String cashoutDate;
    private String cashoutStatus;

    /**
     * Takes type, date and status in that order; because all three are strings, a swapped pair
     * compiles and shows in the wrong column.
     */
    public Cashout(String cashoutType, String cashoutDate, String cashoutStatus) {
        this.cashoutType = cashoutType;
        this.cashoutDate = cashoutDate;
        this.cashoutStatus = cashoutStatus;
    }

    public String getCashoutType() {
        return cashoutType;
    }

    public void setCashoutType(String cashoutType) {
        this.cashoutType = cashoutType;
    }

    public String getCashoutDate() { return cashoutDate; }

    public void setCashoutDate(String cashoutDate) {
        this.cashoutDate = cashoutDate;
    }

    public String getCashoutStatus() {
        return cashoutStatus;
    }

    public void setCashoutStatus(String cashoutStatus) {
        this.cashoutStatus = cashoutStatus;
    }
}
