/*
 * Temperatures for one day by part of day, plus that day's min and max.
 */
package com.talvelor.weatherApi;

public class Temp {

    public float day;
    public float min;
    public float max;
    public float night;
    public float eve;
    public float morn;
}
