/*
 * Stores one wink entry as a plain mutable holder. Its setters keep their arguments unchanged and
 * its getters hand them back, with no checks. Constants.WinkList is declared to hold instances of
 * it.
 */
package app.fenvetor.beanclass;

public class WinkClass {
    /**
     * Distance and winkTime are Strings, so any formatting or parsing happens outside this class,
     * and all seven fields start as null.
     */
    private String userName,distance,winkTime,userImage,strOnline,strUserid,strGender;
    /**
     * Stays 0 until setIsAdmin stores another value.
     */
    private int isAdmin;

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getStrGender() {
        return strGender;
    }

    public void setStrGender(String strGender) {
        this.strGender = strGender;
    }

    public String getStrUserid() {
        return strUserid;
    }

    public void setStrUserid(String strUserid) {
        this.strUserid = strUserid;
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

    public String getWinkTime() {
        return winkTime;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getStrOnline() {
        return strOnline;
    }

    public void setStrOnline(String strOnline) {
        this.strOnline = strOnline;
    }

    public void setWinkTime(String winkTime) {
        this.winkTime = winkTime;
    }
}
