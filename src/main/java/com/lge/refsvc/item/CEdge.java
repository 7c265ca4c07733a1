/*
 * Jackson-mapped flowchart edge whose Source and Target hold vertex UIDs, which CFlowchart matches
 * to step from one vertex to the next; every field starts as an empty string.
 */
package com.lge.refsvc.item;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CEdge {
    @JsonProperty("Caption")
    String Caption = "";
    @JsonProperty("Source")
    String Source = "";
    @JsonProperty("Target")
    String Target = "";
    @JsonProperty("UID")
    String UID = "";

    public String getCaption() {
        return Caption;
    }

    public void setCaption(String caption) {
        Caption = caption;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getTarget() {
        return Target;
    }

    public void setTarget(String target) {
        Target = target;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

}
