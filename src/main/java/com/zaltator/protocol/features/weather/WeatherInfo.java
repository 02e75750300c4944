/*
 * Builds the weather payload sent to a device from a saved weather bean and city name. The
 * constructor loads both from UserDefaults and calls initDate, which converts readings into bytes
 * and clamps temperatures. getDataBytes then serializes the public fields little-endian, as a
 * 40-byte header followed by 4 bytes per forecast item. initDate must run before getDataBytes for
 * the bytes to carry real values, and equals compares those serialized bytes.
 */
package com.zaltator.protocol.features.weather;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.data.BaseSportInfo;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeatherInfo extends BaseSportInfo {

    private Context mContext;

    /**
     * Count of forecast days. The constructor pre-fills this many empty items, and initDate reads
     * forecast entries 0 to 14, so a forecast list needs at least 15 entries.
     */
    private static final int FUTURE_WEATHER_NUM = 15;

    /**
     * Keys into UserDefaults. The constructor reads the city name under the first key and the
     * weather bean under the last.
     */
    public static final String SHP_KEY_LOCATION_CITY          = "SHP_KEY_LOCATION_CITY";
    public static final String SHP_KEY_LOCATION_LATITUDE      = "SHP_KEY_LOCATION_LATITUDE";
    public static final String SHP_KEY_LOCATION_LONGITUDE     = "SHP_KEY_LOCATION_LONGITUDE";
    public static final String SHP_KEY_DEVICE_WEATHER         = "SHP_KEY_DEVICE_WEATHER";

    public WeatherInfo(Context context) {
        this.mContext = context;

        OwmWeatherData weatherData = (OwmWeatherData) UserDefaults.getBean(mContext, SHP_KEY_DEVICE_WEATHER);
        // When weather is saved but has no forecast, nothing is filled in: the fields stay zero
        // and weatherItems stays empty, so the payload is only the 40-byte header.
        if (weatherData != null) {
            if (weatherData.forecast != null) {
                initDate(weatherData, UserDefaults.get(SHP_KEY_LOCATION_CITY, "", mContext));
            }

        } else {
            // With no saved weather, 15 zero items are added, so the payload still carries a full
            // 60-byte forecast block.
            for (int i = 0; i < FUTURE_WEATHER_NUM; i++) {
                WeatherItem item = new WeatherItem();
                weatherItems.add(item);
            }
        }
    }

    public short year; // year 2bytes(little) , eg 2018
    public byte month; // month = month + 1
    public byte day;   // day
    public byte week;  // week
    /**
     * Uses the device's default time zone. Calendar months start at 0 and days of the week at 1
     * for Sunday. So a Friday in March gives month 3 and week 5, Sunday gives 0 and Saturday gives
     * 6.
     */
    public void reset(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        year = (short) calendar.get(Calendar.YEAR);
        month = (byte) (calendar.get(Calendar.MONTH) + 1);
        day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        week = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);
    }

    public byte city_name_len;
    /**
     * Fixed 18-byte slot in the payload. city_name_len says how many leading bytes are used, and
     * the rest are zero.
     */
    public byte[] city_name = new byte[18];

    public byte weathertype; // 天气类型
    public byte currtemp;
    public byte maxtemp;
    public byte mintemp;
    public byte humidity; // 湿度
    public byte wind_direction;  // 风向 16 方位
    public byte wind_speed ;    // 风速
    public byte sunuv;          // 紫外线
    public short air_pressure;  // 气压

    public byte sunrisehour;   // 日出时间-hour
    public byte sunriseminute; // 日出时间-minute
    /**
     * Stores the local hour (0 to 23) and minute of the given epoch milliseconds.
     */
    public void sunrise(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        sunrisehour = (byte) (calendar.get(Calendar.HOUR_OF_DAY));
        sunriseminute = (byte) calendar.get(Calendar.MINUTE);
    }

    /**
     * Filled by sunset() with the local hour and minute of the sunset time.
     */
    public byte moonhour;      // 日落时间-hour
    public byte moonminute;    // 日落时间-minute
    public void sunset(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        moonhour = (byte) (calendar.get(Calendar.HOUR_OF_DAY));
        moonminute = (byte) calendar.get(Calendar.MINUTE);
    }

    // write two bytes to keep the struct 4bytes alignment.
    public byte[] tbd = new byte[2];

    /**
     * One 4-byte entry per forecast day, written after the header in list order.
     */
    public ArrayList<WeatherItem> weatherItems = new ArrayList<>();

    public void initDate(OwmWeatherData weatherData, String cityName) {
        // The list is replaced rather than appended to, so items from an earlier call never pile
        // up.
        weatherItems = new ArrayList<>();

        // The bean's times are in seconds. Multiplying by 1000L in long arithmetic gives the
        // milliseconds Calendar expects.
        long timeStamp = weatherData.timestamp * 1000L;
        reset(timeStamp);

        setWeatherCityString(cityName);

        List<OwmWeatherData.OwmWeather> weather = weatherData.weather;
        // Only the first entry of the weather list is used, so that list must not be empty.
        weathertype = (byte) BHWeatherHelper.convertWeatherId(weather.get(0).id);
        int temp = (int) weatherData.temp();
        // The int cast truncates toward zero, so -12.7 becomes -12. Readings outside -50..50 are
        // replaced: the current temperature by 100, the maximum by 50 and the minimum by -50, so a
        // maximum of 63 is sent as 50.
        currtemp = (byte) ((temp < -50 || temp > 50) ? 100 : temp);
        temp = (int) weatherData.tempMax();
        maxtemp = (byte) ((temp < -50 || temp > 50) ? 50 : temp);
        temp = (int) weatherData.tempMin();
        mintemp = (byte) ((temp < -50 || temp > 50) ? -50 : temp);

        humidity = (byte) weatherData.main.humidity;

        wind_direction = (byte) BHWeatherHelper.convertWeatherDeg(weatherData.wind.deg);

        wind_speed = (byte) weatherData.wind.speed;
        sunuv = (byte) weatherData.uv;
        air_pressure = (short) weatherData.main.pressure;
        sunrise(weatherData.sunrise * 1000L);
        sunset(weatherData.sunset * 1000L);

        if (weatherData.forecast != null) {
            for (int i = 0; i < FUTURE_WEATHER_NUM; i++) {
                WeatherItem item = new WeatherItem();
                // Forecast values get the same -50..50 limits and replacements as today's maximum
                // and minimum.
                temp = (int) weatherData.forecast.get(i).temp_max;
                item.max15temp = (byte) ((temp < -50 || temp > 50) ? 50 : temp);
                temp = (int) weatherData.forecast.get(i).temp_min;
                item.min15temp = (byte) ((temp < -50 || temp > 50) ? -50 : temp);
                item.humidity15 = (byte) weatherData.forecast.get(i).humidity;
                item.weather15type = (byte) BHWeatherHelper.convertWeatherId(weatherData.forecast.get(i).weatherID);

                weatherItems.add(item);
            }
        }
    }

    /**
     * Reverse-geocodes to the locality of the first match. It returns "" when the lookup throws or
     * finds nothing, and null when the match has no locality.
     */
    private String getAddress(double latitude, double longitude) {
        String city = "";
        List<Address> addList = null;
        try {
            Geocoder ge = new Geocoder(mContext, Locale.getDefault());
            addList = ge.getFromLocation(latitude, longitude, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (addList != null && addList.size() > 0) {
            // 城市
            city = addList.get(0).getLocality();
        }
        return city;
    }

    public void setWeatherCityString(String cityName) {
        // Zeroing first stops a shorter name from leaving behind bytes of an earlier, longer one.
        // A null or empty name leaves the whole slot zero.
        clearContents();
        if (TextUtils.isEmpty(cityName)) {
            city_name_len = 0;
        } else {
            // getBytes uses the platform default charset, and the cut is made at 18 bytes, not 18
            // characters, so a 20-byte name keeps only its first 18 bytes.
            byte[] cityNames = cityName.getBytes();
            city_name_len = (byte) (Math.min(cityNames.length, city_name.length) & 0xFF);
            System.arraycopy(cityNames, 0, city_name, 0, city_name_len);
        }
    }

    private void clearContents() {
        for (int i = 0; i < city_name.length; i++) {
            city_name[i] = 0;
        }
    }

    @Override
    public byte[] getDataBytes() {
        // The header is 40 bytes: a 2-byte year, month, day, week, length, 18 name bytes, 8
        // weather bytes, a 2-byte pressure, 4 sun-time bytes and 2 padding bytes. Fifteen items
        // add 60, so 100 of the 128 bytes are used.
        ByteBuffer buffer = ByteBuffer.allocate(128);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort(year);
        buffer.put(month);
        buffer.put(day);
        buffer.put(week);
        buffer.put(city_name_len);
        buffer.put(city_name);

        buffer.put(weathertype);
        buffer.put(currtemp);
        buffer.put(maxtemp);
        buffer.put(mintemp);
        buffer.put(humidity);
        buffer.put(wind_direction);
        buffer.put(wind_speed);
        buffer.put(sunuv);
        buffer.putShort(air_pressure);

        buffer.put(sunrisehour);
        buffer.put(sunriseminute);
        buffer.put(moonhour);
        buffer.put(moonminute);
        buffer.put(tbd);

        // After 22 items the buffer is full (40 + 88 = 128). The overflow on the 23rd item is
        // caught, and only the items that fit are sent.
        try {
            for (int i = 0, size = weatherItems.size(); i < size; i++) {
                weatherItems.get(i).getBytes(buffer);
            }
        } catch (BufferOverflowException e) {
            e.printStackTrace();
        }

        ((Buffer) buffer).flip();

        // The flip set the limit to the number of bytes written, so the result is exactly that
        // long rather than 128.
        byte[] result = new byte[buffer.limit()];
        buffer.get(result);
        ((Buffer) buffer).clear();

        return result;
    }

    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (!(anObject instanceof WeatherInfo)) {
            return false;
        }

        // Equality is decided by the serialized payload, so mContext and anything not written are
        // ignored. Each call builds both arrays afresh.
        return ProtocolUtils.equals(this.getDataBytes(), ((WeatherInfo) anObject).getDataBytes());
    }

    /**
     * Each forecast day is four bytes. parseWithBuffer reads them in the same order that getBytes
     * writes them.
     */
    public class WeatherItem {
        public byte max15temp;
        public byte min15temp;
        public byte weather15type; // 天气类型
        public byte humidity15; // 湿度

        public void parseWithBuffer(ByteBuffer buffer) {
            max15temp = buffer.get();
            min15temp = buffer.get();
            weather15type = buffer.get();
            humidity15 = buffer.get();
        }

        public void getBytes(@NonNull ByteBuffer buffer) {
            buffer.put(max15temp);
            buffer.put(min15temp);
            buffer.put(weather15type);
            buffer.put(humidity15);
        }
    }
}
