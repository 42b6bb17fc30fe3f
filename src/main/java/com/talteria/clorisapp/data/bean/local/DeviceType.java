/*
 * Holds one device type's catalogue data and serves as a list entity whose view type comes from
 * itemType. Shared details such as name, props and depends sit beside a display variant (image,
 * guide, confirm), and newInstance builds a copy that swaps that variant for one of the OtherBrand
 * entries. Per-device values gathered while adding a device live in a CarryData object, which the
 * carry, dependId, dependHostId and hostType accessors create on first use. Both copy methods copy
 * references, so copies share lists, maps and any existing CarryData with the source.
 */
package com.talteria.clorisapp.data.bean.local;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.data.bean.response.Image;
import com.talteria.clorisapp.data.bean.response.Name;
import com.talteria.clorisapp.data.bean.response.Prop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceType implements MultiItemEntity, Serializable {

    /**
     * Host type codes stored in CarryData; getHostType returns TYPE_HOST_BI (1003) until another
     * code is set.
     */
    public static final int TYPE_HOST_MD = 1000;
    public static final int TYPE_HOST_BD = 1001;
    public static final int TYPE_HOST_MI = 1002;
    public static final int TYPE_HOST_BI = 1003;

    private String _id;

    private Name name;

    private Name desc;

    private double order;

    private boolean push;

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * View type reported to the adapter through getItemType; cloneDeviceType keeps it but
     * newInstance leaves it at 0.
     */
    private int itemType;

    /*
     *品牌及产生的影响
     */
    private List<OtherBrand> otherBrands;

    /**
     * Alternative image, guide and confirm text for the same device type; newInstance puts one of
     * these in place of the type's own.
     */
    public static class OtherBrand implements Serializable {
        private Image image;
        private Name guide;
        private Name confirm;

        public Image getImage() {
            return image;
        }

        public void setImage(Image image) {
            this.image = image;
        }

        public Name getGuide() {
            return guide;
        }

        public void setGuide(Name guide) {
            this.guide = guide;
        }

        public Name getConfirm() {
            return confirm;
        }

        public void setConfirm(Name confirm) {
            this.confirm = confirm;
        }
    }

    /**
     * Stays 0 unless set; newInstance marks brand variants with 1, and cloneDeviceType does not
     * copy it.
     */
    private int position;

    private HashMap<String, Prop> props;

    /*
     *设备图片
     */
    private Image image;

    /*
     * 设备配网引导
     */
    private Name guide;

    /*
     * 配网确认文字
     */
    private Name confirm;

    /*
     * 添加依赖
     */
    private List<String> depends;

    /*
     * 需要携带的信息
     */
    private CarryData carryData;

    /**
     * Serialized with the DeviceType and reached through the wrapper accessors further down, which
     * create it when absent.
     */
    private static class CarryData implements Serializable {

        // 为 0 时按 TYPE_HOST_BI 处理
        private int hostType;

        private String psw;

        private String dependId;

        private String dependHostId;

        private String user;

        private String uid;

        private String license;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPsw() {
            return psw;
        }

        public void setPsw(String psw) {
            this.psw = psw;
        }

        public String getDependId() {
            return dependId;
        }

        public void setDependId(String dependId) {
            this.dependId = dependId;
        }

        public String getDependHostId() {
            return dependHostId;
        }

        public void setDependHostId(String dependHostId) {
            this.dependHostId = dependHostId;
        }

        public String getLicense() {
            return license;
        }

        public void setLicense(String license) {
            this.license = license;
        }

        public int getHostType() {
            return this.hostType == 0 ? TYPE_HOST_BI : this.hostType;
        }

        public void setHostType(int hostType) {
            this.hostType = hostType;
        }

    }

    /**
     * Stores the empty list it creates, so items added to the returned list stay on this object;
     * never returns null.
     */
    public List<OtherBrand> getOtherBrands() {
        if (this.otherBrands == null) {
            this.otherBrands = new ArrayList<>();
        }
        return otherBrands;
    }

    public void setOtherBrands(List<OtherBrand> otherBrands) {
        this.otherBrands = otherBrands;
    }

    /**
     * Copies id, name, desc, props, depends, other brands and carry data by reference and takes
     * the display fields from otherBrand. Order, push and itemType stay at 0, false and 0.
     * getOtherBrands may create the list on the source, and when the source already has a
     * CarryData both objects hold the same one, so carry values set on either show on both.
     */
    public static DeviceType newInstance(DeviceType deviceType, OtherBrand otherBrand) {
        DeviceType instance = new DeviceType();
        instance.set_id(deviceType.get_id());
        instance.setName(deviceType.getName());
        instance.setDesc(deviceType.getDesc());
        instance.setProps(deviceType.getProps());
        instance.setDepends(deviceType.getDepends());
        instance.setOtherBrands(deviceType.getOtherBrands());
        instance.setCarryData(deviceType.getCarryData());
        instance.setImage(otherBrand.getImage());
        instance.setGuide(otherBrand.getGuide());
        instance.setConfirm(otherBrand.getConfirm());
        instance.setPosition(1);
        return instance;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public Name getDesc() {
        return desc;
    }

    public void setDesc(Name desc) {
        this.desc = desc;
    }

    public HashMap<String, Prop> getProps() {
        return props;
    }

    public void setProps(HashMap<String, Prop> props) {
        this.props = props;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * Returns a fresh empty Name when unset without storing it, so changes to that fallback are
     * lost; getConfirm behaves the same way.
     */
    public Name getGuide() {
        return guide == null ? new Name() : guide;
    }

    public void setGuide(Name guide) {
        this.guide = guide;
    }

    public Name getConfirm() {
        return confirm == null ? new Name() : confirm;
    }

    public void setConfirm(Name confirm) {
        this.confirm = confirm;
    }

    public double getOrder() {
        return order;
    }

    public void setOrder(double order) {
        this.order = order;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    /**
     * Unlike getOtherBrands, the empty fallback is not stored, so adding to it leaves depends
     * null.
     */
    public List<String> getDepends() {
        return depends == null ? new ArrayList<>() : depends;
    }

    /**
     * Returns the first dependency, or an empty string when depends is null or empty.
     */
    public String getDependDevice() {
        if (depends == null || depends.size() == 0) {
            return "";
        }
        return depends.get(0);
    }

    public void setDepends(List<String> depends) {
        this.depends = depends;
    }

    /**
     * True whenever depends lacks the "talteria-host" entry, including when depends is null or
     * empty.
     */
    public boolean isIrDevice() {
        return !getDepends().contains("talteria-host");
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public CarryData getCarryData() {
        return carryData;
    }

    public void setCarryData(CarryData carryData) {
        this.carryData = carryData;
    }

    /**
     * Every carry accessor, getters included, calls checkCarryData first, so reading a string
     * value on a fresh object creates an empty CarryData and returns null.
     */
    public void setCarryLicense(String license) {
        checkCarryData();
        this.carryData.setLicense(license);
    }

    public String getCarryLicense() {
        checkCarryData();
        return this.carryData.getLicense();
    }

    public void setCarryUid(String uid) {
        checkCarryData();
        this.carryData.setUid(uid);
    }

    public String getCarryUid() {
        checkCarryData();
        return this.carryData.getUid();
    }

    public void setCarryUser(String user) {
        checkCarryData();
        this.carryData.setUser(user);
    }

    public String getCarryUser() {
        checkCarryData();
        return this.carryData.getUser();
    }

    public void setCarryPsw(String psw) {
        checkCarryData();
        this.carryData.setPsw(psw);
    }

    public void setDependId(String dependId) {
        checkCarryData();
        this.carryData.setDependId(dependId);
    }

    public String getDependId() {
        checkCarryData();
        return this.carryData.getDependId();
    }

    public void setDependHostId(String dependHostId) {
        checkCarryData();
        this.carryData.setDependHostId(dependHostId);
    }

    public String getDependHostId() {
        checkCarryData();
        return this.carryData.getDependHostId();
    }

    public String getCarryPsw() {
        checkCarryData();
        return this.carryData.getPsw();
    }

    public void setHostType(int hostType) {
        checkCarryData();
        this.carryData.setHostType(hostType);
    }

    public int getHostType() {
        checkCarryData();
        return this.carryData.getHostType();
    }

    /**
     * Creates CarryData on demand; a copy made while it was still null keeps null and later
     * creates its own.
     */
    private void checkCarryData() {
        if (this.carryData == null) {
            this.carryData = new CarryData();
        }
    }

    /**
     * Copies every field except position. Unset guide, confirm and depends arrive as non-null
     * empty values because the getters substitute them, and getOtherBrands may first create the
     * list on this object.
     */
    public DeviceType cloneDeviceType() {
        DeviceType deviceType = new DeviceType();
        deviceType.set_id(get_id());
        deviceType.setName(getName());
        deviceType.setDesc(getDesc());
        deviceType.setProps(getProps());
        deviceType.setImage(getImage());
        deviceType.setGuide(getGuide());
        deviceType.setConfirm(getConfirm());
        deviceType.setOrder(getOrder());
        deviceType.setPush(isPush());
        deviceType.setItemType(getItemType());
        deviceType.setDepends(getDepends());
        deviceType.setOtherBrands(getOtherBrands());
        deviceType.setCarryData(getCarryData());
        return deviceType;
    }
}
