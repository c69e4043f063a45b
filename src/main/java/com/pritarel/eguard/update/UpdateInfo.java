/*
 * A plain holder filled through setters, with every field null until set. Nothing here compares
 * the version with the installed one or checks the url.
 */
package com.pritarel.eguard.update;

/**
 * The app version the server offers: its version name, a description and the file's url.
 */
public class UpdateInfo {

    private String version;
    private String description;
    private String url;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
