/*
 * Mutable bean used both for bind list rows and for stored purchases. The row fields titleRes,
 * iconRes, type, checked and viewType feed the list, while code, summary, gpPurchaseData, bound
 * and retryCount carry a purchase waiting for confirmation. Several accessors read one field under
 * different names: getOrderId and getCode both return code, and setOsPurchaseId, setSummary,
 * getSummary and getPurchaseData all share summary. Equality looks only at code and name.
 */
package com.sylavik.games.sdk.bean;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * Holds display and state data for one bindable account.
 */
public class BindItem {
    private String text;
    private String icon;
    private int status;
    private String code;
    private String name;
    private boolean bound;
    /**
     * Every new item starts with viewType 3.
     */
    public int viewType = 3;
    private String summary;
    private String gpPurchaseData;
    /**
     * Confirmation tries left for a stored purchase.
     */
    public int retryCount = 3;
    /**
     * Row of the bind list: title and icon resources, bind type, and whether it is bound.
     */
    public int titleRes;
    public int iconRes;
    public int type;
    public boolean checked;

    public String getText() {
        return icon;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Writes summary, so it replaces whatever setSummary stored, and getPurchaseData then returns
     * this value.
     */
    public void setOsPurchaseId(String purchaseId) {
        summary = purchaseId;
    }

    /**
     * The purchase's original JSON, kept as summary.
     */
    public String getPurchaseData() {
        return summary;
    }

    public String getGpPurchaseData() {
        return gpPurchaseData;
    }

    public void setGpPurchaseData(String gpPurchaseData) {
        this.gpPurchaseData = gpPurchaseData;
    }

    /**
     * The server order id, kept as code.
     */
    public String getOrderId() {
        return code;
    }

    /**
     * A purchase made in this run (bound) reports its confirmation to the game; one restored from
     * storage does not.
     */
    public boolean needsNotify() {
        // Reads the same bound flag as isBound, so setBound(true) marks an item for notifying.
        return bound;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof BindItem)) {
            return false;
        }
        BindItem item = (BindItem) obj;
        // Objects.equals treats two null codes or names as equal; text, icon, status, bound and
        // the row fields play no part.
        return Objects.equals(item.code, code) && Objects.equals(item.name, name);
    }

    public int getStatus() {
        return status;
    }

    public String getTextValue() {
        return text;
    }

    public boolean isBound() {
        return bound;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }
}
