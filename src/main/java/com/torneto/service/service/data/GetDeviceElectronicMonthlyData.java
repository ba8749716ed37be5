package com.torneto.service.service.data;

import java.util.List;

/**
 * Monthly statistics of a device ("getMonthly"): month totals, work time and fuel consumption per
 * day, and the average consumption per day.
 */
public class GetDeviceElectronicMonthlyData extends GeneralRailHttpData {
    private String time;
    private String consume;
    private WorkTime workTime;
    private FuelConsume fuelConsume;
    private List<AverageData> averageData;

    public String getTime() {
        return time;
    }

    public String getConsume() {
        return consume;
    }

    public WorkTime getWorkTime() {
        return workTime;
    }

    public FuelConsume getFuelConsume() {
        return fuelConsume;
    }

    public List<AverageData> getAverageData() {
        return averageData;
    }

    /**
     * Total, effective and lazy work time of the month, per day in detail.
     */
    public static class WorkTime {
        private String time;
        private String effectTime;
        private String lazyTime;
        private List<Detail> detail;

        public String getTime() {
            return time;
        }

        public String getEffectTime() {
            return effectTime;
        }

        public String getLazyTime() {
            return lazyTime;
        }

        public List<Detail> getDetail() {
            return detail;
        }
    }

    /**
     * Total, working, lazy and average fuel consumption of the month, per day in detail.
     */
    public static class FuelConsume {
        private String total;
        private String work;
        private String lazy;
        private String average;
        private List<Detail> detail;

        public String getTotal() {
            return total;
        }

        public String getWork() {
            return work;
        }

        public String getLazy() {
            return lazy;
        }

        public String getAverage() {
            return average;
        }

        public List<Detail> getDetail() {
            return detail;
        }
    }

    /**
     * One day ("yyyy-MM-dd"): working and lazy amount, and the day's work stretches.
     */
    public static class Detail {
        private String day;
        private String work;
        private String lazy;
        private List<DetailDetail> detail;

        public String getDay() {
            return day;
        }

        public String getWork() {
            return work;
        }

        public String getLazy() {
            return lazy;
        }

        public List<DetailDetail> getDetail() {
            return detail;
        }
    }

    /**
     * A work stretch of one day, the same as a stretch of the working condition.
     */
    public static class DetailDetail extends GetDeviceWorkingConditionData.Detail {
    }

    /**
     * Average fuel consumption of one day.
     */
    public static class AverageData {
        private String day;
        private String average;

        public String getDay() {
            return day;
        }

        public String getAverage() {
            return average;
        }
    }
}
