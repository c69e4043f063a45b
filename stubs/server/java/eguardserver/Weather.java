/*
 * Stand-in for the app's account/weather server, for this project only: the weather forecast of
 * /weather/query. Each day is computed from the coordinates and the date (no weather service behind
 * it): temperatures from the latitude and the season, a day's spread and wetness from a generator
 * seeded by the rounded coordinates and the date, and a weather code of those the app draws
 * (WeatherVPAdapter). The answer has the shape the app's bean DailyForcase reads.
 */
package eguardserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

final class Weather {

    /** Days answered, from today; one more than the app's seven pages, so a day's clock skew still fills them. */
    static final int DAYS = 8;

    private Weather() {
    }

    /** The "result" object: cityName {zh, en}, updateUtc, dailyForecastList [{time, code, txt {zh, en}, tmpMax, tmpMin, hum}]. */
    static JSONObject forecast(double latitude, double longitude, LocalDate firstDay, int days) {
        JSONObject result = new JSONObject(true);
        JSONObject city = new JSONObject(true);
        String lat = String.format(Locale.US, "%.2f", Math.abs(latitude));
        String lon = String.format(Locale.US, "%.2f", Math.abs(longitude));
        city.put("zh", (latitude < 0 ? "南纬" : "北纬") + lat + "°, " + (longitude < 0 ? "西经" : "东经") + lon + "°");
        city.put("en", lat + "°" + (latitude < 0 ? "S" : "N") + ", " + lon + "°" + (longitude < 0 ? "W" : "E"));
        result.put("cityName", city);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        result.put("updateUtc", utc.format(new Date()));
        JSONArray list = new JSONArray();
        for (int i = 0; i < days; i++) {
            list.add(day(latitude, longitude, firstDay.plusDays(i)));
        }
        result.put("dailyForecastList", list);
        return result;
    }

    static JSONObject day(double latitude, double longitude, LocalDate date) {
        long seed = Math.round(latitude * 100) * 1000003L
                ^ Math.round(longitude * 100) * 998244353L
                ^ date.toEpochDay() * 0x9E3779B97F4A7C15L;
        Random random = new Random(seed);
        double noise = Math.max(-6, Math.min(6, random.nextGaussian() * 2.5));
        double spread = 5 + random.nextDouble() * 7;
        double wetness = random.nextDouble();
        double pick = random.nextDouble();

        // yearly mean falls with the latitude; the season swings more the farther from the equator,
        // warmest about day 200 in the north and half a year later in the south
        double absLat = Math.min(Math.abs(latitude), 90);
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.25);
        if (latitude < 0) {
            season = -season;
        }
        double mean = 27 - 0.42 * absLat + 0.33 * absLat * season + noise;
        boolean precipitation = wetness > 0.72;
        if (precipitation) {
            mean -= 1.5;
        }
        int tmpMax = (int) Math.round(mean + spread / 2);
        int tmpMin = (int) Math.round(mean - spread / 2);
        int hum = (int) Math.round(25 + wetness * 70);

        String code;
        if (precipitation) {
            double intensity = (wetness - 0.72) / 0.28;
            if (tmpMax <= 0) {
                code = pick < 0.15 ? "406" : intensity < 0.35 ? "400" : intensity < 0.65 ? "401"
                        : intensity < 0.88 ? "402" : "403";
            } else if (tmpMin <= 0) {
                code = tmpMax <= 3 && pick < 0.2 ? "313" : intensity < 0.5 ? "404" : "405";
            } else if (tmpMax >= 24 && pick < 0.35) {
                code = "302";
            } else if (pick > 0.9) {
                code = "301";
            } else {
                code = intensity < 0.4 ? "305" : intensity < 0.65 ? "306" : intensity < 0.82 ? "307"
                        : intensity < 0.92 ? "310" : intensity < 0.97 ? "311" : "312";
            }
        } else if (wetness > 0.45) {
            code = "101";
        } else if (wetness < 0.1 && pick < 0.4) {
            code = pick < 0.2 ? "503" : "504";
        } else {
            code = "100";
        }

        JSONObject day = new JSONObject(true);
        day.put("time", date.format(DateTimeFormatter.ISO_LOCAL_DATE));
        day.put("code", code);
        JSONObject txt = new JSONObject(true);
        txt.put("zh", text(code, true));
        txt.put("en", text(code, false));
        day.put("txt", txt);
        day.put("tmpMax", String.valueOf(tmpMax));
        day.put("tmpMin", String.valueOf(tmpMin));
        day.put("hum", String.valueOf(hum));
        return day;
    }

    private static String text(String code, boolean zh) {
        switch (code) {
            case "100":
                return zh ? "晴" : "Sunny";
            case "101":
                return zh ? "多云" : "Cloudy";
            case "301":
                return zh ? "强阵雨" : "Heavy Shower";
            case "302":
                return zh ? "雷阵雨" : "Thundershower";
            case "305":
                return zh ? "小雨" : "Light Rain";
            case "306":
                return zh ? "中雨" : "Moderate Rain";
            case "307":
                return zh ? "大雨" : "Heavy Rain";
            case "310":
                return zh ? "暴雨" : "Storm";
            case "311":
                return zh ? "大暴雨" : "Heavy Storm";
            case "312":
                return zh ? "特大暴雨" : "Severe Storm";
            case "313":
                return zh ? "冻雨" : "Freezing Rain";
            case "400":
                return zh ? "小雪" : "Light Snow";
            case "401":
                return zh ? "中雪" : "Moderate Snow";
            case "402":
                return zh ? "大雪" : "Heavy Snow";
            case "403":
                return zh ? "暴雪" : "Snowstorm";
            case "404":
                return zh ? "雨夹雪" : "Sleet";
            case "405":
                return zh ? "雨雪天气" : "Rain and Snow";
            case "406":
                return zh ? "阵雪" : "Snow Shower";
            case "503":
                return zh ? "扬沙" : "Sand";
            default:
                return zh ? "浮尘" : "Dust";
        }
    }
}
