/*
 * Holds the current user's profile in memory and moves it between the server, a per-user database
 * and per-user files. createRealAccount, createAnonymous or a successful loadFromCache fill
 * userData and install a database helper on the Service singleton; saveToCache and the refresh
 * methods depend on both. Refresh methods send a request through the Service's ServerClient and
 * copy the reply into userData. Bind-list refreshes also emit a UserStateUpdateEvent. The name of
 * the current user is kept in SDKSPManager preferences, not in userData, and it is what
 * loadFromCache reads back.
 */
package com.torneto.service.service.user;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torneto.service.SDKInitializer;
import com.torneto.service.SDKSPManager;
import com.torneto.service.database.MplanetDBOpenHelper;
import com.torneto.service.database.TermBindListTable;
import com.torneto.service.database.UserInfoTable;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.BindListReq;
import com.torneto.service.net.msg.server.BindListRsp;
import com.torneto.service.net.msg.server.GetHeadPortraitReq;
import com.torneto.service.net.msg.server.GetHeadPortraitRsp;
import com.torneto.service.net.msg.server.GetTextInfomationReq;
import com.torneto.service.net.msg.server.GetTextInformationRsp;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.net.msg.server.QueryBindInfoReq;
import com.torneto.service.net.msg.server.QueryBindInfoRsp;
import com.torneto.service.net.msg.server.ServerMessage;
import com.torneto.service.net.type.BindInfo;
import com.torneto.service.net.type.BindInfoNew;
import com.torneto.service.net.type.BindList;
import com.torneto.service.net.type.BindListNew;
import com.torneto.service.net.type.Jpeg;
import com.torneto.service.service.Service;
import com.torneto.service.service.event.UserStateUpdateEvent;
import com.torneto.service.service.param.QueryBindTermListParam;
import com.torneto.service.util.FileUtils;
import com.torneto.service.util.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UserDataManager {

    /**
     * Per-user files live in a data directory built from ROOT and the user name; the portrait is
     * always written and looked up under HEAD_FILE_NAME inside it.
     */
    public static final String ROOT = "account";
    public static final String HEAD_FILE_NAME = "portrait.jpg";

    /**
     * Null until one of createRealAccount, createAnonymous, clean or a successful loadFromCache
     * runs; almost every other method dereferences it without a check.
     */
    private UserData userData;

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * Joins ROOT and the current user name with File.pathSeparator and asks FileUtils for that
     * data directory, so userData and its user name must already be set.
     */
    private File getRootDir() {
        return FileUtils.getDataDir(ROOT + File.pathSeparator + getUserData().getUserName());
    }

    /**
     * Always returns true; the password is only kept in memory here. The database helper is named
     * after the user name and replaces whatever helper the Service held before.
     */
    public boolean createRealAccount(final String username, final String password) {
        UserData userdata = new UserData();
        userdata.setUserName(username);
        userdata.setPasswd(password);
        setUserData(userdata);
        createDBOpenHelper(getUserData().getUserName());

        return true;
    }

    /**
     * Each call builds a fresh helper and hands it to the Service, which other methods later fetch
     * through s.getDbOpenHelper().
     */
    private void createDBOpenHelper(String username) {
        Service s = Service.getInstance();
        MplanetDBOpenHelper dbOpenHelper = new MplanetDBOpenHelper(SDKInitializer.getContext(), username);
        s.setDbOpenHelper(dbOpenHelper);
    }

    /**
     * The in-memory user gets a random 11-digit name, but the database is always opened under the
     * fixed name "anonymous", so every anonymous session shares one database.
     */
    public boolean createAnonymous() {
        UserData userData = new UserData();
        userData.setUserName(getTmpName());
        setUserData(userData);
        createDBOpenHelper("anonymous");

        return true;
    }

    /**
     * Each of the 11 iterations appends '0' plus nextInt(10), a digit from 0 to 9, giving a string
     * such as "04718293650"; leading zeros are possible and uniqueness is not checked.
     */
    public static String getTmpName() {
        Random random = new Random();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < 11; i++) {
            buf.append((char) ('0' + random.nextInt(10)));
        }
        return buf.toString();
    }

    /**
     * Only replaces userData with an empty UserData; the Service's database helper and the name
     * stored in preferences are left as they were.
     */
    public boolean clean() {
        UserData userData = new UserData();
        setUserData(userData);
        return true;
    }


    /**
     * Reads the stored name that loadFromCache uses to find the cached account.
     */
    public String getCurrentUserName() {
        return SDKSPManager.getUserName();
    }

    public void setCurrentUserName(String userName) {
        SDKSPManager.setUserName(userName);
    }

    /**
     * Clearing the stored name makes the next loadFromCache return false; the quit flag is what
     * the bind-list refresh checks to empty the list when the server gives no reply.
     */
    public void delCurrentUser() {
        setCurrentUserName(null);
        Service.getInstance().getUserIdentityManager().setQuit(true);
    }

    /**
     * Returns false without touching any state when no name is stored or the database has no row
     * for it. On success it restores the user row, the bind list and the portrait path.
     */
    public boolean loadFromCache() {
        boolean result = false;
        Service s = Service.getInstance();
        String userName = getCurrentUserName();
        if (TextUtils.isEmpty(userName)) {
            return false;
        }
        // A helper is opened for the stored name first so the cached row can be read before
        // deciding whether to install it.
        MplanetDBOpenHelper dbOpenHelper = new MplanetDBOpenHelper(SDKInitializer.getContext(), userName);

        UserInfoTable userInfoTable = dbOpenHelper.getUserInfoTable();
        UserData tmp = userInfoTable.queryUserData(userName);
        // Only an existing row makes this helper the Service's active one; otherwise the previous
        // helper and userData stay in place.
        if (tmp != null) {
            s.setDbOpenHelper(dbOpenHelper);
            TermBindListTable termBindListTable = dbOpenHelper.getTermBindListTable();
            List<BindInfo> list = termBindListTable.queryBindList();
            tmp.setBindList(list);
            setUserData(tmp);
            // Runs after setUserData because the portrait path is derived from the restored user
            // name.
            loadHeadPortraitFromCache();
            result = true;
        }
        return result;
    }

    /**
     * Needs a database helper already installed on the Service and a non-null userData; it also
     * records the user name so a later loadFromCache finds this account. Always returns true.
     */
    public boolean saveToCache() {
        setCurrentUserName(userData.getUserName());

        Service s = Service.getInstance();

        MplanetDBOpenHelper dbOpenHelper = s.getDbOpenHelper();

        UserInfoTable userInfoTable = dbOpenHelper.getUserInfoTable();
        // Deleting before inserting turns the insert into a replace, so repeated saves keep one
        // row per user.
        userInfoTable.deleteUserInfo(userData);
        userInfoTable.insertUserInfo(userData);

        TermBindListTable termBindListTable = dbOpenHelper.getTermBindListTable();
        // The whole bind-list table is cleared and rewritten, so it mirrors the in-memory list
        // exactly, including an empty one.
        termBindListTable.deleteAllBindList();
        termBindListTable.insertBindList(userData.getBindList());

       return true;
    }

    /**
     * Saves to cache whether or not the HTTP refresh succeeded. After a failure the list that was
     * already in memory is written back, or an empty list if the quit branch cleared it.
     */
    public boolean updateBindListFromServer() {
        boolean result = updateBindListFromServerWithNewMethod();
        saveToCache();
        return result;
    }

    /**
     * 旧接口 socket 长连接
     */
    private boolean updateBindListFromServerWithOldMethod() {
        // Asks for the bind list over the TCP connection. A reply with no list or no binds still
        // counts as success: the user gets an empty list and the event is emitted.
        boolean result = false;
        Service s = Service.getInstance();
        ServerClient client = s.getServerClient();
        BindListReq req = new BindListReq();
        ServerMessage rspMessage = client.sendTcpMessage(req);
        if (rspMessage == null) {
            return false;
        } else if (rspMessage instanceof BindListRsp) {
            BindListRsp rsp = (BindListRsp) rspMessage;
            BindList tmpList = rsp.getList();
            List<BindInfo> bindList = null;

            if (tmpList != null && tmpList.getBinds() != null) {
                bindList = tmpList.getBinds();
            }

            if (bindList == null) {
                bindList = new ArrayList<>();
            }

            userData.setBindList(bindList);

            UserStateUpdateEvent e = new UserStateUpdateEvent(
                    s.getUserIdentity(),
                    s.getUserData(),
                    true);
            s.emitServiceEvent(e);
            result = true;
        } else {
            Logger.log("Wait BindListRsp, buf receive:%s", String.valueOf(rspMessage));
        }
        return result;
    }


    /**
     * 新接口 http 短连接
     */
    private boolean updateBindListFromServerWithNewMethod() {
        // Sends the user name and the client's session ID as a JSON body over HTTP. The reply is
        // parsed as BindListNew, and each entry is converted into a BindInfo before it replaces
        // the user's bind list.
        boolean result = false;
        Service s = Service.getInstance();
        ServerClient client = s.getServerClient();
        QueryBindTermListParam param = new QueryBindTermListParam();
        param.setUserID(getUserData().getUserName());
        param.setSession(client.getSessionID());
        MPlanetMessage response = client.sendHttpMessage4json("", param.getReq());
        if (null == response) {
            Logger.verbose("获取绑定列表 null == rsp");
            // After delCurrentUser has set the quit flag, a missing reply empties the list so
            // saveToCache does not persist the old bindings; otherwise the old list is kept.
            if (s.getUserIdentityManager().isQuit()) {
                List<BindInfo> bindList = new ArrayList<>();
                userData.setBindList(bindList);
                Logger.verbose("获取绑定列表 rsp返回为空" + s.getUserIdentity());
            }
            return false;
        } else if (response instanceof HttpResponseMessage) {

            String responseContent = ((HttpResponseMessage)response).getResponseContent();
            BindListNew bindInfo = new BindListNew();
            try {
                Type type = new TypeToken<BindListNew>(){}.getType();
                Gson gson = new Gson();
                // Gson returns null for empty content and throws JsonSyntaxException for malformed
                // JSON. Both cases return false with userData unchanged.
                bindInfo = gson.fromJson(responseContent, type);
                Logger.verbose("获取绑定列表 " + responseContent);
                if (null != bindInfo) {
                } else {
                    return false;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return false;
            }

            List<BindInfoNew> tmpList = bindInfo.getBindList();
            List<BindInfo> bindList = new ArrayList<>();
            // A reply without a bind list is a failure and leaves the previous list in place,
            // unlike an empty list, which replaces it.
            if (tmpList == null) {
                return false;
            }
            for (BindInfoNew item : tmpList) {
                BindInfo newBType = new BindInfo();
                // The server's sn value fills both userName and sn on the converted entry.
                newBType.setUserName(item.getSn());
                newBType.setWifiName(item.getSsid());
                newBType.setUid(item.getUid());
                newBType.setWorkState(item.getState());
                newBType.setIdName(item.getName());
                newBType.setImsi(item.getImsi());
                newBType.setWarning(item.getWarning());
                newBType.setLatitude(item.getLatitude());
                newBType.setLongitude(item.getLongitude());
                newBType.setWork_hour(item.getWork_hour());
                newBType.setFuel(item.getFuel());
                newBType.setModule(item.getModule());
                newBType.setSerial(item.getSerial());
                newBType.setMc_type1(item.getMc_type1());
                newBType.setMc_type2(item.getMc_type2());
                newBType.setMc_type3(item.getMc_type3());
                newBType.setMc_module(item.getMc_module());
                newBType.setOwner(item.getOwner());
                newBType.setLive_type(item.getLive_type());
                newBType.setVideo(item.getVideo());
                newBType.setMachine_state(item.getMachine_state());

                // The server's id field is stored as car_id.
                newBType.setCar_id(item.getId());
                newBType.setSn(item.getSn());
                newBType.setDevices_id(item.getDevices_id());
                newBType.setRail_id(item.getRail_id());
                newBType.setMotorcade_id(item.getMotorcade_id());
                newBType.setMotorcade_name(item.getMotorcade_name());
                newBType.setWarning_sw(item.getWarning_sw());
                newBType.setWork_hour_total(item.getWork_hour_total());
                newBType.setWorked_hour(item.getWorked_hour());
                bindList.add(newBType);
            }
            userData.setBindList(bindList);

            // Listeners are told of the new list only after userData has been updated, since the
            // event carries the Service's current user data.
            UserStateUpdateEvent e = new UserStateUpdateEvent(
                    s.getUserIdentity(),
                    s.getUserData(),
                    true);
            s.emitServiceEvent(e);
            result = true;
        } else {
            // Any other message type returns false and leaves userData unchanged.
            Logger.log("Wait QueryBindInfoRsp, buf receive:%s", String.valueOf(response));
        }
        return result;
    }

    /**
     * 新接口 socket 长连接
     */
    private boolean updateBindListFromServerWithSocketMethod() {
        // Same flow and field mapping as the HTTP refresh, but the request goes over the TCP
        // connection and the JSON is taken from a QueryBindInfoRsp. The quit check on a missing
        // reply works the same way.
        boolean result = false;
        Service s = Service.getInstance();
        ServerClient client = s.getServerClient();
        QueryBindInfoReq req = new QueryBindInfoReq();
        ServerMessage rspMessage = client.sendTcpMessage(req);

        if (null == rspMessage) {
            Logger.verbose("Socket 获取绑定列表 rsp返回为空");
            if (s.getUserIdentityManager().isQuit()) {
                List<BindInfo> bindList = new ArrayList<>();
                userData.setBindList(bindList);
                Logger.verbose("获取绑定列表 rsp返回为空" + s.getUserIdentity());
            }
            return false;
        } else if (rspMessage instanceof QueryBindInfoRsp) {
            String responseContent = ((QueryBindInfoRsp)rspMessage).getJsonContent();
            Logger.log(responseContent);
            BindListNew bindInfo = new BindListNew();
            try {
                Type type = new TypeToken<BindListNew>(){}.getType();
                Gson gson = new Gson();
                bindInfo = gson.fromJson(responseContent, type);
                Logger.verbose("Socket获取绑定列表 " + responseContent);
                if (null != bindInfo) {
                } else {
                    return false;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return false;
            }

            List<BindInfoNew> tmpList = bindInfo.getBindList();
            List<BindInfo> bindList = new ArrayList<>();
            if (tmpList == null) {
                return false;
            }
            for (BindInfoNew item : tmpList) {
                BindInfo newBType = new BindInfo();
                newBType.setUserName(item.getSn());
                newBType.setWifiName(item.getSsid());
                newBType.setUid(item.getUid());
                newBType.setWorkState(item.getState());
                newBType.setIdName(item.getName());
                newBType.setImsi(item.getImsi());
                newBType.setWarning(item.getWarning());
                newBType.setLatitude(item.getLatitude());
                newBType.setLongitude(item.getLongitude());
                newBType.setWork_hour(item.getWork_hour());
                newBType.setFuel(item.getFuel());
                newBType.setModule(item.getModule());
                newBType.setSerial(item.getSerial());
                newBType.setMc_type1(item.getMc_type1());
                newBType.setMc_type2(item.getMc_type2());
                newBType.setMc_type3(item.getMc_type3());
                newBType.setMc_module(item.getMc_module());
                newBType.setOwner(item.getOwner());
                newBType.setLive_type(item.getLive_type());
                newBType.setVideo(item.getVideo());
                newBType.setMachine_state(item.getMachine_state());

                newBType.setCar_id(item.getId());
                newBType.setSn(item.getSn());
                newBType.setDevices_id(item.getDevices_id());
                newBType.setRail_id(item.getRail_id());
                newBType.setMotorcade_id(item.getMotorcade_id());
                newBType.setMotorcade_name(item.getMotorcade_name());
                newBType.setWarning_sw(item.getWarning_sw());
                newBType.setWork_hour_total(item.getWork_hour_total());
                newBType.setWorked_hour(item.getWorked_hour());
                bindList.add(newBType);
            }
            userData.setBindList(bindList);

            UserStateUpdateEvent e = new UserStateUpdateEvent(
                    s.getUserIdentity(),
                    s.getUserData(),
                    true);
            s.emitServiceEvent(e);
            result = true;
        } else {
            Logger.log("Wait QueryBindInfoRsp, buf receive:%s", String.valueOf(rspMessage));
        }
        return result;
    }

    /**
     * Uses sendRequest, not the TCP or HTTP calls used elsewhere. A null or unexpected reply
     * returns false with the profile unchanged.
     */
    public boolean updateTextInfoFromServer() {
        boolean result = false;
        Service s = Service.getInstance();
        ServerClient client = s.getServerClient();

        GetTextInfomationReq req = new GetTextInfomationReq();

        MPlanetMessage rspMessage = client.sendRequest(req);
        if (rspMessage instanceof GetTextInformationRsp) {
            GetTextInformationRsp rsp = (GetTextInformationRsp) rspMessage;

            userData.setNickname(rsp.getNickname());

            // Sex.fromByte converts the raw byte from the reply.
            userData.setSex(Sex.fromByte(rsp.getSex()));

            // Only the value 1 counts as enabled; for example, a flag of 0 or 2 is stored as
            // false.
            userData.setRecvPushMessage(rsp.getIsAcceptNotification() == 1 ? true : false);
            userData.setRecvLiveTelecastInvitation(rsp.getIsAcceptRemoteViewing() == 1 ? true : false);
            userData.setGoldNum(rsp.getGold());
            userData.setJson(rsp.getThirdPartInfoString().getJson());

            result = true;
        }
        return result;
    }

    /**
     * Fetches the portrait for the current user name over TCP and writes it to the per-user
     * directory. The in-memory file reference changes only when the write succeeds.
     */
    public boolean updateHeadPortraitFromServer() {
        boolean result = false;
        Service s = Service.getInstance();
        ServerClient client = s.getServerClient();
        GetHeadPortraitReq req = new GetHeadPortraitReq();

        req.setUserName(getUserData().getUserName());

        MPlanetMessage rspMessage = client.sendTcpMessage(req);
        if (rspMessage instanceof GetHeadPortraitRsp) {
            GetHeadPortraitRsp rsp = (GetHeadPortraitRsp) rspMessage;
            Jpeg jpeg = rsp.getJpeg();
            File file = new File(getRootDir(), HEAD_FILE_NAME);
            result = FileUtils.saveJpegToFile(file, jpeg);
            if (result) {
                userData.setHeadPortraitFile(file);
            }
        }
        return result;
    }

    /**
     * Only points userData at the expected path; it does not check that the file exists, so the
     * result is always true.
     */
    private boolean loadHeadPortraitFromCache() {
        File file = new File(getRootDir(), HEAD_FILE_NAME);
        userData.setHeadPortraitFile(file);
        return true;
    }

    /**
     * Writes the JPEG to the same path the other portrait methods use, but does not update
     * userData's portrait file reference.
     */
    public boolean saveHeadPortrait(Jpeg jpeg) {
        File file = new File(getRootDir(), HEAD_FILE_NAME);
        return FileUtils.saveJpegToFile(file, jpeg);
    }
}
