package com.fentador.jianyu.push;

/**
 * 当前手机信息
 */
public class MyPhone {

    /**
     * 手机品牌(小写), 如 huawei, oppo, vivo, xiaomi
     */
    private final String brand;

    public MyPhone(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }
}
