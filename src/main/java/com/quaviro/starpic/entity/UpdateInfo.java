/*
 * Carries the data of an app update notice: current and new version, download address, update
 * strategy and message text. It is filled by the constructor or setters, or in place by fromJson
 * for one JSON layout and fromPushJson for another. Both parsers return the same object so calls
 * can be chained. String getters turn null into "" and keep it, while isEnforce reads the strategy
 * field directly.
 */
package com.quaviro.starpic.entity;

import com.quaviro.starpic.utils.Utils;

import java.io.Serializable;

import org.json.JSONObject;

public class UpdateInfo implements Serializable {


    private String currentVersion;
    private String newVersion;
    private String newAppUrl;
    private String updateStrategy;
    private String message;

    public UpdateInfo() {

    }

    /**
     * Arguments come in the order version, address, message, strategy, which differs from the
     * field order. currentVersion is left null until it is set or read.
     */
    public UpdateInfo(String newVersion, String newAppUrl, String message,
                      String updateStrategy) {
        super();
        this.newVersion = newVersion;
        this.newAppUrl = newAppUrl;
        this.updateStrategy = updateStrategy;
        this.message = message;
    }

    public String getCurrentVersion() {
        this.currentVersion = currentVersion == null ? "" : currentVersion;
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getNewVersion() {
        this.newVersion = newVersion == null ? "" : newVersion;
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getNewAppUrl() {
        this.newAppUrl = newAppUrl == null ? "" : newAppUrl;
        return newAppUrl;
    }

    public void setNewAppUrl(String newAppUrl) {
        this.newAppUrl = newAppUrl;
    }

    public String getUpdateStrategy() {
        this.updateStrategy = updateStrategy == null ? "" : updateStrategy;
        return updateStrategy;
    }

    public void setUpdateStrategy(String updateStrategy) {
        this.updateStrategy = updateStrategy;
    }

    public String getMessage() {
        this.message = message == null ? "" : message;
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
    /**
     * Checks the raw field, not getUpdateStrategy, and matches ENFORCE anywhere in the text. For
     * example, "ENFORCE_UPDATE" gives true and "OPTIONAL" gives false.
     */
    public boolean isEnforce() {
        return !Utils.isEmpty(updateStrategy) && updateStrategy.contains("ENFORCE");
    }
    
    /**
     * Overwrites all five fields from keys of the same names. optString yields "" for a missing
     * key, so an absent key clears an earlier value instead of keeping it. A null object changes
     * nothing and still returns this.
     */
    public UpdateInfo fromJson(JSONObject json) {
        if(json != null) {
            currentVersion = json.optString("currentVersion");
            newVersion = json.optString("newVersion");
            newAppUrl = json.optString("newAppUrl");
            updateStrategy = json.optString("updateStrategy");
            message = json.optString("message");
        }
        
        return this;
    }

    public UpdateInfo fromPushJson(JSONObject json) {
        if(json != null) {
            // The push layout carries no current version, so the fixed text "0.0" is stored. The
            // other keys differ from fromJson: version, url and description fill newVersion,
            // newAppUrl and message.
            currentVersion = "0.0";
            newVersion = json.optString("version");
            newAppUrl = json.optString("url");
            updateStrategy = json.optString("updateStrategy");
            message = json.optString("description");
        }

        return this;
    }
}
