package com.talvelor.weatherApi;

/**
 * One minute of precipitation; it is an int, so fractional amounts cannot be stored.
 */
public class Minutely {

    public int dt;
    public int precipitation;
}
