/*
 * Collects process-wide values in static fields: endpoint addresses built by appending a script
 * name to one base address, bare string keys and values, and mutable lists of the bean types
 * shared by every class that reads them. The base is read from the fenvetor.baseurl system
 * property once, when the class is first loaded. Setting that property later does not change the
 * endpoints already built.
 */
package app.fenvetor.constants;

import app.fenvetor.beanclass.InboxClass;
import app.fenvetor.beanclass.NearbyClass;
import app.fenvetor.beanclass.WinkClass;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**
     * Must stay declared above the endpoint fields, because static initializers run in textual
     * order. For example, REGISTER becomes the base followed directly by register.php, so a
     * property value without a trailing slash would join the file name onto the last path segment.
     */
    private static String BASEURL = System.getProperty("fenvetor.baseurl", "https://www.sample-host.example/service/api/");
    public static String IMAGELINK = "imagelink";
    public static String PREF = "pref";
    public static String REGISTER = BASEURL+"register.php";
    public static String LOGIN = BASEURL+"login.php";
    public static String FORGOTPASSWORD = BASEURL+"forgot_pasword.php";
    public static String UPDATEPROFILE = BASEURL+"update_profile.php";
    public static String GETUSERLIST = BASEURL+"get_user_list.php";
    public static String GETPROFILE = BASEURL+"get_profile.php";
    public static String FAVORITE = BASEURL+"fav.php";
    public static String ADDWINK = BASEURL+"add_wink.php";
    public static String BLOCKURL = BASEURL+"block.php";
    public static String ADDONLINETIME = BASEURL+"add_online_time.php";
    public static String GETWINKSLIST = BASEURL+"get_winks_list.php";
    public static String GETONLINESTATUS = BASEURL+"get_online_status.php";
    public static String GETUSERDATA = BASEURL+"get_users_data.php";
    public static String BLOCK_STATUS = BASEURL+"block_status.php";
    public static String SENDMESSAGE = BASEURL+"send_msg.php";
    public static String RECEIVEMESSAGE = BASEURL+"receive_msg.php";
    public static String GETCHATLIST = BASEURL+"get_chat_list.php";
    public static String UPDATEDELETEIMAGE = BASEURL+"update_delete_img.php";
    public static String DELETECHATLIST = BASEURL+"delete_chatlist.php";

    /**
     * Unlike the endpoint fields, these are bare strings with no base prefix. None of the fields
     * in this class is final, so any class can reassign them at runtime.
     */
    public static String USERID = "userid";
    public static String PROFILEIMAGE = "profileimage";
    public static String PROFILEIMAGESTRING = "profileimagestring";
    public static String EMAIL = "email";
    public static String DOB = "dob";
    public static String DISPLAYNAME = "displayname";
    public static String LATITUDE = "latitude";
    public static String LONGITUDE = "longitude";
    public static String HEADLINE = "headline";
    public static String ORIENTATION = "orientation";
    public static String VISIBLE_TO = "visible_to";
    public static String ROLE = "role";
    public static String HEIGHT = "height";
    public static String WEIGHT = "weight";
    public static String HOST = "host";
    public static String TRAVEL = "travel";
    public static String DISTANCE = "distance";
    public static String ABOUT = "about";
    public static String NOTIFICATION = "notification";
    public static String BLOCK = "block";
    public static String ONLINE_TIME = "online_time";
    public static String CHECKLOGIN = "no";
    public static String GENDER = "gender";

    public static String REGID = "regid";

    /**
     * Each list is created empty once per process and shared by reference. ArrayList is not
     * synchronized, and nothing here fills or clears these lists, so their contents depend
     * entirely on callers.
     */
    public static List<NearbyClass> NearbyList = new ArrayList<>();
    public static List<NearbyClass> FavList = new ArrayList<>();
    public static List<WinkClass> WinkList = new ArrayList<>();
    public static List<String> fragmentList = new ArrayList<>();


    public static List<InboxClass> inboxList = new ArrayList<>();

    public static String MinAge = "minage";
    public static String MaxAge = "maxage";
    public static String CANHOST = "canhost";
    public static String CANTRAVEL = "cantravel";
    public static String isFiltered = "isfiltered";
    public static String onlineNow = "onlinenow";

    public static String checkData = "checkdata";
}
