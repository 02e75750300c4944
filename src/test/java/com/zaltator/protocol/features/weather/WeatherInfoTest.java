/*
 * Checks the bytes WeatherInfo.getDataBytes builds from an OwmWeatherData and a city stored
 * through UserDefaults: a 40-byte header, then 15 forecast items of 4 bytes, 100 bytes in all. The
 * asserts fix the header offsets: year low byte first at 0, month at 2, name length at 5, name
 * from 6, current weather at 24 to 31, and pressure low byte first at 32.
 */
package com.zaltator.protocol.features.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zaltator.protocol.UserDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WeatherInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static OwmWeatherData weather() {
        OwmWeatherData d = new OwmWeatherData();
        d.timestamp = 1700000000L; // 2023-11-14
        d.weather = Collections.singletonList(new OwmWeatherData.OwmWeather());
        d.weather.get(0).id = 803;
        // Main temperatures are in Kelvin; the asserted 26 for 300 shows the fraction is dropped.
        d.main = new OwmWeatherData.Main();
        d.main.temp = 300;     // 26.85 °C
        d.main.temp_max = 340; // 66.85 °C, above range
        d.main.temp_min = 200; // -73.15 °C, below range
        d.main.humidity = 80;
        d.main.pressure = 1013;
        d.wind = new OwmWeatherData.Wind();
        d.wind.deg = 100;
        d.wind.speed = 3.9;
        d.uv = 5;
        d.forecast = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            OwmWeatherData.Forecast f = new OwmWeatherData.Forecast();
            // Forecast temperatures go out unconverted, and item i sits at 40 + 4i. Item 2's 70 at
            // offset 48 tests the clamp to 50, and the others are 10 + i, so item 14 at 96 reads
            // 24.
            f.temp_max = i == 2 ? 70 : 10 + i;
            f.temp_min = i;
            f.humidity = 50;
            f.weatherID = 500;
            d.forecast.add(f);
        }
        return d;
    }

    @Test
    public void nothingStoredGivesHeaderAndEmptyItems() {
        byte[] b = new WeatherInfo(app).getDataBytes();
        // Empty storage still gives the full 100 bytes, with a zero name length and a zero first
        // item.
        assertEquals(100, b.length);
        assertEquals(0, b[5]);
        assertEquals(0, b[40]);
    }

    @Test
    public void storedWeather() {
        UserDefaults.putBean(app, WeatherInfo.SHP_KEY_DEVICE_WEATHER, weather());
        UserDefaults.put(WeatherInfo.SHP_KEY_LOCATION_CITY, "Berlin", app);
        byte[] b = new WeatherInfo(app).getDataBytes();
        assertEquals(100, b.length);
        assertEquals(2023, (b[0] & 0xFF) | (b[1] & 0xFF) << 8);
        assertEquals(11, b[2]);
        assertEquals(6, b[5]);
        assertEquals("Berlin", new String(b, 6, 6));
        // type 803 cloudy, 26 °C, max and min clamped, humidity, 100° east, speed, UV
        assertArrayEquals(new byte[]{1, 26, 50, -50, 80, 4, 3, 5}, Arrays.copyOfRange(b, 24, 32));
        assertEquals(1013, (b[32] & 0xFF) | (b[33] & 0xFF) << 8);
        // third forecast item: max 70 clamped to 50, min 2, rain, humidity 50
        assertArrayEquals(new byte[]{50, 2, 2, 50}, Arrays.copyOfRange(b, 48, 52));
        assertEquals(24, b[96]); // last item: max 10 + 14
    }

    @Test
    public void storedWithoutForecastGivesHeaderOnly() {
        OwmWeatherData d = weather();
        d.forecast = null;
        UserDefaults.putBean(app, WeatherInfo.SHP_KEY_DEVICE_WEATHER, d);
        // A null forecast drops the item block instead of zero-filling it, unlike the empty case
        // above.
        assertEquals(40, new WeatherInfo(app).getDataBytes().length);
    }

    @Test
    public void helperMapping() {
        // The asserts fit 16 sectors of 22.5° centred on north: 11.2 stays in 0, 11.3 is 1, and
        // 348.8 and 360 wrap back to 0; 100° in storedWeather gives 4.
        assertEquals(0, BHWeatherHelper.convertWeatherDeg(11.2));
        assertEquals(1, BHWeatherHelper.convertWeatherDeg(11.3));
        assertEquals(0, BHWeatherHelper.convertWeatherDeg(348.8));
        assertEquals(0, BHWeatherHelper.convertWeatherDeg(360));
        assertEquals(0, BHWeatherHelper.convertWeatherId(800));
        assertEquals(5, BHWeatherHelper.convertWeatherId(741));
    }
}
