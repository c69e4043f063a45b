/*
 * Serializable model of a daily weather forecast result: a return code plus a result. The result
 * nests the city name in Chinese and English, an update time and a list of per-day entries. Each
 * day carries a time, a code, bilingual weather text, maximum and minimum temperatures and
 * humidity, all held as strings. Every type only stores and returns values through plain setters
 * and getters, with no parsing or checking.
 */
package com.pritarel.eguard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Every nested class also implements Serializable so the whole forecast tree can go through Java
 * serialization. A non-serializable object in any field would make writing fail with
 * NotSerializableException.
 */
public class DailyForcase implements Serializable {

    /**
     * Kept as a String, so any numeric check of the code is left to callers; null until set.
     */
    private String retCode;
    private ResultEntity result;

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public String getRetCode() {
        return retCode;
    }

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity implements Serializable {

        private CityNameEntity cityName;
        private String updateUtc;
        /**
         * Serializing this field also needs the List implementation passed to the setter to be
         * serializable, such as ArrayList.
         */
        private List<DailyForecastListEntity> dailyForecastList;

        public void setCityName(CityNameEntity cityName) {
            this.cityName = cityName;
        }

        public void setUpdateUtc(String updateUtc) {
            this.updateUtc = updateUtc;
        }

        public void setDailyForecastList(List<DailyForecastListEntity> dailyForecastList) {
            this.dailyForecastList = dailyForecastList;
        }

        public CityNameEntity getCityName() {
            return cityName;
        }

        public String getUpdateUtc() {
            return updateUtc;
        }

        public List<DailyForecastListEntity> getDailyForecastList() {
            // Returns the stored list itself, so changes made by the caller show up in this
            // object.
            return dailyForecastList;
        }

        public static class CityNameEntity implements Serializable {
            /**
             * zh : 上海
             * en : shanghai
             */

            private String zh;
            private String en;

            public void setZh(String zh) {
                this.zh = zh;
            }

            public void setEn(String en) {
                this.en = en;
            }

            public String getZh() {
                return zh;
            }

            public String getEn() {
                return en;
            }
        }

        public static class DailyForecastListEntity implements Serializable {

            private String time;
            private String code;
            private TxtEntity txt;
            /**
             * Temperatures and humidity stay as text, so callers must parse them before doing any
             * arithmetic.
             */
            private String tmpMax;
            private String tmpMin;
            private String hum;

            public void setTime(String time) {
                this.time = time;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setTxt(TxtEntity txt) {
                this.txt = txt;
            }

            public void setTmpMax(String tmpMax) {
                this.tmpMax = tmpMax;
            }

            public void setTmpMin(String tmpMin) {
                this.tmpMin = tmpMin;
            }

            public void setHum(String hum) {
                this.hum = hum;
            }

            public String getTime() {
                return time;
            }

            public String getCode() {
                return code;
            }

            public TxtEntity getTxt() {
                return txt;
            }

            public String getTmpMax() {
                return tmpMax;
            }

            public String getTmpMin() {
                return tmpMin;
            }

            public String getHum() {
                return hum;
            }

            /**
             * Same zh/en pair shape as CityNameEntity, here holding the weather description.
             */
            public static class TxtEntity implements Serializable {
                /**
                 * zh : 多云
                 * en : Partly Cloudy
                 */

                private String zh;
                private String en;

                public void setZh(String zh) {
                    this.zh = zh;
                }

                public void setEn(String en) {
                    this.en = en;
                }

                public String getZh() {
                    return zh;
                }

                public String getEn() {
                    return en;
                }
            }
        }
    }
}
