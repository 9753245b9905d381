/*
 * Holds one masjid's prayer times as raw strings, plus its code, name and a last-updated value.
 * Setters and getters pair up by prayer name, with jumuah exposed as Jumma. Equality is decided
 * from the times alone, so two objects for different masjids with the same compared times are
 * equal.
 */
package com.renratec.mobile.jamaattimes.model;

public class MasjidTimes {

    /**
     * Each time keeps exactly the string given to its setter; no format is checked or parsed, so
     * "5:30 PM" and "17:30" are simply different values.
     */
    private String fajr;
    private String zuhr;
    private String asr;
    private String maghrib;
    private String isha;
    private String jumuah;
    private String eid;
    private String taraweeh;
    private String masjidCode;
    private String masjidName;
    private String lastUpdated;

    public String getMasjidCode() {
        return masjidCode;
    }

    public void setMasjidCode(String masjidCode) {
        this.masjidCode = masjidCode;
    }

    public String getMasjidName() {
        return masjidName;
    }

    public void setMasjidName(String masjidName) {
        this.masjidName = masjidName;
    }

    /**
     * lastUpdated can be written but has no getter here and takes no part in equality.
     */
    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getIshaTime() {
        return isha;
    }

    public void setIshaTime(String isha) {
        this.isha = isha;
    }

    public String getAsrTime() {
        return asr;
    }

    public void setAsrTime(String asr) {
        this.asr = asr;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getTaraweeh() {
        return taraweeh;
    }

    public void setTaraweeh(String taraweeh) {
        this.taraweeh = taraweeh;
    }

    /**
     * Returns the jumuah field; its setter is setJummaTime.
     */
    public String getJummaTime() {
        return jumuah;
    }

    // Intentionally does nothing; the value is not stored.
    public void setPlaceholder(String placeholder) {
    }

    @Override
    public boolean equals(Object object) {
        // Stays false for null or any non-MasjidTimes argument, since instanceof is false for
        // null.
        boolean result = false;
        if (object instanceof MasjidTimes) {
            MasjidTimes masjidTimes = (MasjidTimes) object;
            // Only zuhr, fajr, asr, isha and eid are compared, ignoring case; maghrib, jumuah and
            // taraweeh never affect equality. A time missing on both sides compares equal, on one
            // side unequal.
            if (sameTime(this.zuhr, masjidTimes.getZuhrTime()) &&
                    sameTime(this.fajr, masjidTimes.getFajrTime()) &&
                    sameTime(this.asr, masjidTimes.getAsrTime()) &&
                    sameTime(this.isha, masjidTimes.getIshaTime()) &&
                    sameTime(this.eid, masjidTimes.getEid())) {

                result = true;

            }
        }

        return result;
    }

    /**
     * Two nulls match; "5:30 PM" and "5:30 pm" match because case is ignored; a null against
     * "5:30" does not match, because equalsIgnoreCase(null) returns false and the null branch
     * requires both to be null.
     */
    private static boolean sameTime(String time, String other) {
        return time == null ? other == null : time.equalsIgnoreCase(other);
    }

    public String getZuhrTime() {
        return zuhr;

    }

    public void setJummaTime(String jumuah) {
        this.jumuah = jumuah;
    }

    public String getFajrTime() {
        return fajr;
    }

    public void setZuhrTime(String zuhr) {
        this.zuhr = zuhr;
    }

    public String getMaghribTime() {
        return maghrib;
    }

    public void setFajrTime(String fajr) {
        this.fajr = fajr;
    }

    public void setMaghribTime(String maghrib) {
        this.maghrib = maghrib;
    }
}
