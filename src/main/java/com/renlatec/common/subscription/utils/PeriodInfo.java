package com.renlatec.common.subscription.utils;

public class PeriodInfo {
    public QuantifierType quantifierType;
    public int numOfQuantifiers;

    public PeriodInfo() {
    }

    public PeriodInfo(QuantifierType quantifierType, int numOfQuantifiers) {
        this.quantifierType = quantifierType;
        this.numOfQuantifiers = numOfQuantifiers;
    }

    @Override
    public String toString() {
        return "PeriodInfo{" +
                "quantifierType=" + quantifierType +
                ", numOfQuantifiers=" + numOfQuantifiers +
                '}';
    }

    /**
     * Fixed day count per unit times the count, e.g. 3 MONTH gives 90. LIFETIME and
     * CUSTOM_EXPIRY_DATE always give 0, and a null type (default constructor) throws.
     */
    public int daysCount() {
        return quantifierType.getDays() * numOfQuantifiers;
    }

    public int monthsCount() {
        // Integer division by 30 rounds down: 1 YEAR gives 365 / 30 = 12, and 2 WEEK gives 14 / 30
        // = 0.
        return daysCount() / QuantifierType.MONTH.days;
    }

    public enum QuantifierType {
        DAY(1),
        WEEK(7),
        MONTH(30), // Note this won't be accurate, months don't have an equal number of days
        YEAR(365), // Note this won't be accurate, leap years every four years have 366 days
        LIFETIME(0),
        CUSTOM_EXPIRY_DATE(0);

        private int days;

        QuantifierType(int days) {
            this.days = days;
        }

        public int getDays() {
            return days;
        }
    }
}
