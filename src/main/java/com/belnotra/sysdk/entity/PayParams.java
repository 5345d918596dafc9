/*
 * Carries one purchase's server, role, product and price fields, computes the amount to charge,
 * and serialises itself to JSON with Gson. String fields default to empty and the discount to
 * zero, while the original price starts null until it is set.
 */
package com.belnotra.sysdk.entity;

import com.google.gson.Gson;
import com.belnotra.sysdk.common.Config;
import com.belnotra.sysdk.utils.Logger;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 支付参数对象
 */

public class PayParams implements Serializable {

    /**
     * Has no default, so it must be set before getRealPayMoney runs, and Gson's default output
     * omits it while it is null.
     */
    private BigDecimal origPrice; //商品价格
    private String serverID = "";
    private String serverNAME = "";
    private String roleID = "";
    private String roleNAME = "";
    private String productID = "";
    private String productNAME = "";
    private String extension = ""; //自定义拓展参数
    /**
     * Starts at zero, so enabling discounts without setting it charges the full price.
     */
    private BigDecimal discountMoney = new BigDecimal("0"); //优惠金额

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public BigDecimal getRealPayMoney() {
        // With discounts enabled in the init config the result is origPrice minus discountMoney,
        // e.g. 6.00 - 1.00 = 5.00; otherwise origPrice is returned unchanged and the discount is
        // ignored.
        if (Config.INSTANCE.getInitEntity().getDiscountEnable()) {
            return origPrice.subtract(discountMoney);
        }
        return origPrice;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerNAME() {
        return serverNAME;
    }

    public void setServerNAME(String serverNAME) {
        this.serverNAME = serverNAME;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleNAME() {
        return roleNAME;
    }

    public void setRoleNAME(String roleNAME) {
        this.roleNAME = roleNAME;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductNAME() {
        return productNAME;
    }

    public void setProductNAME(String productNAME) {
        this.productNAME = productNAME;
    }

    public BigDecimal getOrigPrice() {
        return origPrice;
    }

    public void setOrigPrice(BigDecimal origPrice) {
        this.origPrice = origPrice;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String toJson() {
        String json = "";
        try {
            // Gson writes each field by its Java name, BigDecimals as JSON numbers; if
            // serialisation throws, the empty string set above is returned.
            json = new Gson().toJson(this);
            Logger.i("object.toString():" + json);
        } catch (Exception e) {
            Logger.i("JSONException:" + e.getMessage());
            e.printStackTrace();
        }
        return json;
    }
}
