/*
 * Holds one firmware record that is filled only through setters and has no getters, so toString is
 * the only way its values are read; it prints the name, version, title and file url but not the
 * content or description.
 */
package com.ixvirex.chuanyin.firmware;

/**
 * Band firmware offered by the server (mcd 106001): package name, release notes, version,
 * description, file url and title.
 */
public class Firmware {
    /**
     * Every field stays null until its setter is called, and toString then prints the text "null"
     * for it.
     */
    private String name;
    private String content;
    private String currentVer;
    private String description;
    private String fileUrl;
    private String title;

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCurrentVer(String currentVer) {
        this.currentVer = currentVer;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Firmware{name=" + name + ", currentVer=" + currentVer + ", title=" + title
                + ", fileUrl=" + fileUrl + "}";
    }
}
