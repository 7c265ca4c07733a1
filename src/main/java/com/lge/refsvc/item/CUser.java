/*
 * User account record that Jackson maps from snake_case JSON keys and that Android can pass
 * between components as a Parcelable. The parcel constructor and writeToParcel read and write the
 * twelve strings in the same fixed order, so any new field must be added at the same place in
 * both.
 */
package com.lge.refsvc.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CUser implements Parcelable{
	
	
	@JsonProperty("user_email")
	public String UserEmail	 = "";
	
	@JsonProperty("user_etc")
	public String UserEtc	 = "";
	
	@JsonProperty("user_group0")
	public String UserGroup0 = "";
	
	@JsonProperty("user_group1")
	public String UserGroup1 = "";
	
	@JsonProperty("user_group2")
	public String UserGroup2 = "";
	
	@JsonProperty("user_id")
	public String UserID	 = ""; 
	
	@JsonProperty("user_name")
	public String UserName	 = "";
	
	@JsonProperty("user_phone")
	public String UserPhone	 = "";
	
	@JsonProperty("user_pwd")
	public String UserPwd	 = ""; 
	
	@JsonProperty("user_region")
	public String UserRegion = "";
	
	@JsonProperty("user_type")
	public String UserType	 = "";
	
	@JsonProperty("user_code")
	public String UserCode	 = "";
	
	
	public CUser()
	{
		
	}
	

	
	/**
	 * Used by CREATOR; reads in exactly the order writeToParcel writes, from UserEmail through
	 * UserCode.
	 */
	public CUser(Parcel in)
	{
		UserEmail 	= in.readString();
		UserEtc 	= in.readString();
		UserGroup0 	= in.readString();
		UserGroup1 	= in.readString();
		UserGroup2 	= in.readString();
		UserID		= in.readString();
		UserName 	= in.readString();
		UserPhone 	= in.readString();
		UserPwd 	= in.readString();
		UserRegion 	= in.readString();
		UserType 	= in.readString();
		UserCode 	= in.readString();
	}

	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {

		parcel.writeString(UserEmail);
		parcel.writeString(UserEtc  );
		parcel.writeString(UserGroup0  );
		parcel.writeString(UserGroup1  );
		parcel.writeString(UserGroup2  );
		parcel.writeString(UserID	   );
		parcel.writeString(UserName	   );
		parcel.writeString(UserPhone   );
		parcel.writeString(UserPwd	   );
		parcel.writeString(UserRegion  );
		parcel.writeString(UserType	   );
		parcel.writeString(UserCode	   );
	}
	

	/**
	 * Required by Parcelable to rebuild single users and arrays of users from a parcel.
	 */
	public static final Creator<CUser> CREATOR = new Creator<CUser>() {
		
		@Override
		public CUser[] newArray(int size) {
			return new CUser[size];
		}
		
		@Override
		public CUser createFromParcel(Parcel in) {
			return new CUser(in);
		}
	};
}
