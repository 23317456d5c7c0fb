package com.sylavik.games.sdk.bean;

import androidx.annotation.Nullable;

/**
 * Holds display and state data for one bindable account.
 */
public class AccountBindInfo {
    private String text;
    private String icon;
    private int status;
    private String code;
    private String name;
    private boolean bound;
    public int viewType = 3;
    private String summary;

    public String getText() {
        return icon;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        AccountBindInfo item = (AccountBindInfo) obj;
        return item.code.equals(code) && item.name.equals(name);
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
