package com.talvelor.weatherApi;

import java.util.ArrayList;

/**
 * The One Call response; field names match the JSON keys.
 */
public class WeatherData {

    /**
     * Renaming any field breaks the mapping, because each name must equal its JSON key.
     */
    public double lat;
    public double lon;
    public String timezone;
    public Current current;
    public ArrayList<Minutely> minutely;
    public ArrayList<Hourly> hourly;
    public ArrayList<Daily> daily;
}
