/*
 * Holds the server's version record: an int version, a name and a log text. Setters only store the
 * values given.
 */
package com.priratix.zhclient.bean;

/**
 * 服务器版本信息
 */
public class VersionInfo {
    /**
     * Being an int, the version can be compared numerically, whereas the name is only text.
     */
    private int version;
    private String name;
    private String log;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
