/*
 * Holds the JSON object that interceptors receive and pass along; the field is public and can be
 * reassigned.
 */
package app.pipeline;

import org.json.JSONObject;

public class Payload {

  public Payload(JSONObject json, RequestParams params) {
    this.json = json;
  }

  public JSONObject json;
}
