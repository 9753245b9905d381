package com.renratec.mobile.jamaattimes.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills both fields from the Masjid_Code and Masjid_Name keys.
 */
public class MasjidSummary {

    @SerializedName("Masjid_Code")
    private String code;

    @SerializedName("Masjid_Name")
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }


}
