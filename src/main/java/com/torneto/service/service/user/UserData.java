/*
 * Holds a user's account profile in memory: login name, password, nickname, creation time, gold
 * count, sex, head portrait file and a list of BindInfo entries, plus two notification preferences
 * and third-party login details. The preferences are stored as booleans. Static parser methods
 * convert them to and from an integer form in which 0 means yes and 1 means no.
 */
package com.torneto.service.service.user;

import com.torneto.service.net.type.BindInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserData {

    private String createTime;
    private String userName;
    private String passwd;
    private String nickname;
    private long goldNum;
    private Sex sex;
    private File headPortraitFile;

    /**
     * Starts empty, but setBindList can store null; isHasBindList copes with both.
     */
    private List<BindInfo> bindList = new ArrayList<BindInfo>();

    /**
     * 是否接收更新推送消息(1=否，0=是)
     */
    private boolean recvPushMessage = false;
    /**
     * 是否接收私人直播消息邀请(1=否，0=是)
     */
    private boolean recvLiveTelecastInvitation = false;
    /**
     * 第三方登录类型
     */
    private int thirdPartLoginType = -1;
    /**
     * 第三方uid
     */
    private String thirdPartLoginUid = "";
    /**
     * 第三方登录json串
     */
    private String json = "";

    public UserData() {
        // Sex defaults to SECRET, so getSex returns null only if setSex was passed null.
        sex = Sex.SECRET;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public File getHeadPortraitFile() {
        return headPortraitFile;
    }

    public void setHeadPortraitFile(File headPortraitFile) {
        this.headPortraitFile = headPortraitFile;
    }

    public List<BindInfo> getBindList() {
        return bindList;
    }

    public void setBindList(List<BindInfo> bindList) {
        this.bindList = bindList;
    }

    public void setGoldNum(long goldNum) {
        this.goldNum = goldNum;
    }

    public long getGoldNum() {
        return goldNum;
    }

    public boolean isRecvPushMessage() {
        return recvPushMessage;
    }

    public void setRecvPushMessage(boolean recvPushMessage) {
        this.recvPushMessage = recvPushMessage;
    }

    public boolean isRecvLiveTelecastInvitation() {
        return recvLiveTelecastInvitation;
    }

    public void setRecvLiveTelecastInvitation(boolean recvLiveTelecastInvitation) {
        this.recvLiveTelecastInvitation = recvLiveTelecastInvitation;
    }

    public boolean isHasBindList() {
        List<BindInfo> bindList = getBindList();
        // True only for a non-null list with at least one entry.
        return bindList != null && !bindList.isEmpty();
    }

    public boolean isVip() {
        // VIP status is derived solely from having at least one binding.
        return isHasBindList();
    }

    public static boolean parserRecvPushMessage(int isRecv) {
        // The integer 0 decodes to true; every other value, not only 1, decodes to false.
        return isRecv == 0;
    }

    public static int parserRecvPushMessage(boolean isRecv) {
        // Inverse encoding: true becomes 0 and false becomes 1.
        return isRecv ? 0 : 1;
    }

    public static boolean parserRecvLiveTelecastInvitation(int isRecv) {
        // Uses the same rule as the push-message preference.
        return isRecv == 0;
    }

    public static int parserRecvLiveTelecastInvitation(boolean isRecv) {
        return isRecv ? 0 : 1;
    }

    public int getThirdPartLoginType() {
        return thirdPartLoginType;
    }

    public void setThirdPartLoginType(int thirdPartLoginType) {
        this.thirdPartLoginType = thirdPartLoginType;
    }

    public String getThirdPartLoginUid() {
        return thirdPartLoginUid;
    }

    public void setThirdPartLoginUid(String thirdPartLoginUid) {
        this.thirdPartLoginUid = thirdPartLoginUid;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
