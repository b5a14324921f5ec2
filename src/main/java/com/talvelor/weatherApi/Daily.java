/*
 * Holds one day's forecast. Unlike in Current and Hourly, temp and feels_like are nested Temp and
 * FeelsLike objects split by part of day.
 */
package com.talvelor.weatherApi;

import java.util.ArrayList;

public class Daily {

    public int dt;
    public int sunrise;
    public int sunset;
    public int moonrise;
    public int moonset;
    public float moon_phase;
    public Temp temp;
    public FeelsLike feels_like;
    public int pressure;
    public int humidity;
    public float dew_point;
    public float wind_speed;
    public int wind_deg;
    public float wind_gust;
    public ArrayList<Weather> weather;
    public int clouds;
    public float pop;
    public float rain;
    public float uvi;

}
