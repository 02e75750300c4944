/*
 * Maps OpenWeatherMap values to the band's codes using integer arithmetic only.
 */
package com.zaltator.protocol.features.weather;

public class BHWeatherHelper {

    /**
     * OpenWeatherMap condition id to the band's weather type: 0 sunny (800 and unknown ids),
     * 1 cloudy (801-804), 2 rain (3xx drizzle, 5xx rain), 3 thunder (2xx), 4 snow (6xx), 5 fog (7xx).
     */
    public static int convertWeatherId(int owmId) {
        // Groups by hundreds: 501 / 100 = 5 gives rain 2, 804 gives cloudy 1, and ids in other
        // hundreds such as 4xx or 9xx give 0.
        switch (owmId / 100) {
            case 2: return 3;
            case 3:
            case 5: return 2;
            case 6: return 4;
            case 7: return 5;
            case 8: return owmId == 800 ? 0 : 1;
            default: return 0;
        }
    }

    /** Wind degrees to one of 16 directions (N = 0, NNE = 1, ..., NNW = 15), nearest 22.5°. */
    public static int convertWeatherDeg(double deg) {
        // Example: 350° / 22.5 = 15.56 rounds to 16 and wraps to 0 (N); floorMod also maps -22.5°
        // to 15.
        return Math.floorMod((int) Math.round(deg / 22.5), 16);
    }
}
