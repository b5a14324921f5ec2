/*
 * Feels-like values for one day by part of day, as held in Daily.feels_like.
 */
package com.talvelor.weatherApi;

public class FeelsLike {

    public float day;
    public float night;
    public float eve;
    public float morn;
}
