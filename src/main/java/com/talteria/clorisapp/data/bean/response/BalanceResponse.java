/*
 * Holds the MQTT broker and REST server settings from the server, plus a timeStamp field. The flat
 * getters call straight into the nested objects with no null check. So mqtt must be set before any
 * getMqtt call and rest before any getRest call, or a NullPointerException follows. As a
 * Parcelable it writes mqtt, rest and timeStamp in that order; the inherited error is not written.
 */
package com.talteria.clorisapp.data.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * JSON: {"mqtt":{"ip","domain","port","user","pass","name"},"rest":{"address","user","pass1","pass2"}}
 */
public class BalanceResponse extends BaseResponse implements Parcelable {

    private MqttResponse mqtt;
    private RestResponse rest;
    private long timeStamp;

    public BalanceResponse() {
    }

    public MqttResponse getMqtt() {
        return mqtt;
    }

    public void setMqtt(MqttResponse mqtt) {
        this.mqtt = mqtt;
    }

    public RestResponse getRest() {
        return rest;
    }

    public void setRest(RestResponse rest) {
        this.rest = rest;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getMqttIp() {
        return mqtt.getIp();
    }

    public String getMqttDomain() {
        return mqtt.getDomain();
    }

    public String getMqttPort() {
        return mqtt.getPort();
    }

    public String getMqttUser() {
        return mqtt.getUser();
    }

    public String getMqttPass() {
        return mqtt.getPass();
    }

    public String getMqttName() {
        return mqtt.getName();
    }

    /**
     * REST 接口的根地址，以 "/" 结尾；头像等相对路径也拼在它后面
     */
    public String getRestUrl() {
        return rest.getCompletedAddr();
    }

    public String getRestUser() {
        return rest.getUser();
    }

    public String getRestPass1() {
        return rest.getPass1();
    }

    public String getRestPass2() {
        return rest.getPass2();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested objects go through writeSerializable, so MqttResponse and RestResponse must
        // implement Serializable. The Parcel constructor reads them back in the same order.
        dest.writeSerializable(this.mqtt);
        dest.writeSerializable(this.rest);
        dest.writeLong(this.timeStamp);
    }

    protected BalanceResponse(Parcel in) {
        this.mqtt = (MqttResponse) in.readSerializable();
        this.rest = (RestResponse) in.readSerializable();
        this.timeStamp = in.readLong();
    }

    public static final Creator<BalanceResponse> CREATOR = new Creator<BalanceResponse>() {
        @Override
        public BalanceResponse createFromParcel(Parcel source) {
            return new BalanceResponse(source);
        }

        @Override
        public BalanceResponse[] newArray(int size) {
            return new BalanceResponse[size];
        }
    };
}
