package com.belnotra.sysdk.entity;

import java.io.Serializable;

/**
 * 省钱卡（周卡/月卡/季卡/年卡）数据
 * Written in Java so Kotlin can read isWeekType/isMonthType both as properties and as calls.
 */
public class SMCEntity implements Serializable {

    private String id;
    private String goods_name;//商品名字
    private String price;//价格
    private String description;
    private int first_send_currency;//首次赠送
    private int day_send_currency;//每日赠送
    /**
     * This is compared as a string, so null or anything outside "1" to "4" makes all four checks
     * false.
     */
    private String cards_type;//1.周卡 2.月卡 3.季卡 4.年卡

    public String getId() {
        return id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public int getFirst_send_currency() {
        return first_send_currency;
    }

    public int getDay_send_currency() {
        return day_send_currency;
    }

    /**
     * For a known type, exactly one of these four checks is true.
     */
    public boolean isWeekType() {
        return "1".equals(cards_type);
    }

    public boolean isMonthType() {
        return "2".equals(cards_type);
    }

    public boolean isSeasonType() {
        return "3".equals(cards_type);
    }

    public boolean isYearType() {
        return "4".equals(cards_type);
    }
}
