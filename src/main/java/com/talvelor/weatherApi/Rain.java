package com.talvelor.weatherApi;

import com.google.gson.annotations.SerializedName;

/**
 * Rain amount nested inside an hourly entry.
 */
public class Rain {

    // The service keys the amount of the last hour as "1h".
    @SerializedName("1h")
    public float rain;
}
