/*
 * Holds a type, a list id and a map of further properties, and compares, hashes and prints all
 * three fields by value.
 */
package com.common.lib.sina.entity;

import com.framework.lib.net.AbstractBaseObj;

import java.util.HashMap;
import java.util.Map;

public class Visible extends AbstractBaseObj {

    private String type;
    private String listId;

    /**
     * Starts as an empty map, so callers can add entries through the getter without setting a map
     * first.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return The listId
     */
    public String getListId() {
        return listId;
    }

    /**
     * @param listId The listId
     */
    public void setListId(String listId) {
        this.listId = listId;
    }

    /**
     * @return The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * @param additionalProperties The additionalProperties
     */
    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Visible visible = (Visible) o;

        // Each field comparison is null-aware: two nulls count as equal, while null against a
        // value returns false.
        if (type != null ? !type.equals(visible.type) : visible.type != null) return false;
        if (listId != null ? !listId.equals(visible.listId) : visible.listId != null) return false;
        return !(additionalProperties != null ? !additionalProperties.equals(visible.additionalProperties) : visible.additionalProperties != null);

    }

    @Override
    public int hashCode() {
        // Example: type "a" (hash 97) with a null listId and an empty map gives 97 × 31 × 31 =
        // 93217.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (listId != null ? listId.hashCode() : 0);
        result = 31 * result + (additionalProperties != null ? additionalProperties.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // type and listId are printed without quotes, so a null field and the text "null" look the
        // same in the output.
        return "Visible{" +
                "type=" + type +
                ", listId=" + listId +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
