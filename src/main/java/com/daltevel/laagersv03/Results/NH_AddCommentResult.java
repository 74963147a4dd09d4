/*
 * A Jackson model of the reply to posting a comment, read from the top-level "comments" object.
 * Unknown keys are ignored, and any key that is missing keeps the default set here, so no field
 * starts as null.
 */
package com.daltevel.laagersv03.Results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties (ignoreUnknown = true) public class NH_AddCommentResult {

    @JsonProperty("comments") public SettingsWrapper comments = new SettingsWrapper();

    @JsonIgnoreProperties (ignoreUnknown = true) public static class SettingsWrapper { // wrapper that is designed to contain all response data- e.g.
        // even errors

        @JsonProperty ("error")  public errorItem error = new errorItem();
        @JsonProperty ("changes") public String changes = "";
        // Read from JSON key "ts". It stays the string "0" when the reply has none.
        @JsonProperty ("ts")  public String timestamp = "0";
        @JsonProperty ("status") public String status = "";
        @JsonProperty ("comment_id") public String comment_id = "";
    }

    // error_code is 0 and the message empty when the reply carries no "error" object.
    @JsonIgnoreProperties (ignoreUnknown = true)public static class errorItem {
        public int error_code = 0;
        public String error_message = "";
    }

}
