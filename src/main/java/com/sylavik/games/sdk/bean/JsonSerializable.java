/*
 * Contract for beans that load from and save to a JSON string.
 */
package com.sylavik.games.sdk.bean;

public interface JsonSerializable {
    void fromJsonString(String jsonString);

    String toJsonString();
}
