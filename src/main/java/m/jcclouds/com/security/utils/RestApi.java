/*
 * Builds the RestNotify objects the screens hand to addFlag. create sets the reqType and a URL
 * made of the server_url string plus the path, and attaches the login token when asked and one is
 * held; the public methods then add their form fields. Some also set params, which carry data for
 * the reply handler rather than the server, and uploadFile adds a file path and a progress
 * listener. Loading the class installs the shared reply interceptor, so it is in place before the
 * first request is built.
 */
package m.jcclouds.com.security.utils;

import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.util.ProgressHelper;
import m.jcclouds.com.security.R;

/**
 * Builds every server request. Each method's name is the path it posts to, and its reqType is
 * the one dataCallBack checks.
 */
public class RestApi {

    static {
        // Every reply passes here first, so an expired login is caught on any screen.
        RestActivity.setEventIntercept(new CommonNotify.EventIntercept());
    }

    private static RestNotify create(int reqType, String name, boolean token) {
        // Reads server_url through AppManager.getTop(), so that call must return a live activity
        // whenever a request is built.
        RestNotify req = new RestNotify(reqType, AppManager.getTop().getString(R.string.server_url) + name);
        // A logged-out user has no token to send.
        if (token && UserInfo.token != null) {
            req.fields.put("token", UserInfo.token);
        }
        return req;
    }

    public static RestNotify login(String username, String password) {
        // Sent without a token, since this is the call that logs the user in.
        RestNotify req = create(1, "login", false);
        req.fields.put("username", username);
        req.fields.put("password", password);
        return req;
    }

    public static RestNotify pwd_modify(String old_password, String new_password) {
        RestNotify req = create(2, "pwd_modify", true);
        req.fields.put("old_password", old_password);
        req.fields.put("new_password", new_password);
        return req;
    }

    public static RestNotify join_get() {
        return create(3, "join_get", true);
    }

    /**
     * The join map rides along as params, so the reply handler knows the servicer it belongs to.
     */
    public static RestNotify orderWait_get(HashMap join) {
        RestNotify req = create(4, "orderWait_get", true);
        req.params = join;
        return req;
    }

    public static RestNotify problem_post(String content) {
        RestNotify req = create(5, "problem_post", true);
        req.fields.put("content", content);
        return req;
    }

    public static RestNotify orderList_get(int pageIndex, int pageSize) {
        // orderList_get(2, 20) sends pageIndex "2" and pageSize "20" and keeps the Integer 2 in
        // params.
        return page(create(6, "orderList_get", true), pageIndex, pageSize);
    }

    public static RestNotify log_get(int pageIndex, int pageSize) {
        // Pages the same way as orderList_get but under reqType 8.
        return page(create(8, "log_get", true), pageIndex, pageSize);
    }

    /**
     * Adds the paging fields; params holds "pageIndex" so the reply can be checked against it.
     */
    private static RestNotify page(RestNotify req, int pageIndex, int pageSize) {
        // Fields are strings for the form body, while params keeps an Integer, which is why reply
        // handlers cast it with (int).
        req.fields.put("pageIndex", String.valueOf(pageIndex));
        req.fields.put("pageSize", String.valueOf(pageSize));
        HashMap params = new HashMap();
        params.put("pageIndex", pageIndex);
        req.params = params;
        return req;
    }

    public static RestNotify region_get() {
        // Public lookups such as this one, productList_get and checkVersion send no token.
        return create(9, "region_get", false);
    }

    public static RestNotify productList_get(String region_id, HashMap city) {
        RestNotify req = create(10, "productList_get", false);
        req.fields.put("region_id", region_id);
        // The city map comes back with the reply as params; only region_id reaches the server.
        req.params = city;
        return req;
    }

    public static RestNotify checkVersion() {
        return create(13, "checkVersion", false);
    }

    public static RestNotify order_get(String orders_id) {
        RestNotify req = create(15, "order_get", true);
        req.fields.put("orders_id", orders_id);
        return req;
    }

    public static RestNotify ordersLog_get(String orders_id, HashMap order) {
        RestNotify req = create(16, "ordersLog_get", true);
        req.fields.put("orders_id", orders_id);
        // The order map comes back with the reply as params; only orders_id is sent.
        req.params = order;
        return req;
    }

    /**
     * Multipart upload of the file at path; params holds type so the reply knows which image it is.
     */
    public static RestNotify uploadFile(String path, int type, ProgressHelper.UIProgressRequestListener listener) {
        RestNotify req = create(18, "uploadFile", true);
        req.fields.put("type", String.valueOf(type));
        // params is the Integer type while the field carries its string form: type 2 sends "2" and
        // params holds 2.
        req.params = type;
        req.filePath = path;
        req.progressListener = listener;
        return req;
    }

    /**
     * Copies all ten arguments one to one into fields of the same names, with no checks, so what
     * the caller passes is what is posted.
     */
    public static RestNotify join_post(String servicer_name, String servicer_fullname, String lawer, String linkman,
                                       String linktel, String address, String thumb, String servicer_dscr,
                                       String business_license, String region_product_ids) {
        RestNotify req = create(19, "join_post", true);
        req.fields.put("servicer_name", servicer_name);
        req.fields.put("servicer_fullname", servicer_fullname);
        req.fields.put("lawer", lawer);
        req.fields.put("linkman", linkman);
        req.fields.put("linktel", linktel);
        req.fields.put("address", address);
        req.fields.put("thumb", thumb);
        req.fields.put("servicer_dscr", servicer_dscr);
        req.fields.put("business_license", business_license);
        req.fields.put("region_product_ids", region_product_ids);
        return req;
    }

    /**
     * The order actions from here on each post orders_id, plus a reason or content where named,
     * under reqTypes 20 to 25 in order.
     */
    public static RestNotify order_ok(String orders_id) {
        RestNotify req = create(20, "order_ok", true);
        req.fields.put("orders_id", orders_id);
        return req;
    }

    public static RestNotify order_cancel(String orders_id, String reason) {
        RestNotify req = create(21, "order_cancel", true);
        req.fields.put("orders_id", orders_id);
        req.fields.put("reason", reason);
        return req;
    }

    public static RestNotify service_ok(String orders_id) {
        RestNotify req = create(22, "service_ok", true);
        req.fields.put("orders_id", orders_id);
        return req;
    }

    public static RestNotify service_cancel(String orders_id, String reason) {
        RestNotify req = create(23, "service_cancel", true);
        req.fields.put("orders_id", orders_id);
        req.fields.put("reason", reason);
        return req;
    }

    public static RestNotify service_instruction(String orders_id, String content) {
        RestNotify req = create(24, "service_instruction", true);
        req.fields.put("orders_id", orders_id);
        req.fields.put("content", content);
        return req;
    }

    public static RestNotify service_finish(String orders_id, String content) {
        RestNotify req = create(25, "service_finish", true);
        req.fields.put("orders_id", orders_id);
        req.fields.put("content", content);
        return req;
    }
}
