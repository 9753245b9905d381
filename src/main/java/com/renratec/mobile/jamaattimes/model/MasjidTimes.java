package com.renratec.mobile.jamaattimes.model;

/**
 * Holds each prayer time as a plain string, unparsed and unvalidated; setPlaceholder stores
 * nothing.
 */
public class MasjidTimes {

    private String fajr;
    private String zuhr;
    private String asr;
    private String maghrib;
    private String isha;
    private String jumuah;
    private String eid;
    private String taraweeh;

    public String getIsha() {
        return isha;
    }

    public void setIsha(String isha) {
        this.isha = isha;
    }

    public String getAsr() {
        return asr;
    }

    public void setAsr(String asr) {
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

    public String getJumuah() {
        return jumuah;
    }

    // Intentionally does nothing; the value is not stored.
    public void setPlaceholder(String placeholder) {
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        // Any non-MasjidTimes object, including null, compares unequal.
        if (object instanceof MasjidTimes) {
            MasjidTimes masjidTimes = (MasjidTimes) object;
            // Only zuhr, fajr, asr, isha and eid are compared, ignoring case; maghrib, jumuah and
            // taraweeh never affect equality. A null field here throws NullPointerException, while
            // a null on the other side just gives false.
            if (this.zuhr.equalsIgnoreCase(masjidTimes.getZuhr()) &&
                    this.fajr.equalsIgnoreCase(masjidTimes.getFajr()) &&
                    this.asr.equalsIgnoreCase(masjidTimes.getAsr()) &&
                    this.isha.equalsIgnoreCase(masjidTimes.getIsha()) &&
                    this.eid.equalsIgnoreCase(masjidTimes.getEid())) {

                result = true;

            }
        }

        return result;
    }

    public String getZuhr() {
        return zuhr;

    }

    public void setJumuah(String jumuah) {
        this.jumuah = jumuah;
    }

    public String getFajr() {
        return fajr;
    }

    public void setZuhr(String zuhr) {
        this.zuhr = zuhr;
    }

    public String getMaghrib() {
        return maghrib;
    }

    public void setFajr(String fajr) {
        this.fajr = fajr;
    }

    public void setMaghrib(String maghrib) {
        this.maghrib = maghrib;
    }
}
