package com.talvelor.weatherApi;

/**
 * One minute of precipitation, in mm (the service sends fractional amounts).
 */
public class Minutely {

    public int dt;
    public float precipitation;
}
