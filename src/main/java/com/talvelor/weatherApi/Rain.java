package com.talvelor.weatherApi;

/**
 * Rain amount nested inside an hourly entry.
 */
public class Rain {


    public float rain;
}
