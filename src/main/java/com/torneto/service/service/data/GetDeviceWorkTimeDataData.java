package com.torneto.service.service.data;

import java.util.List;

/**
 * Work stretches of two days ("getWorkTimeData"). Start and end come as seconds since the day's
 * midnight; the detail screen rewrites them to epoch milliseconds.
 */
public class GetDeviceWorkTimeDataData extends GeneralRailHttpData {
    private Day day1;
    private Day day2;

    public Day getDay1() {
        return day1;
    }

    public Day getDay2() {
        return day2;
    }

    /**
     * One day ("yyyy-MM-dd") and its stretches.
     */
    public static class Day {
        private String date;
        private List<Detail> detail;

        public String getDate() {
            return date;
        }

        public List<Detail> getDetail() {
            return detail;
        }
    }

    public static class Detail {
        private String start;
        private String end;
        private boolean isEffective;

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public boolean isEffective() {
            return isEffective;
        }
    }
}
