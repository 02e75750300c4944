/*
 * Serializable weather snapshot whose nested classes are all Serializable too, so the whole object
 * can be stored, for example as a UserDefaults bean.
 */
package com.zaltator.protocol.features.weather;

import java.io.Serializable;
import java.util.List;

/**
 * Stored weather, named as OpenWeatherMap gives it: times in seconds, main temperatures in Kelvin
 * (temp(), tempMax(), tempMin() give °C); forecast temperatures are already in °C.
 */
public class OwmWeatherData implements Serializable {

    /**
     * Fixed so stored copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Offset between Kelvin and Celsius: 293.15 K gives 20.0 °C.
     */
    private static final double KELVIN = 273.15;

    public long timestamp;
    public long sunrise;
    public long sunset;
    public List<OwmWeather> weather;
    public Main main;
    public Wind wind;
    public double uv;
    public List<Forecast> forecast;

    public double temp() {
        // Needs main to be set; the stored value itself stays in Kelvin.
        return main.temp - KELVIN;
    }

    public double tempMax() {
        return main.temp_max - KELVIN;
    }

    public double tempMin() {
        return main.temp_min - KELVIN;
    }

    public static class OwmWeather implements Serializable {
        private static final long serialVersionUID = 1L;
        /** OpenWeatherMap condition id, e.g. 800 clear sky. */
        public int id;
    }

    public static class Main implements Serializable {
        private static final long serialVersionUID = 1L;
        public double humidity;
        public double pressure;
        public double temp;
        public double temp_max;
        public double temp_min;
    }

    public static class Wind implements Serializable {
        private static final long serialVersionUID = 1L;
        public double deg;
        public double speed;
    }

    public static class Forecast implements Serializable {
        private static final long serialVersionUID = 1L;
        public double temp_max;
        public double temp_min;
        public int humidity;
        public int weatherID;
    }
}
