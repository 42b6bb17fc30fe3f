/*
 * The deserialized set of allowed intervals for a property, plus a default interval.
 * Property.Value reuses Range for its full and current intervals.
 */
package com.talteria.clorisapp.data.bean.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 属性的取值区间。JSON: {"ranges":[{"from","to"}],"default":{"from","to"}}。
 */
public class PropertyValueRange implements Serializable {

    private List<Range> ranges;
    /**
     * The JSON key is a Java keyword, so Gson maps it onto a field with a different name.
     */
    @SerializedName("default")
    private Range defaultX;

    public List<Range> getRanges() {
        // Missing ranges become an empty list on first access; defaultX stays null when the key is
        // absent.
        if (ranges == null) {
            ranges = new ArrayList<>();
        }
        return ranges;
    }

    public Range getDefaultX() {
        return defaultX;
    }

    public static class Range implements Serializable {
        private int from;
        private int to;

        public Range() {
        }

        public int getFrom() {
            return from;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public int getTo() {
            return to;
        }

        public void setTo(int to) {
            this.to = to;
        }
    }
}
