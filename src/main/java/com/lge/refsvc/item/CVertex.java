/*
 * A graph vertex as Jackson maps it from the keys Caption, Data, Description, Position, Type and
 * UID, with plain getters and setters for each field.
 */
package com.lge.refsvc.item;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CVertex {
	/**
	 * These fields are package-private, so code outside the package uses the accessors; the
	 * annotations let Jackson bind the fields directly.
	 */
	@JsonProperty("Caption")
	String Caption = "";
	@JsonProperty("Data")
	String Data = "";
	@JsonProperty("Description")
	String Description = "";
	@JsonProperty("Position")
	Position Position;
	@JsonProperty("Type")
	int Type;
	@JsonProperty("UID")
	public String UID;

	public CVertex() {
	}


	public String getCaption() {
		return Caption;
	}


	public void setCaption(String caption) {
		Caption = caption;
	}


	public String getData() {
		return Data;
	}


	public void setData(String data) {
		Data = data;
	}


	public String getDescription() {
		return Description;
	}


	public void setDescription(String description) {
		Description = description;
	}


	public Position getPosition() {
		return Position;
	}


	public void setPosition(Position position) {
		Position = position;
	}


	public int getType() {
		return Type;
	}


	public void setType(int type) {
		Type = type;
	}


	public String getUID() {
		return UID;
	}


	public void setUID(String uID) {
		UID = uID;
	}


	/**
	 * Holds the x and y coordinates as strings, both empty by default. As a non-static inner
	 * class, each instance is tied to an enclosing CVertex.
	 */
	public class Position {
		String _x = "";
		String _y = "";
		public Position() {		}

		public String get_x() {
			return _x;
		}
		public void set_x(String _x) {
			this._x = _x;
		}
		public String get_y() {
			return _y;
		}
		public void set_y(String _y) {
			this._y = _y;
		}
		
		
	}
	
	
	
}
