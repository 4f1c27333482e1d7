/*
 * Carries one user entry as a plain mutable holder. Every setter stores its argument as given and
 * the paired getter returns it, with nothing derived or checked. Constants keeps two lists of this
 * type, NearbyList and FavList, so the same shape serves both.
 */
package app.fenvetor.beanclass;

public class NearbyClass {
    /**
     * All ten text fields are null until their setters run. strOnline and profile_status are kept
     * as text, so they must be compared as strings, not as numbers.
     */
    private String userName,userImage,gender,role,travel,strUserid,orientation,visibleTo,profile_status,strOnline;
    /**
     * Favorite is text rather than a boolean, so callers get back whatever marker string was
     * stored.
     */
    private String Favorite,host;
    /**
     * These are the only numeric fields. Both default to 0, which cannot be told apart from an
     * explicit 0 passed to setAge or setDis.
     */
    private int Age,dis;

    public int getDis() {
        return dis;
    }

    public void setDis(int dis) {
        this.dis = dis;
    }

    public String getVisibleTo() {
        return visibleTo;
    }

    public void setVisibleTo(String visibleTo) {
        this.visibleTo = visibleTo;
    }

    public String getProfile_status() {
        return profile_status;
    }

    public void setProfile_status(String profile_status) {
        this.profile_status = profile_status;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        Age = age;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getTravel() {
        return travel;
    }

    public void setTravel(String travel) {
        this.travel = travel;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getStrUserid() {
        return strUserid;
    }

    public String getFavorite() {
        return Favorite;
    }

    public void setFavorite(String favorite) {
        Favorite = favorite;
    }

    public void setStrUserid(String strUserid) {
        this.strUserid = strUserid;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
