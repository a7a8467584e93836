/*
 * Carries per-place counters for one user, together with the place's poi_meta and timestamps, in
 * the shape shown in the sample comment. Counts sit in sn_stats under keys made of a network name
 * and a suffix name, and getStats reads them with that key scheme.
 */
package com.obvitia.android.loco.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvitia.android.loco.common.CommonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class InteractionStats extends BaseLocations {
	private static final long serialVersionUID = 1L;
	//{
	//"poi_meta_id" : "-1274478078",
	//"_created" : 1386547888000,
	//"_modified" : 1386547888000,
	//"userid": "sample_user",
	//"sn_stats" : {
	//      "facebook_interaction_count" : 1
	//},
	//"poi_meta_type" : "SN_POIMETA",
	//"poi_meta" : {...}
	//}	
	
	public InteractionStats() {
	}
	
	@Expose
    @SerializedName("poi_meta_id")
    public String poi_meta_id;
	@Expose
    public Long _created;
	@Expose
    public Long _modified;
	@Expose
	public String userid;

	/**
	 * Values are typed as Object, so callers must cast what getStats returns.
	 */
	@Expose
	public Map<String, Object> sn_stats = new LinkedHashMap<String, Object>();
	
    @Expose
    public BaseMeta.LocType poi_meta_type;
	@Expose
    public SnPoiMeta poi_meta;
	
	public String getCreatedTime() {
		return _created!=null ? CommonUtils.getFormattedDate(_created) : "";
	}
	public String getUpdatedTime() {
		return _modified!=null ? CommonUtils.getFormattedDate(_modified) : "";
	}
	
	public Object getStats(BaseMeta.SN sn, BaseMeta.Suffix suffix) {
		String key = sn.name()+suffix.name();
		// Unlike the string getters in the other models, a missing key gives null, not an empty
		// string.
		return (sn_stats.containsKey(key)) ? sn_stats.get(key) : null;
	}
	
	@Override
	public String toString() {
		return "InteractionStats [poi_meta_id=" + poi_meta_id + ", _created="
				+ _created + ", _modified=" + _modified + ", userid=" + userid
				+ ", sn_stats=" + sn_stats +", poi_meta_type=" + poi_meta_type + ", poi_meta=" + poi_meta + "]";
	}
	

	
}
