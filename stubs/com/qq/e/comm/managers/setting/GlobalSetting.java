/* Stand-in for the ad SDK's global settings: it keeps the channel. */
package com.qq.e.comm.managers.setting;

public class GlobalSetting {

    private static int channel;

    public static void setChannel(int channel) {
        GlobalSetting.channel = channel;
    }
}
