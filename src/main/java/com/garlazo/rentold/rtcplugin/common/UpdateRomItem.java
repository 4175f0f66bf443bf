package com.garlazo.rentold.rtcplugin.common;

/**
 * One entry of the ROM server's list, filled by gson.
 */
public class UpdateRomItem {
    private String name;
    private String ver;

    public String getName() {
        return name;
    }

    public String getVer() {
        return ver;
    }
}
