/*
 * Wraps a server reply: meta holds the status fields. notification and data are left as Object, so
 * each caller must convert data into the model it expects, such as interaction stats in the
 * sample.
 */
package com.obvitia.android.loco.common.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseModel implements Serializable {

//{
//    "meta": {
//        "code": 200,
//        "errorType": null,
//        "errorDetail": null
//    },
//    "notification": null,
//    "data": {
//        "interactionStats": {...},
//    }
//}
	
	private static final long serialVersionUID = 1L;

	@SerializedName("meta")
	public ResponseMeta meta;
	
	@SerializedName("notification")
	public Object notification;
	
	@SerializedName("data")
	public Object data;


	@Override
	public String toString() {
		return "ResponseModel [meta=" + meta + ", notification=" + notification + ", data=" + data + "]";
	}
	
}
