/*
 * One weather condition entry, and Current, Hourly and Daily each hold a list of them.
 */
package com.talvelor.weatherApi;

public class Weather {
    public int id;
    public String main;
    public String description;
    public String icon;
}
