/*
 * Records one player's result for an interaction: who played, when, the interaction by id and
 * type, and the full Interaction itself. Each network's player details sit in player_meta under
 * keys made of a network name and a suffix name. The set, get, contains and remove helpers all
 * build keys this way.
 */
package com.obvitia.android.loco.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class InteractionResult implements Serializable {

	private static final long serialVersionUID = 1L;
	final String TAG = InteractionResult.class.getSimpleName();

	// attribute
	@Expose 
    @SerializedName("id")
	public String oid;	
	@Expose 
	public String username;
	@Expose 
	public String userid;
	@Expose	
	public Map<String, String> player_meta = new LinkedHashMap<String, String>();

	@Expose
	public Long createdAt;
	@Expose
	public String createdAtStr;
	
	
	@Expose	
	public String interaction_id;
	@Expose	
	public BaseMeta.InteractionType interaction_type;
	@Expose	
	public Interaction interaction;
	
	/**
	 * Null data is skipped, leaving any earlier value under the key.
	 */
	public void setPlayerMeta(BaseMeta.SN sn, BaseMeta.Suffix suffix, String data) {
		String key = sn.name()+suffix.name();
		if(data!=null) {
			this.player_meta.put(key, data);
		}
	}

	public void setPlayerMeta(Map<String,String> sn_interaction) {
		this.player_meta.putAll(sn_interaction);
	}
	
	public String getPlayerMeta(BaseMeta.SN sn, BaseMeta.Suffix suffix) {
		String key = sn.name()+suffix.name();
		// Gives an empty string when the key is missing; containsPlayerMeta tells a missing key
		// from a stored empty value.
		return (player_meta.containsKey(key)) ? player_meta.get(key) : "";
	}

	public boolean containsPlayerMeta(BaseMeta.SN sn, BaseMeta.Suffix suffix) {
		String key = sn.name()+suffix.name();
		return (player_meta.containsKey(key));
	}
	
	public void removePlayerMeta(BaseMeta.SN sn, BaseMeta.Suffix suffix) {
		String key = sn.name()+suffix.name();
		if(player_meta.containsKey(key))
			player_meta.remove(key);
	}
	
	@Override
	public String toString() {
		return TAG+" [oid=" + oid + ", username=" + username + ", userid="
				+ userid + ", player_meta=" + player_meta + ", createdAt=" + createdAt + ", createdAtStr="+createdAtStr+", "
				+ "interaction_id=" + interaction_id
				+ ", interaction_type=" + interaction_type + ", interaction="
				+ interaction
				+ "]";
	}
}
