/*
 * Holds a masjid code and name, filled by Gson from the Masjid_Code and Masjid_Name keys; no
 * setters.
 */
package com.renratec.mobile.jamaattimes.model;

import com.google.gson.annotations.SerializedName;

public class MasjidSuggestion {

    @SerializedName("Masjid_Code")
    private String code;

    @SerializedName("Masjid_Name")
    private String name;

    public String getMasjidCode() {
        return code;
    }

    public String getMasjidName() {
        return name;
    }


}
