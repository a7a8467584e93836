package com.obvitia.android.loco.common.requests;

/**
 * A request parameter whose key and value can be reset. format() renders it into the text the
 * request sends.
 */
public interface RequestParameter {

    /**
     * @return key of parameter
     */
    String getKey();

    /**
     * @return value of parameter
     */
    Object getValue();

    /**
     * @param k key of parameter
     */
    void setKey(String k);

    /**
     * @param v value of parameter
     */
    void setValue(Object v);

    /**
     * Formats the values of the parameter into the correct format for the request.
     *
     * @return  formatted representation of the parameter
     */
    String format();
}
