package com.torneto.service.service.data;

import java.util.List;

/**
 * Today's working condition of a device ("getCondition"): latest readings, work time and fuel
 * consumption. Times inside a day are seconds since midnight.
 */
public class GetDeviceWorkingConditionData {
    private String fuelLevel;
    private String engineSpeed;
    private String fuelTemperature;
    private String waterTemperature;
    private String voltage;
    private String signal;
    private WorkTime workTime;
    private FuelConsume fuelConsume;

    public String getFuelLevel() {
        return fuelLevel;
    }

    public String getEngineSpeed() {
        return engineSpeed;
    }

    public String getFuelTemperature() {
        return fuelTemperature;
    }

    public String getWaterTemperature() {
        return waterTemperature;
    }

    public String getVoltage() {
        return voltage;
    }

    public String getSignal() {
        return signal;
    }

    public WorkTime getWorkTime() {
        return workTime;
    }

    public FuelConsume getFuelConsume() {
        return fuelConsume;
    }

    /**
     * Total, effective and lazy work time, and the stretches that make them up.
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
     * Total, working, lazy and average fuel consumption, and the readings that make them up.
     */
    public static class FuelConsume {
        private String total;
        private String work;
        private String lazy;
        private String average;
        private List<FuelConsumeDetail> detail;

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

        public List<FuelConsumeDetail> getDetail() {
            return detail;
        }
    }

    /**
     * One stretch of work; isEffective "0" marks it as lazy.
     */
    public static class Detail {
        private String start;
        private String end;
        private String isEffective;

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }

        public String getIsEffective() {
            return isEffective;
        }
    }

    /**
     * One stretch of fuel consumption with the fuel level read at upload_time. time is not sent:
     * the screens set it to the seconds of day of upload_time to sort by.
     */
    public static class FuelConsumeDetail extends Detail {
        private String consume;
        private String upload_time;
        private String fuel_position;
        private long time;

        public String getConsume() {
            return consume;
        }

        public String getUpload_time() {
            return upload_time;
        }

        public String getFuel_position() {
            return fuel_position;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
