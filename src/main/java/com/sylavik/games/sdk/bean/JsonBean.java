/*
 * Base for beans that read and write JSON: the string methods parse or build an org.json
 * JSONObject and hand it to fromJsonObject or toJsonObject, which subclasses override to add their
 * fields.
 */
package com.sylavik.games.sdk.bean;

import org.json.JSONObject;

public class JsonBean implements  JsonSerializable{
    @Override
    public void fromJsonString(String jsonString) {
        if (jsonString == null) {
            return;
        }
        // A parse failure is only printed, leaving the bean's fields as they were.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            fromJsonObject(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJsonString() {
        JSONObject jsonObject = toJsonObject(null);
        return jsonObject.toString();
    }

    /**
     * 子类重载时：应先调用toJsonObject(root)。再增加需要的字段
     *
     * @param root 为null时，构造新的
     */
    protected JSONObject toJsonObject(JSONObject root) {
        if (root == null) {
            root = new JSONObject();
        }
        return root;
    }

    /**
     * 子类应当重载
     */
    protected void fromJsonObject(JSONObject jsonObject) {

    }
}
