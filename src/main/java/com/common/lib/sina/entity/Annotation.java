/*
 * Holds clientMblogid and mapiRequest plus a map of further properties, and compares, hashes and
 * prints all three fields by value.
 */
package com.common.lib.sina.entity;

import com.framework.lib.net.AbstractBaseObj;

import java.util.HashMap;
import java.util.Map;

public class Annotation extends AbstractBaseObj {

    private String clientMblogid;
    private Boolean mapiRequest;
    /**
     * Starts as an empty HashMap, so the getter returns a non-null map until
     * setAdditionalProperties is given null; equals and hashCode accept a null map as well.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();


    /**
     * @return The clientMblogid
     */
    public String getClientMblogid() {
        return clientMblogid;
    }

    /**
     * @param clientMblogid The clientMblogid
     */
    public void setClientMblogid(String clientMblogid) {
        this.clientMblogid = clientMblogid;
    }

    /**
     * @return The mapiRequest
     */
    public Boolean getMapiRequest() {
        return mapiRequest;
    }

    /**
     * @param mapiRequest The mapiRequest
     */
    public void setMapiRequest(Boolean mapiRequest) {
        this.mapiRequest = mapiRequest;
    }

    /**
     * @return The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // Returns the stored map itself, so entries added through it change this object's equals
        // and hashCode results.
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
        // Because getClass is compared, a subclass instance never equals an Annotation, even when
        // every field matches.
        if (o == null || getClass() != o.getClass()) return false;

        Annotation that = (Annotation) o;

        if (clientMblogid != null ? !clientMblogid.equals(that.clientMblogid) : that.clientMblogid != null)
            return false;
        if (mapiRequest != null ? !mapiRequest.equals(that.mapiRequest) : that.mapiRequest != null)
            return false;
        return !(additionalProperties != null ? !additionalProperties.equals(that.additionalProperties) : that.additionalProperties != null);

    }

    @Override
    public int hashCode() {
        // Example: null fields and an empty map give 0. mapiRequest TRUE alone gives 1231 after
        // the second step, then 31 × 1231 = 38161 once the empty map adds 0.
        int result = clientMblogid != null ? clientMblogid.hashCode() : 0;
        result = 31 * result + (mapiRequest != null ? mapiRequest.hashCode() : 0);
        result = 31 * result + (additionalProperties != null ? additionalProperties.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Annotation{" +
                "clientMblogid='" + clientMblogid + '\'' +
                ", mapiRequest=" + mapiRequest +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
