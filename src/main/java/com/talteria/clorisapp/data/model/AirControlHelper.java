/*
 * Holds one air conditioner setting as four numeric code strings (mode, fan speed, swing
 * direction, temperature step) and turns them into a three-digit infrared code. The setters and
 * preset methods store enum codes as decimal strings. The get* lookups parse those strings back
 * into constants, and getIRCode() feeds all four lookups into the private formula. A new instance
 * starts at cold, automatic fan, automatic direction and 16 degrees, which gives "003".
 */
package com.talteria.clorisapp.data.model;

import com.talteria.clorisapp.util.common.Logger;

public class AirControlHelper {

    private static final String TAG = "AirConditionerDevice";

    /**
     * Codes 0 to 4 are the highest group of the IR formula, and each mode owns a block of 120
     * codes.
     */
    public enum Mode {
        MODE_COLD(0),
        MODE_AUTO(1),
        MODE_HOT(2),
        MODE_DRY(3),
        MODE_WIND(4),
        ;

        private int code;

        Mode(int code) {
            this.code = code;
        }

        /**
         * Returns the numeric code rather than the constant name, so concatenating MODE_HOT gives
         * "2".
         */
        @Override
        public String toString() {
            return String.valueOf(this.code);
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }

    /**
     * Each direction step adds 60 to the IR code: four fan speeds times fifteen temperatures.
     */
    public enum Direction {
        DIRECTION_AUTO(0),
        DIRECTION_MANUAL(1),
        ;

        private int code;

        Direction(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }

    /**
     * setWindSpeed steps through values() by ordinal, so the declaration order AUTO, HIGH, MID,
     * LOW is also the cycling order; each code step adds 15, one per temperature.
     */
    public enum Wind {
        WIND_AUTO(0),
        WIND_HIGH(1),
        WIND_MID(2),
        WIND_LOW(3),
        ;

        private int code;

        Wind(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }

    /**
     * Each code is the offset from 16 degrees, 0 to 14, and forms the lowest part of the IR
     * formula.
     */
    public enum Temperature {
        TEMP_16(0),
        TEMP_17(1),
        TEMP_18(2),
        TEMP_19(3),
        TEMP_20(4),
        TEMP_21(5),
        TEMP_22(6),
        TEMP_23(7),
        TEMP_24(8),
        TEMP_25(9),
        TEMP_26(10),
        TEMP_27(11),
        TEMP_28(12),
        TEMP_29(13),
        TEMP_30(14),
        ;

        private int code;

        Temperature(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }

    /**
     * Values written through the plain setters must parse as int, or the get* lookups throw
     * NumberFormatException.
     */
    private String airMode = String.valueOf(Mode.MODE_COLD.getCode());      // 模式
    private String airTemp = String.valueOf(Temperature.TEMP_16.getCode());  // 温度
    private String airVolume = String.valueOf(Wind.WIND_AUTO.getCode());    // 风量
    private String airWindDir = String.valueOf(Direction.DIRECTION_AUTO.getCode());

    public String getAirMode() {
        return airMode;
    }

    public void setAirMode(String airMode) {
        this.airMode = airMode;
    }

    public String getAirVolume() {
        return airVolume;
    }

    public void setAirVolume(String airVolume) {
        this.airVolume = airVolume;
    }

    public String getAirWindDir() {
        return airWindDir;
    }

    public void setAirWindDir(String airWindDir) {
        this.airWindDir = airWindDir;
    }

    public String getAirTemp() {
        return airTemp;
    }

    public void setAirTemp(String airTemp) {
        this.airTemp = airTemp;
    }

    /**
     * Linear search by code; a code with no matching constant gives null instead of an exception.
     */
    public Direction getDirection() {
        Direction direction = null;
        for (Direction item: Direction.values()) {
            if (Integer.parseInt(airWindDir) == item.getCode()) {
                direction = item;
                break;
            }
        }
        return direction;
    }

    public Mode getMode() {
        Mode mode = null;
        for (Mode item: Mode.values()) {
            if (Integer.parseInt(airMode) == item.getCode()) {
                mode = item;
                break;
            }
        }
        return mode;
    }

    public Wind getWind() {
        Wind wind = null;
        for (Wind item: Wind.values()) {
            if (Integer.parseInt(airVolume) == item.getCode()) {
                wind = item;
                break;
            }
        }
        return wind;
    }

