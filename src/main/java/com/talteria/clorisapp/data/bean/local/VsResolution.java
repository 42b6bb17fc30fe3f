/*
 * Describes a camera video quality setting as a display name paired with a mode number. Instances
 * are created only through the three factory methods, each pairing one preset name with mode 5, 3
 * or 1, and equality depends on both fields so presets can be compared or kept in hashed
 * collections.
 */
package com.talteria.clorisapp.data.bean.local;

/**
 * 摄像头清晰度
 */
public class VsResolution {

    private static final String MODE_HIGH = "高清";
    private static final String MODE_FAST = "极速";
    private static final String MODE_NORMAL = "普清";

    private String name;

    private int mode;

    /**
     * Private so instances come only from the factories; the public setters can still change them
     * afterwards.
     */
    private VsResolution() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public static VsResolution createLowDefinition() {
        VsResolution resolution = new VsResolution();
        resolution.setName(MODE_FAST);
        resolution.setMode(5);
        return resolution;
    }

    public static VsResolution createSimpleDefinition() {
        VsResolution resolution = new VsResolution();
        resolution.setName(MODE_NORMAL);
        resolution.setMode(3);
        return resolution;
    }

    public static VsResolution createHighDefinition() {
        VsResolution resolution = new VsResolution();
        resolution.setName(MODE_HIGH);
        resolution.setMode(1);
        return resolution;
    }

    /**
     * Equal when mode and name both match, with two null names counted as equal; for example two
     * createHighDefinition results are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VsResolution that = (VsResolution) o;

        if (mode != that.mode) return false;
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        // A null name hashes as 0, keeping hashCode consistent with equals.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + mode;
        return result;
    }

}
