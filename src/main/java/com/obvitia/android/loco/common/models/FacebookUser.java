/*
 * Holds one Facebook profile as plain text fields, plus the Facebook token and its expiry, all
 * filled through setters. Every field is marked @Expose, so the Gson from CommonUtils.getGson
 * writes and reads all of them, and being Serializable the object can be kept in the object cache.
 */
package com.obvitia.android.loco.common.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A Facebook profile as FacebookCommHelper parses it, with the token it was loaded with.
 */
public class FacebookUser implements Serializable {

	/**
	 * Keep this value fixed so serialized copies stay readable after compatible field changes;
	 * change it only when stored copies must be rejected.
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	private String id, name, userName, firstName, lastName, gender, birthday, bio, relationshipStatus;
	@Expose
	private String picture, updatedTime, hometownId, hometownName, locationId, locationName;
	@Expose
	private String fbToken;
	@Expose
	private long fbTokenExpires;

	/**
	 * Only id and name have getters; CommonUtils.filterAndSortFriends drops users with an empty id
	 * and sorts the rest by name.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setBio(String bio) {
		this.bio = bio;
	}
	public void setRelationshipStatus(String relationshipStatus) {
		this.relationshipStatus = relationshipStatus;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}
	public void setHometownId(String hometownId) {
		this.hometownId = hometownId;
	}
	public void setHometownName(String hometownName) {
		this.hometownName = hometownName;
	}
	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	public void setFbToken(String fbToken) {
		this.fbToken = fbToken;
	}
	public void setFbTokenExpires(long fbTokenExpires) {
		this.fbTokenExpires = fbTokenExpires;
	}

	@Override
	public String toString() {
		// Lists only id, name, userName, picture and locationName, leaving the token and its
		// expiry out of the text.
		return "FacebookUser [id=" + id + ", name=" + name + ", userName=" + userName + ", picture=" + picture
				+ ", locationName=" + locationName + "]";
	}
}
