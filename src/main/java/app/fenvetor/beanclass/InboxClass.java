/*
 * Holds one inbox row as mutable fields. Each setter stores its argument unchanged and the
 * matching getter returns it, with no validation or conversion, so the object carries whatever
 * values its caller supplied.
 */
package app.fenvetor.beanclass;

public class InboxClass {
    /**
     * All nine text fields are Strings and stay null until set, including the message time and
     * count. Any numeric handling of MsgCount is left to whoever reads it.
     */
    private String MsgTime,MsgCount,userName,distance,online_time,userImage,lastMsg,gender,strUserId;
    /**
     * Stays 0 unless setIsadmin is called, and no range is checked.
     */
    private int isadmin;

    public String getStrUserId() {
        return strUserId;
    }

    public void setStrUserId(String strUserId) {
        this.strUserId = strUserId;
    }

    public int getIsadmin() {
        return isadmin;
    }

    public void setIsadmin(int isadmin) {
        this.isadmin = isadmin;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getOnline_time() {
        return online_time;
    }

    public void setOnline_time(String online_time) {
        this.online_time = online_time;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getMsgTime() {
        return MsgTime;
    }

    public void setMsgTime(String msgTime) {
        MsgTime = msgTime;
    }

    public String getMsgCount() {
        return MsgCount;
    }

    public void setMsgCount(String msgCount) {
        MsgCount = msgCount;
    }
}
