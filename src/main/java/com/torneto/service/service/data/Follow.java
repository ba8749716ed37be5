package com.torneto.service.service.data;

import java.util.List;

/**
 * One stretch of curve readings between start and end.
 */
public class Follow {
    private String start;
    private String end;
    private List<Data> data;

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

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }
}
