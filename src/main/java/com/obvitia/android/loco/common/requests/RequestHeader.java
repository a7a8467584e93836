package com.obvitia.android.loco.common.requests;

/**
 * One HTTP header as a key and value pair, e.g. Accept: application/json.
 */
public interface RequestHeader {

    /**
     * @return http header key.
     */
    String getKey();

    /**
     * @return http header value.
     */
    String getValue();
}