    public Temperature getTemperature() {
        Temperature temperature = null;
        for (Temperature item: Temperature.values()) {
            if (Integer.parseInt(airTemp) == item.getCode()) {
                temperature = item;
                break;
            }
        }
        return temperature;
    }

    /**
     * Computes mode*120 + direction*60 + wind*15 + temperature + 3. Example: hot (2), manual (1),
     * mid (2), 24 degrees (8) gives 240+60+30+8+3 = 341, or "341". The lowest result, 3, is padded
     * to "003", and the highest, wind mode, manual, low, 30 degrees, is 480+60+45+14+3 = 602.
     */
    private String getIRCode(Mode mode,
                             Direction direction,
                             Wind wind,
                             Temperature temperature) {
        int pin = mode.getCode() * 120 + 60 * direction.getCode() + 15 * wind.getCode() + temperature.getCode() + 3;
        Logger.log(TAG, String.format("%03d", pin));
        return String.format("%03d", pin);
    }

    /**
     * Same formula on raw index strings with no range check; each string must parse as an int.
     */
    public String getIRCode(String modeIndex,
                             String directionIndex,
                             String windIndex,
                             String temperatureIndex) {
        int pin = Integer.parseInt(modeIndex) * 120 + 60 * Integer.parseInt(directionIndex) + 15 * Integer.parseInt(windIndex) + Integer.parseInt(temperatureIndex) + 3;
        Logger.log(TAG, String.format("%03d", pin));
        return String.format("%03d", pin);
    }

    /**
     * Every field must match a constant, because the private overload calls getCode() on each
     * lookup result.
     */
    public String getIRCode() {
        return getIRCode(getMode(), getDirection(), getWind(), getTemperature());
    }

    /**
     * Each preset stores the code string directly; for example, setModeHot stores "2".
     */
    public void setModeCold() {
        this.airMode = String.valueOf(Mode.MODE_COLD.getCode());
    }

    public void setModeAuto() {
        this.airMode = String.valueOf(Mode.MODE_AUTO.getCode());
    }

    public void setModeHot() {
        this.airMode = String.valueOf(Mode.MODE_HOT.getCode());
    }

    public void setModeDry() {
        this.airMode = String.valueOf(Mode.MODE_DRY.getCode());
    }

    public void setModeWind() {
        this.airMode = String.valueOf(Mode.MODE_WIND.getCode());
    }

    public void setDirectionAuto() {
        this.airWindDir = String.valueOf(Direction.DIRECTION_AUTO.getCode());
    }

    public void setDirectionManual() {
        this.airWindDir = String.valueOf(Direction.DIRECTION_MANUAL.getCode());
    }

    /**
     * Advances the fan speed one step and wraps around: "2" (MID) becomes "3" (LOW), and "3"
     * becomes "0" (AUTO). A code that matches no constant leaves airVolume unchanged.
     */
    public void setWindSpeed() {
        Wind wind = null;
        for (Wind item: Wind.values()) {
            if (Integer.parseInt(airVolume) == item.getCode()) {
                wind = item;
                break;
            }
        }
        if (wind != null) {
            // LOW is the last entry of values(), so ordinal + 1 would run past the end of the
            // array.
            if (wind == Wind.WIND_LOW) {
                this.airVolume = String.valueOf(Wind.WIND_AUTO.getCode());
            } else {
                this.airVolume = String.valueOf(Wind.values()[wind.ordinal() + 1].getCode());
            }
        }
    }

    /**
     * 设置制定温度
     * @param temperature 温度值，16至30度
     */
    public void setSpecifiedTemperature(String temperature) {
        int index;
        try {
            // Non-numeric input falls back to 16, and the clamps keep the value in 16..30, so the
            // index is always 0..14. Example: "24" gives index 8 (TEMP_24), and "35" is clamped to
            // 30, giving index 14.
            index = Integer.parseInt(temperature);
        } catch (NumberFormatException ex) {
            index = 16;
        }
        if (index < 16) {
            index = 16;
        }
        if (index > 30) {
            index = 30;
        }
        index -= 16;
        this.airTemp = String.valueOf(Temperature.values()[index].getCode());
    }
}
