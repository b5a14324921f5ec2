/*
 * Holds one hour's forecast. Its rain is a Rain object whose amount is read from the "1h" key,
 * alongside pop and a list of Weather entries.
 */
package com.talvelor.weatherApi;

import java.util.ArrayList;

public class Hourly {
    public int dt;
    public float temp;
    public float feels_like;
    public int pressure;
    public int humidity;
    public float dew_point;
    public float uvi;
    public int clouds;
    public int visibility;
    public float wind_speed;
    public float wind_gust;
    public int wind_deg;
    public ArrayList<Weather> weather;
    public float pop;
    public Rain rain;

}
