/*
 * Wraps the app's calls to two ordering backends: payment methods, offers, totals, orders,
 * payments, promo codes, token refresh, login and push-device registration. Each request runs
 * asynchronously through WebServiceCalls, and the result reaches the caller through a callback.
 * Responses are parsed into HashMaps or lists with Helpers.breakJsonObject and
 * Helpers.breakJsonArray, and a parse failure is usually reported as false or as an empty map or
 * list. State is shared through static fields: pullUserDetail fills LoginActivity.userDetailDict,
 * whose "userid" entry later calls send, and several methods read Helpers.settings, which in this
 * class only fetchPaymentMethods assigns.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields; results arrive through callback arguments or, for
 * registerDevice, through the Helpers.registeredFirebaseToken flag.
 */
public class HznCalls {

    /**
     * Rebuilds Helpers.paymentArray from the server or, on the card-service branch, delegates to
     * Square.fetchSquareCards; the callback gets true when the list was loaded.
     */
    public static void fetchPaymentMethods(final Helpers.BoolCallback boolCallback) {
        // Clearing first means a reader of paymentArray during the request sees an empty list
        // rather than the previous cards, and it stays empty when parsing fails.
        Helpers.paymentArray.clear();
        // The Square branch is taken only when api_src is "square" and the current location has a
        // non-null network id; its result flag is passed through unchanged.
        if (Helpers.api_src.equals("square") && OrderTypeActivity.currLocation.getNtwkid() != null) {
            Square.fetchSquareCards(new Helpers.BoolCallback() {
                @Override
                public void onReturn(Boolean bool) {
                    boolCallback.onReturn(bool);
                }
            });
        } else {
            // Assigns Helpers.settings, which removeInvalidPaymentMethod, hollownestLogin,
            // pullUserDetail and registerDevice read without assigning it themselves.
            Helpers.settings = AppApplication.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            String reqID = Helpers.settings.getString("reqID", "");
            // The request id is created once, as 6 random characters, and persisted under "reqID",
            // so later calls on this install send the same value.
            if (reqID.equals("")) {
                reqID = CreateObjects.createRandomStr(6);
                SharedPreferences.Editor editor = Helpers.settings.edit();
                editor.putString("reqID", reqID);
                editor.apply();
            }

            Map<String, String> params = new HashMap<>();
            params.put("userid", (String) LoginActivity.userDetailDict.get("userid"));
            params.put("reqID", reqID);
            WebServiceCalls.callToAPI("https://www.ordering-support.example/orderApi/index.php/api/pullUserMethods", params, new WebServiceCalls.VolleyCallback() {
                @Override
                public void onReturn(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A missing or non-array "desc" throws here and reports false.
                        JSONArray payArray = obj.getJSONArray("desc");
                        ArrayList<HashMap<String, Object>> pays = Helpers.breakJsonArray(payArray);
                        // Assigns a new list object instead of filling the cleared one, so a
                        // reference to the old list held elsewhere will not see the new cards.
                        Helpers.paymentArray = CreateObjects.createCreditCards(pays);
                        boolCallback.onReturn(true);
                    } catch (JSONException e) {
                        Log.e("fetchPaymentMethods", e.toString());
                        boolCallback.onReturn(false);
                    }
                }
            });
        }
    }

    /**
     * Asks the server to check the user's offers against a location, order type and line items,
     * and returns them with the valid ones first; Checkout_Activity.userOffers is cleared before
     * the request.
     */
    public static void fetchUserOffers(String orderID, String locationID, ArrayList<HashMap<String, Object>> items, final Helpers.OffersCallback offersCallback) {
        Checkout_Activity.userOffers.clear();
        JSONObject params = new JSONObject();
        try {
            params.put("locationId", locationID);
            params.put("orderTypeId", orderID);
            // Each HashMap in items becomes one JSON object in the "lineItems" array.
            params.put("lineItems", new JSONArray(items));

            // The request carries the headers from WebServiceCalls.buildHeaders, and the response
            // is read as a top-level JSON array.
            WebServiceCalls.jsonCallArrayResponse("https://api.ordering-platform.example/order/user-offer/validate", params, (HashMap) WebServiceCalls.buildHeaders(), new WebServiceCalls.VolleyCallback() {
                @Override
                public void onReturn(String response) {
                    try {
                        JSONArray offers = new JSONArray(response);
                        ArrayList<HashMap<String, Object>> jsonOffs = Helpers.breakJsonArray(offers);
                        ArrayList<CustomObjects.UserOffer> userOffs = CreateObjects.createUserOffers(jsonOffs);
                        ArrayList<CustomObjects.UserOffer> validOffs = new ArrayList<>();
                        ArrayList<CustomObjects.UserOffer> invalOffs = new ArrayList<>();
                        // A stable partition: for offers [A invalid, B valid, C invalid, D valid],
                        // validOffs ends as [B, D] and invalOffs as [A, C], and the joined result
                        // is [B, D, A, C].
                        for (CustomObjects.UserOffer o : userOffs) {
                            if (o.isValid()) {
                                validOffs.add(o);
                            } else {
                                invalOffs.add(o);
                            }
                        }
                        // valid offers first, invalid ones after
                        validOffs.addAll(invalOffs);
                        offersCallback.onReturn(validOffs);
                    } catch (JSONException e) {
                        Log.e("fetchUserOffers", e.toString());
                        // On an unparsable response the callback still fires, with an empty list.
                        offersCallback.onReturn(new ArrayList<CustomObjects.UserOffer>());
                    }
                }
            });
        } catch (AuthFailureError ex) {
            // An AuthFailureError while setting up the request is only printed.
            System.out.println("AuthFailureError: " + ex);
        } catch (JSONException e) {
            // A JSONException while building the request body is rethrown unchecked to the caller
            // of fetchUserOffers rather than passed to the callback.
            throw new RuntimeException(e);
        }
    }

    /**
     * Posts the caller's map as a JSON body without extra headers and returns the response object
     * flattened into a HashMap, or an empty map when the response does not parse.
     */
    public static void fetchOrderTotals(HashMap<String, Object> params, final Helpers.HashMapCallback callback) {
        try {
            WebServiceCalls.jsonCallToAPI("https://api.ordering-platform.example/order/totals", "POST", new JSONObject(params), response -> {
                try {
                    JSONObject fee = new JSONObject(response);
                    HashMap<String, Object> ret = Helpers.breakJsonObject(fee);
                    callback.onReturn(ret);
                } catch (JSONException e) {
                    Log.e("fetchOrderTotals", e.toString());
                    callback.onReturn(new HashMap<String, Object>());
                }
            });
        } catch (Exception e) {
            System.out.println("Exception: " + e);
        }
    }

    /**
     * Fetches the logged-in user's contact data, keyed by the "userid" from
     * LoginActivity.userDetailDict.
     */
    public static void fetchUserContactData(final Helpers.HashMapCallback contactCallback) {

        Map<String, String> params = new HashMap<>();
        params.put("userid", (String) LoginActivity.userDetailDict.get("userid"));
        WebServiceCalls.callToAPI("https://www.ordering-support.example/orderApi/index.php/api/pullUserOrderNameAndNum", params, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray indUserInformation = obj.getJSONArray("desc");
                    // Only the first element of "desc" is used; an empty or missing array throws
                    // and the callback receives an empty map.
                    JSONObject userMap = indUserInformation.getJSONObject(0);
                    HashMap<String, Object> userContactData = Helpers.breakJsonObject(userMap);

                    contactCallback.onReturn(userContactData);
                } catch (JSONException e) {
                    contactCallback.onReturn(new HashMap<String,  Object>());
                }
            }
        });
    }

    /**
     * Posts a new order with authorization headers and returns the parsed response.
     */
    public static void createOrder(HashMap<String, Object> params, final Helpers.HashMapCallback orderCallback) {
        JSONObject values = new JSONObject(params);
        try {
            WebServiceCalls.jsonCallToAPIWithHeaders("https://api.ordering-platform.example/order/", "POST", values, (HashMap) WebServiceCalls.buildHeaders(), new WebServiceCalls.VolleyCallback() {
                @Override
                public void onReturn(String response) {
                    try {
                        JSONObject jsonRes = new JSONObject(response);
                        HashMap<String, Object> res = Helpers.breakJsonObject(jsonRes);
                        orderCallback.onReturn(res);
                    } catch (JSONException e) {
                        orderCallback.onReturn(new HashMap<String, Object>());
                    }
                }
            });
        } catch (AuthFailureError ex) {
            // An auth failure also yields an empty map, so for this method an empty map covers
            // both a setup failure and an unparsable response.
            Log.e("createOrder", ex.toString());
            orderCallback.onReturn(new HashMap<String, Object>());
        }
    }

    /**
     * Posts a payment for an existing order, with authorization headers, and returns the parsed
     * response.
     */
    public static void sendPayment(HashMap<String, Object> params, String orderID, final Helpers.HashMapCallback paymentCallback) {
        // The order id becomes a path segment: orderID "123" gives the path order/123/pay.
        String orderPayEnd = orderID + "/pay";
        String url = "https://api.ordering-platform.example/order/" + orderPayEnd;
        JSONObject values = new JSONObject(params);
        try {
            WebServiceCalls.jsonCallToAPIWithHeaders(url, "POST", values, (HashMap) WebServiceCalls.buildHeaders(), new WebServiceCalls.VolleyCallback() {
                @Override
                public void onReturn(String response) {
                    try {
                        JSONObject jsonRes = new JSONObject(response);
                        HashMap<String, Object> res = Helpers.breakJsonObject(jsonRes);
                        paymentCallback.onReturn(res);
                    } catch (JSONException e) {
                        paymentCallback.onReturn(new HashMap<String, Object>());
                    }
                }
            });
        } catch (AuthFailureError ex) {
            // An AuthFailureError here is only logged.
            Log.e("sendPayment", ex.toString());
        }
    }

    /**
     * Same request and parsing shape as fetchOrderTotals, sent to the promo-code totals path; a
     * parse failure gives an empty map.
     */
    public static void checkPromoCode(HashMap<String, Object> params, final Helpers.HashMapCallback promoCallback) {

        try {
            WebServiceCalls.jsonCallToAPI("https://api.ordering-platform.example/order/totals/promo-code", "POST", new JSONObject(params), new WebServiceCalls.VolleyCallback() {
                @Override
                public void onReturn(String response) {
                    try {
                        JSONObject fee = new JSONObject(response);
                        HashMap<String, Object> ret = Helpers.breakJsonObject(fee);
                        promoCallback.onReturn(ret);
                    } catch (JSONException e) {
                        Log.e("checkPromoCode", e.toString());
                        promoCallback.onReturn(new HashMap<String, Object>());
                    }
                }
            });
        } catch (Exception e) {
            System.out.println("Exception: " + e);
        }

    }

    /**
     * Deletes a stored payment method on the server and, only after the server confirms, removes
     * it from Helpers.paymentArray by position.
     */
    public static void removePaymentMethodFromList(int index, final Helpers.BoolCallback removeCallback) {
        // An index at or past the end fails at once without a request: with 3 cards, index 3
        // returns false.
        if (index >= Helpers.paymentArray.size()) {
            removeCallback.onReturn(false);
            return;
        }

        removeInvalidPaymentMethod(Helpers.paymentArray.get(index).getMethodID(), new Helpers.BoolCallback() {
            @Override
            public void onReturn(Boolean bool) {
                if (bool) {
                    // remove with an int argument removes by position, so the entry at index is
                    // dropped once the server reports success.
                    Helpers.paymentArray.remove(index);
                }
                removeCallback.onReturn(bool);
            }
        });
    }

    /**
     * Asks the server to delete a payment method and, on success, erases that method's locally
     * stored card fields; Helpers.settings must already be assigned.
     */
    public static void removeInvalidPaymentMethod(String methodID, final Helpers.BoolCallback removeCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("methodID", methodID);
        WebServiceCalls.callToAPI("https://www.ordering-support.example/orderApi/index.php/api/removePaymentMethod", params, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String response) {
                try {
                    // Any msg other than "success", or a response without msg, reports false and
                    // leaves the local preferences untouched.
                    if (!new JSONObject(response).getString("msg").equals("success")) {
                        removeCallback.onReturn(false);
                        return;
                    }
                } catch (JSONException e) {
                    removeCallback.onReturn(false);
                    return;
                }
                // the server removed the method: drop the locally stored card data for it
                SharedPreferences.Editor editor = Helpers.settings.edit();
                // Each stored field is keyed by a prefix plus the method id; for methodID "42" the
                // keys are "key42", "iv42", "code42" and so on through "state42".
                editor.remove("key" + methodID);
                editor.remove("iv" + methodID);
                editor.remove("code" + methodID);
                editor.remove("year" + methodID);
                editor.remove("cardType" + methodID);
                editor.remove("addCode" + methodID);
                editor.remove("token" + methodID);
                editor.remove("zip" + methodID);
                editor.remove("address" + methodID);
                editor.remove("city" + methodID);
                editor.remove("state" + methodID);
                editor.apply();
                removeCallback.onReturn(true);
            }
        });
    }

    /**
     * Exchanges the stored refresh token for a new access and refresh token pair held in
     * Helpers.jwt.
     */
    public static void refreshJWT(final Helpers.BoolCallback refreshCallback) {
        // An empty refresh token reports false without sending a request.
        if (!Helpers.jwt.getRefreshToken().equals("")) {
            try {
                JSONObject params = new JSONObject();
                params.put("refreshToken", Helpers.jwt.getRefreshToken());
                WebServiceCalls.jsonCallToAPI("https://api.ordering-platform.example/auth/refresh", "POST", params, new WebServiceCalls.VolleyCallback() {
                    @Override
                    public void onReturn(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A response missing either field throws from get and reports false.
                            Helpers.jwt.setToken((String) obj.get("accessToken"));
                            Helpers.jwt.setRefreshToken((String) obj.get("refreshToken"));
                            // Both new tokens are stored first; the callback then reports false
                            // when either is empty.
                            if (Helpers.jwt.getToken().equals("") || Helpers.jwt.getRefreshToken().equals("")) {
                                refreshCallback.onReturn(false);
                            } else {
                                refreshCallback.onReturn(true);
                            }
                        } catch (JSONException e) {
                            Log.e("refreshJWT", e.toString());
                            refreshCallback.onReturn(false);
                        }
                    }
                });
            } catch (JSONException e) {
                Log.e("refreshJWT", e.toString());
                refreshCallback.onReturn(false);
            }
        } else {
            refreshCallback.onReturn(false);
        }
    }

    /**
     * Loads the partner's business data, with pullAvoidTimes=true in the query, and returns it
     * flattened, or an empty map on a parse failure.
     */
    public static void fetchMerchantData(final Helpers.HashMapCallback callback) {
        String endpoint = "https://api.ordering-platform.example/business/partner/" + Constants.partnerID + "/data?pullAvoidTimes=true";
        try {
            // A GET request, sent with an empty JSON object as its body argument.
            WebServiceCalls.jsonCallToAPI(endpoint, "GET", new JSONObject(), response -> {
                try {
                    JSONObject mData = new JSONObject(response);
                    HashMap<String, Object> ret = Helpers.breakJsonObject(mData);
                    callback.onReturn(ret);
                } catch (JSONException e) {
                    Log.e("fetchMerchantData", e.toString());
                    callback.onReturn(new HashMap<String, Object>());
                }
            });
        } catch (Exception e) {
            System.out.println("Exception: " + e);
        }
    }

    /**
     * Logs in with the username and password saved in Helpers.settings and stores the returned
     * tokens in Helpers.jwt.
     */
    public static void hollownestLogin(final Helpers.BoolCallback callback) {
        String user = Helpers.settings.getString("Username", "");
        String pass = Helpers.settings.getString("Password", "");

        // Both saved credentials must be non-empty; otherwise the callback gets false without a
        // request.
        if (!user.equals("") && !pass.equals("")) {
            HashMap<String, Object> loginParams = new HashMap<>();
            loginParams.put("username", user);
            loginParams.put("password", pass);
            loginParams.put("partnerId", Constants.partnerID);

            WebServiceCalls.jsonCallToAPI("https://api.ordering-platform.example/auth/login", "POST", new JSONObject(loginParams), response -> {
                try {
                    JSONObject jwtRes = new JSONObject(response);
                    // Success here only needs both keys to be present; unlike refreshJWT, the
                    // token values are not checked for emptiness.
                    Helpers.jwt.setToken((String) jwtRes.get("accessToken"));
                    Helpers.jwt.setRefreshToken((String) jwtRes.get("refreshToken"));
                    callback.onReturn(true);
                } catch (JSONException e) {
                    System.out.println("WHAT HAPPENED?!");
                    callback.onReturn(false);
                }
            });
        } else {
            callback.onReturn(false);
        }
    }

    /**
     * Logs in on the support backend with the saved credentials and, on success, loads the user's
     * details into LoginActivity.userDetailDict.
     */
    public static void pullUserDetail(final Helpers.BoolCallback callback) {
        String usr = Helpers.settings.getString("Username", "");
        String pass = Helpers.settings.getString("Password", "");
        if (!usr.equals("") && !pass.equals("")) {
            Map<String, String> params = new HashMap<>();
            params.put("name", usr);
            params.put("password", pass);
            params.put("partnerID", Constants.partnerID.toString());
            params.put("source", "Example Restaurant");

            WebServiceCalls.callToAPI("https://www.ordering-support.example/orderApi/index.php/api/customAppLoginUser?", params, response -> {
                try {
                    JSONObject obj = new JSONObject(response);
                    String msg = obj.getString("msg");
                    // Only msg "success" counts; any other message reports false and leaves
                    // userDetailDict as it was.
                    if (msg.equals("success")) {
                        HashMap<String, Object> dict = Helpers.breakJsonObject(obj);
                        // Replaces the shared user map read by fetchPaymentMethods,
                        // fetchUserContactData and registerDevice, so those calls depend on this
                        // one having succeeded first.
                        LoginActivity.userDetailDict = (HashMap<String, Object>) dict.get("userdetail");
                        Helpers.setLoggedIn(usr, pass);
                        callback.onReturn(true);
                    } else {
                        callback.onReturn(false);
                    }
                } catch (Exception e) {
                    callback.onReturn(false);
                }
            });
        } else {
            callback.onReturn(false);
        }
    }

    /**
     * Registers the given push token for the current user, with device and app details, and sets
     * Helpers.registeredFirebaseToken on success.
     */
    public static void registerDevice(String deviceToken) {
        String userID = (String) LoginActivity.userDetailDict.get("userid");
        // No user id, the string "null" or an empty id clears the registered flag and skips the
        // request.
        if (userID == null || userID.equals("null") || userID.equals("")) {
            Helpers.registeredFirebaseToken = false;
            return;
        }
        try {
            String deviceData = Build.MANUFACTURER.toUpperCase();
            String deviceModel = Build.DEVICE.toUpperCase();
            String deviceUUID = Settings.System.getString(AppApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // The "version" and "osversion" parameters both carry the OS release string.
            String versionNum = Build.VERSION.RELEASE;
            String osVersion = Build.VERSION.RELEASE;
            String appVersion = "";
            String buildNo = "";
            // App version and build number are sent only when the package lookup succeeds and
            // yields non-empty values.
            try {
                PackageInfo pInfo = AppApplication.getContext().getPackageManager().getPackageInfo(AppApplication.getContext().getPackageName(), 0);
                appVersion = pInfo.versionName;
                buildNo = String.valueOf(pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Map<String, String> params = new HashMap<>();
            params.put("userid", userID);
            params.put("device", deviceData);
            params.put("devicetype", "Android");
            params.put("version", versionNum);
            params.put("deviceuuid", deviceUUID);
            params.put("token", deviceToken);
            params.put("devicemodel", deviceModel);
            params.put("osversion", osVersion);
            params.put("pushbadge","enabled");
            params.put("pushalert","enabled");
            params.put("pushsound","enabled");
            params.put("development","production");
            params.put("source", "Example Restaurant");
            if (!appVersion.equals("")) {
                params.put("appVersion",appVersion);
            }
            if (!buildNo.equals("")) {
                params.put("buildNo",buildNo);
            }

            WebServiceCalls.callToAPI("https://www.ordering-support.example/orderApi/index.php/api/registerDevice", params, response -> {
                try {
                    JSONObject obj = new JSONObject(response);
                    String msg = obj.getString("msg");
                    // The flag is set only on success; on any other message it stays as it was, so
                    // registerDevice() will try again on its next call.
                    if (msg.equals("success")) {
                        Helpers.registeredFirebaseToken = true;
                    }
                } catch (JSONException e) {
                    Log.e("Exception", e.toString());
                }
            });
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    /**
     * Ensures the device is registered once: it reuses a cached push token or fetches one from
     * FirebaseMessaging, then calls registerDevice(String).
     */
    public static void registerDevice() {
        // Returns at once when registration already succeeded in this process.
        if (Helpers.registeredFirebaseToken == true) {
            return;
        }
        String firebaseToken = Helpers.settings.getString("deviceToken", "");
        // A cached token stored as the string "null" is treated as absent and triggers a fresh
        // fetch.
        if (!firebaseToken.equals("") && !firebaseToken.equals("null")) {
            registerDevice(firebaseToken);
            return;
        }
        try {
            // The token arrives asynchronously, so this method returns before registration starts;
            // a failed task is logged and nothing is registered.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.e("Exception", String.valueOf(task.getException()));
                    return;
                }
                String deviceToken = task.getResult();
                // The token is saved before registering, so later calls use the cached value
                // instead of fetching again.
                SharedPreferences.Editor editor = Helpers.settings.edit();
                editor.putString("deviceToken", deviceToken);
                editor.apply();

                registerDevice(deviceToken);
            });
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

}
