/*
 * Carries a purchase order between the game and the payment flow: the game sets ids, price and
 * product through setters, or fromJsonObject fills them from JSON. Only parsing is overridden, so
 * toJsonString gives the empty object built by JsonBean. note and serverOrderId are set directly
 * and never parsed.
 */
package com.sylavik.games.sdk.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderInfo extends JsonBean implements Serializable {
    private String gameOrderId;
    private Float price;
    private String productId;
    private String gameRoleId;
    private String extra;
    private int gameServerId;
    public String note = "";
    /**
     * The order id the server gives this purchase; billing carries it as the obfuscated account id.
     */
    public String serverOrderId;
    public String getExtra() {
        return extra;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }


    public String getGameRoleId() {
        return gameRoleId;
    }

    public int getGameServerId() {
        return gameServerId;
    }

    public Float getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setGameOrderId(String orderId) {
        this.gameOrderId = orderId;
    }


    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public void setGameServerId(int serverId) {
        this.gameServerId = serverId;
    }
    public void setPrice(Float price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public void fromJsonObject(JSONObject root) {
        super.fromJsonObject(root);
        if (root == null) {
            return;
        }
        gameOrderId = root.optString("gameOrderId");
        productId = root.optString("productId");
        // optDouble returns NaN for a missing or non-numeric price, so price becomes Float NaN
        // rather than null.
        price = ((Double) root.optDouble("price")).floatValue();
        extra = root.optString("extra");
        // A missing server id reads as -1, while missing strings become empty.
        gameServerId = root.optInt("gameServerId", -1);
        gameRoleId = root.optString("gameRoleId");
    }
}
