/*
 * One step of a usage path, with a vertex UID, a label and five data strings.
 * CSvcUsage.addVertexPath fills it, and prepareJsonString writes lists of these under the JSON
 * names below.
 */
package com.lge.refsvc.item;

import com.fasterxml.jackson.annotation.JsonProperty;

class CVertexPath {
	@JsonProperty("UID")
	public String VertexUID 	= "";
	@JsonProperty("Label")
	public String Label 		= "";
	@JsonProperty("Data0")
	public String Data0 		= "";
	@JsonProperty("Data1")
	public String Data1 		= "";
	@JsonProperty("Data2")
	public String Data2			= "";
	@JsonProperty("Data3")
	public String Data3 		= "";
	@JsonProperty("Data4")
	public String Data4			= "";	
	
	public CVertexPath(){
		
	}
}
