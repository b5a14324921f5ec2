/*
 * Holds one current-conditions record as plain public fields. Names such as feels_like keep the
 * service's snake_case keys, and weather is a list of Weather entries.
 */
package com.talvelor.weatherApi;

import java.util.ArrayList;

public class Current {

    public int dt;
    public int sunrise;
    public int sunset;
    public float temp;
    public float feels_like;
    public int pressure;
    public int humidity;
    public float dew_point;
    public float uvi;
    public int clouds;
    public int visibility;
    public float wind_speed;
    public int wind_deg;
    public float wind_gust;
    public ArrayList<Weather> weather;


}
