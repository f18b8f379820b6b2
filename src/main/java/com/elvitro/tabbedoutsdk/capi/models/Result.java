/*
 * Carries an error element that defaults to JSON null rather than Java null.
 */
package com.elvitro.tabbedoutsdk.capi.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

public class Result {

    public JsonElement error = JsonNull.INSTANCE;

}
