/*
 * Holds four profile strings with no getters. Gson reads the private fields directly, so their
 * names, such as userName, become the JSON keys.
 */
package com.alnelia.nuan3.core;

// 好友/用户信息，Gson写成json交给游戏
public class Friend {

    private String userName;
    private String openId;
    private String gender;
    private String pictureUrl;

    public Friend(String userName, String openId, String gender, String pictureUrl) {
        this.userName = userName;
        this.openId = openId;
        this.gender = gender;
        this.pictureUrl = pictureUrl;
    }
}
