/*
 * Fetches the logged-in user's past orders from a web API, regroups the flat result rows into one
 * entry per order, and shows them as dated sections in a RecyclerView. onResume either calls
 * pullOrderHistory or, when the static orderHistoryArray already holds orders, goes straight to
 * prepareListData. The reply reaches queryResponseHandler, which parses the JSON into
 * rawOrderDataArray. createOrderArray then groups those rows by order and sub-order into nested
 * item and modifier maps. prepareListData turns the maps into SectionHeader and Child rows, using
 * retTableLabels to render modifier trees as indented text. One progress dialog is shown in
 * onCreate and hidden once the list is bound or an error alert appears.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryActivity extends AppCompatActivity {

    /**
     * Empty-state text and image. createOrderArray makes both visible when it builds no orders and
     * hides both when it builds any.
     */
    private TextView mTvnoData;
    private ImageView mIvnoData;
    /**
     * One progress dialog reused for the whole activity. hideDialog only hides it, and onDestroy
     * dismisses it.
     */
    private ProgressDialog mDialog;

    /**
     * Flat rows from the last successful response, as returned by Helpers.breakJsonArray. One
     * order spans many rows, each carrying an orderID, and item and modifier rows also carry a
     * subOrderID.
     */
    private ArrayList<HashMap<String, Object>> rawOrderDataArray = new ArrayList<>();
    /**
     * Static, so built orders outlive this activity instance. onResume treats a non-empty list as
     * the sign that the network pull can be skipped, and createOrderArray clears it before each
     * rebuild.
     */
    public static ArrayList<HashMap<String, Object>> orderHistoryArray = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> businessArray = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> deliveryZoneArray = new ArrayList<>();
    /**
     * Shared formatter whose pattern is switched between the server timestamp form and the display
     * date form. Each use reapplies the parse pattern first, so the order of the applyPattern
     * calls matters.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    AdapterSectionRecycler adapterRecycler;
    RecyclerView recyclerView;
    /**
     * One header per order with its item rows, rebuilt from scratch on each prepareListData call.
     */
    List<SectionHeader> sectionHeaders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        mTvnoData = findViewById(R.id.textView_no_data);
        mIvnoData = findViewById(R.id.imageView_no_data);

        // Not cancelable, so the user cannot back out of the loading state. It stays up until
        // hideDialog runs, either after the list is bound or on an error path.
        mDialog = new ProgressDialog(OrderHistoryActivity.this);
        mDialog.setMessage("Loading Orders...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        showDialog();

        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onResume(){
        super.onResume();
        if(orderHistoryArray.size() < 1) { //only pull orders if not already pulled in this session
            pullOrderHistory();
        } else {
            // Cached orders are rebound without a network call. prepareListData also hides the
            // loading dialog shown in onCreate.
            prepareListData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed rather than hidden here so the dialog window is not left attached after the
        // activity is gone.
        mDialog.dismiss();
        // A static list on the adapter class is emptied so its contents do not carry over to the
        // next time this screen is opened.
        AdapterSectionRecycler.locationDataArray.clear();
    }

    /**
     * Renders a modifier tree as two parallel multi-line strings: modString has one line per
     * modifier, indented four spaces per nesting level, and priceString has one matching line per
     * modifier. Both incoming labels are extended, not replaced. Nested lists are handled by
     * recursing with recursionCount + 1 and adopting the strings that call returns. For example,
     * [{item Cheese, quantity 2, price 0.50, modifiers [{item Extra}]}] at level 0 gives modString
     * "2 Cheese\n    Extra" and priceString "+$1.00\n\n". modifierArray must be non-null, because
     * the loop iterates it directly.
     */
    private HashMap<String, String> retTableLabels(String mLabel, ArrayList<HashMap<String, Object>> modifierArray, String priceLabel, int recursionCount) {
        HashMap<String, String> returnHashMap = new HashMap<>();

        StringBuilder changeModLabel = new StringBuilder(mLabel);
        StringBuilder changePriceLabel = new StringBuilder(priceLabel);

        // Indentation for this nesting level: none at level 0, eight spaces at level 2.
        StringBuilder levelAdjustString = new StringBuilder();
        for(int i=0; i<recursionCount; ++i){
            levelAdjustString.append("    ");
        }

        for (HashMap<String, Object> modDict : modifierArray) {
            //mod label
            String quantityStr = (String) modDict.get("quantity");
            String item = (String) modDict.get("item");
            //adjust for price level category
            String plName = (String) modDict.get("plName");
            // A non-empty price level description is put in front of the item name, so plName
            // Large and item Fries give "Large Fries". When there is no item, the description
            // alone is used.
            if (plName != null && !plName.equals("")) {
                if (item != null) {
                    item = plName + " " + item;
                } else {
                        item = plName;
                }
            }

            // A missing or empty quantity counts as 1. A quantity of 1 or less prints the item
            // alone; above 1, the raw quantity string is prefixed, as in "3 Bacon".
            int quantity = 1;
            if (quantityStr != null && !quantityStr.equals("")) {
                quantity = Integer.parseInt(quantityStr);
            }
            // A newline goes before every line except the very first, so the label never starts
            // with a blank line. Because recursion passes the built label down, nested lines also
            // join with a newline.
            if (!changeModLabel.toString().equals("")) {
                if (quantity > 1) {
                    changeModLabel.append("\n").append(levelAdjustString).append(quantityStr).append(" ").append(item);
                } else {
                    changeModLabel.append("\n").append(levelAdjustString).append(item);
                }
            } else {
                if (quantity > 1) {
                    changeModLabel.append(levelAdjustString).append(quantityStr).append(" ").append(item);
                } else {
                    changeModLabel.append(levelAdjustString).append(item);
                }
            }

            //price label
            String priceStr = (String) modDict.get("price");
            // A missing price counts as 0.00 and produces an empty price line.
            double priceDbl = 0.00;
            if (priceStr != null) {
                priceDbl = Double.parseDouble(priceStr);
            }
            // Every modifier adds a price line, even an empty one, so price lines stay aligned
            // with modifier lines. For example, quantity "2" and price "1.50" give "+$3.00";
            // quantity 1 and price "1.5" give "+$1.50".
            if (priceDbl > 0) {
                if (quantity > 1) {
                    changePriceLabel.append("+$").append(String.format(Locale.US, "%.2f", quantity * priceDbl)).append("\n");
                } else {
                    changePriceLabel.append("+$").append(String.format(Locale.US, "%.2f", priceDbl)).append("\n");
                }
            } else {
                changePriceLabel.append("\n");
            }

            //recursive function for multiple levels of modifiers
            if (modDict.get("modifiers") != null) {
                ArrayList<HashMap<String, Object>> nextArray = (ArrayList<HashMap<String, Object>>) modDict.get("modifiers");
                if (nextArray != null && nextArray.size() > 0) {
                    // The child call gets everything built so far and returns the full strings
                    // with its own lines appended, so those strings replace the local builders.
                    // Children therefore appear directly under their parent, before the next
                    // sibling.
                    returnHashMap = retTableLabels(changeModLabel.toString(), nextArray, changePriceLabel.toString(), recursionCount + 1);
                    if (returnHashMap.get("modString") != null) {
                        changeModLabel = new StringBuilder(Objects.requireNonNull(returnHashMap.get("modString")));
                    }
                    if (returnHashMap.get("priceString") != null) {
                        changePriceLabel = new StringBuilder(Objects.requireNonNull(returnHashMap.get("priceString")));
                    }
                }
            }
        }
        // These puts overwrite any keys a recursive call left in returnHashMap, so the result
        // reflects the final builders.
        returnHashMap.put("modString", changeModLabel.toString());
        returnHashMap.put("priceString", changePriceLabel.toString());

        return returnHashMap;
    }

    /**
     * Builds one SectionHeader per order in orderHistoryArray, titled with the order date and
     * subtitled with the location name. Each header holds one Child per order detail, with its
     * item name, rendered modifier text and comment. Orders with no orderDetails list are skipped.
     * Binding a new adapter replaces whatever list was shown, and the loading dialog is hidden at
     * the end.
     */
    private void prepareListData() {
        String mLabel;
        String detailStr;
        String titleStr;
        String hsLocName;
        String orderedDate;
        String itemStr;
        String locationName;

        sectionHeaders = new ArrayList<>();

        for (HashMap<String, Object> orderDict : orderHistoryArray){
            List<Child> childList = new ArrayList<>();
            ArrayList<HashMap<String, Object>> detailArray = (ArrayList<HashMap<String, Object>>) orderDict.get("orderDetails");
            if(detailArray != null) {
                for (HashMap<String, Object> dDict : detailArray) {
                    mLabel = "";

                    //recursive function for multiple levels of modifiers
                    ArrayList<HashMap<String, Object>> modifierArray = (ArrayList<HashMap<String, Object>>) dDict.get("modifiers");
                    // Starts at nesting level 0 with empty labels. createOrderArray puts a
                    // modifiers list, possibly empty, on every detail it builds, so an item
                    // without modifiers gets an empty label. Only modString is used here; the
                    // price text is discarded.
                    HashMap<String, String> tableLabelReturnDict = retTableLabels(mLabel, modifierArray, "", 0);
                    mLabel = tableLabelReturnDict.get("modString");

                    detailStr = (String) dDict.get("comment");
                    // The literal string null from the server is treated like a missing comment.
                    if(detailStr == null || detailStr.equals("null")){
                        detailStr = "";
                    }
                    itemStr = (String) dDict.get("item");
                    Child child = new Child(itemStr, mLabel, detailStr);
                    childList.add(child);
                }
                // Server timestamps in yyyy-MM-dd HH:mm:ss form are shown as MM/dd/yyyy. An
                // unparseable value leaves the date blank instead of failing the whole list.
                titleStr = (String) orderDict.get("dateTime");
                if(titleStr != null){
                    try {
                        sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
                        Date date = sdf.parse(titleStr);
                        // The formatter is left in display form after this, which is why the parse
                        // pattern is reapplied for every order.
                        sdf.applyPattern("MM/dd/yyyy");
                        if(date != null){
                            orderedDate = sdf.format(date);
                        } else {
                            orderedDate = "";
                        }
                    } catch (ParseException e) {
                        Log.e("Exception", e.toString());
                        orderedDate = "";
                    }
                } else {
                    orderedDate = "";
                }
                // When the hsLocName key exists and holds a value that is neither empty nor the
                // literal null, it replaces loc_shortName as the subtitle.
                locationName = (String) orderDict.get("loc_shortName");
                if(orderDict.containsKey("hsLocName")){
                    hsLocName = (String) orderDict.get("hsLocName");
                    if(hsLocName != null && !hsLocName.equals("null") && !hsLocName.equals("")){
                        locationName = hsLocName;
                    }
                }
                String title = "Ordered: " + orderedDate;

                String sub = locationName;
                // A missing location, or the literal null, gives an empty subtitle.
                if(sub == null || sub.equals("null")){
                    sub = "";
                }

                SectionHeader mSectionHeader = new SectionHeader(childList, title, sub, 0);
                sectionHeaders.add(mSectionHeader);
            }
        }

        //setup section recycler
        adapterRecycler = new AdapterSectionRecycler(this, sectionHeaders);
        // A new adapter is set on every call, replacing any list bound by an earlier call.
        recyclerView.setAdapter(adapterRecycler);

        hideDialog();
    }

    /**
     * Requests the order history for the current partner and user. With no connection it shows an
     * alert and hides the loading dialog without calling the API. Otherwise the reply is delivered
     * to queryResponseHandler.
     */
    private void pullOrderHistory(){
        String url;
        Map<String, String> params = new HashMap<>();

        // check to see if connected to network
        if(!AccessUtility.checkInternetConnection(this)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please verify you have an active internet connection and try again.").setCancelable(false).setPositiveButton("OK", (dialog, which) -> dialog.cancel());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setTextColor(Color.BLACK);
            // Hidden so the screen is not stuck behind the non-cancelable loading dialog.
            // orderHistoryArray is still empty here, so the next onResume tries the pull again.
            hideDialog();

        } else {
            try {
                url = "https://orders.example/secureApi/index.php/api/pullOrderHistory";
                // partnerID and userid are the only request parameters. userid is read from
                // LoginActivity.userDetailDict.
                params.put("partnerID", Constants.partnerID.toString());
                params.put("userid", (String) LoginActivity.userDetailDict.get("userid"));
                WebServiceCalls.callToAPI(url, params, this::queryResponseHandler);

            } catch (Exception e) {
                // Any exception thrown while building the parameters or starting the call ends
                // here. The user sees the same error alert that a failed response produces.
                hideDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Error");
                builder.setMessage("Unable to pull order history. Please verify you are logged in and try again.").setCancelable(false).setPositiveButton("OK", (dialog, which) -> dialog.cancel());
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setTextColor(Color.BLACK);
            }
        }
    }

    private void showDialog(){
        // runOnUiThread lets this be called from any thread; when already on the UI thread, the
        // action runs immediately.
        runOnUiThread(() -> mDialog.show());
    }

    private void hideDialog(){
        // Hides without dismissing, so the same dialog can be shown again and onDestroy can still
        // release it.
        runOnUiThread(() -> mDialog.hide());
    }

    /**
     * Regroups rawOrderDataArray, where each row is one item or modifier line, into
     * orderHistoryArray with one map per distinct orderID. Order-level fields come from the first
     * row of each order, and details are grouped by subOrderID. Modifiers are nested two levels
     * deep using subOrderID2 and subOrderID3. The result is sorted newest first, and the
     * empty-state views are set to match.
     */
    private void createOrderArray() {
        // Rows whose orderID is missing, empty or the literal null are left out, so they never
        // form an order.
        ArrayList<String> tempIdArray = new ArrayList<>();
        for (HashMap<String, Object> rawDict : rawOrderDataArray) {
            if(rawDict.get("orderID") != null) {
                String oid = (String) rawDict.get("orderID");
                if(oid != null && !oid.equals("null") && !oid.equals("")){
                    tempIdArray.add((String) rawDict.get("orderID"));
                }
            }
        }
        //strip out order id duplicates
        Set<String> idSet = new HashSet<>(tempIdArray);

        orderHistoryArray.clear(); //clear any previously built orders
        ArrayList<HashMap<String, Object>> tempOrderArray = new ArrayList<>();
        // HashSet iteration order is arbitrary, so the final sort is what fixes the display order.
        for (String orderID : idSet) {
            tempOrderArray.clear();
            HashMap<String, Object> orderDict = new HashMap<>();
            for (HashMap<String, Object> rawDict : rawOrderDataArray) {
                if(rawDict.get("orderID") != null) {
                    String oid = (String) rawDict.get("orderID");
                    if(oid != null && oid.equals(orderID)) {
                        tempOrderArray.add(rawDict);
                    }
                }
            }
            // tempIdArray is reused here to collect this order's subOrderIDs.
            tempIdArray = new ArrayList<>();
            orderDict.put("orderID", orderID);
            // get(0) always exists, because each orderID came from at least one row. Only the
            // first row is read, so differing values on later rows of the same order are ignored.
            orderDict.put("dateTime", tempOrderArray.get(0).get("orderDateTime"));
            orderDict.put("name", tempOrderArray.get(0).get("orderName"));
            orderDict.put("callBackNum", tempOrderArray.get(0).get("callBackNum"));
            orderDict.put("businesslocation", tempOrderArray.get(0).get("businesslocation"));
            orderDict.put("businessname", tempOrderArray.get(0).get("businessname"));
            orderDict.put("ntwkid", tempOrderArray.get(0).get("ntwkid"));
            orderDict.put("loc_shortName", tempOrderArray.get(0).get("loc_shortName"));
            orderDict.put("delivery", tempOrderArray.get(0).get("delivery"));
            orderDict.put("isActive", tempOrderArray.get(0).get("isActive"));
            orderDict.put("curbside", tempOrderArray.get(0).get("curbside"));
            orderDict.put("closeTime", tempOrderArray.get(0).get("closeTime"));
            orderDict.put("closeTimeStr", tempOrderArray.get(0).get("closeTimeStr"));
            orderDict.put("dbTime", tempOrderArray.get(0).get("dbTime"));
            orderDict.put("deliveryCutoff", tempOrderArray.get(0).get("deliveryCutoff"));
            orderDict.put("deliveryCutoffStr", tempOrderArray.get(0).get("deliveryCutoffStr"));
            orderDict.put("deliveryStart", tempOrderArray.get(0).get("deliveryStart"));
            orderDict.put("deliveryStartStr", tempOrderArray.get(0).get("deliveryStartStr"));
            orderDict.put("openTime", tempOrderArray.get(0).get("openTime"));
            orderDict.put("openTimeStr", tempOrderArray.get(0).get("openTimeStr"));
            orderDict.put("status", tempOrderArray.get(0).get("status"));
            orderDict.put("receiptDistMethod", tempOrderArray.get(0).get("receiptDistMethod"));
            String timeZone = (String) tempOrderArray.get(0).get("timeZone");
            orderDict.put("timeZone", timeZone);
            orderDict.put("futureOrders", tempOrderArray.get(0).get("futureOrders"));
            orderDict.put("hsLat", tempOrderArray.get(0).get("hsLat"));
            orderDict.put("hsLong", tempOrderArray.get(0).get("hsLong"));
            orderDict.put("hsLocAddr", tempOrderArray.get(0).get("hsLocAddr"));
            orderDict.put("hsLocCity", tempOrderArray.get(0).get("hsLocCity"));
            orderDict.put("hsLocStateAbb", tempOrderArray.get(0).get("hsLocStateAbb"));
            orderDict.put("hsLocZip", tempOrderArray.get(0).get("hsLocZip"));
            orderDict.put("hsLocName", tempOrderArray.get(0).get("hsLocName"));

            // timeStamp holds the parsed Date that the sort below uses. A null or unparseable
            // orderDateTime leaves it absent, and such orders sort last.
            String orderDateTime = (String) tempOrderArray.get(0).get("orderDateTime");
            try {
                sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
                if (orderDateTime != null) {
                    orderDict.put("timeStamp", sdf.parse(orderDateTime));
                }
            } catch (ParseException e) {
                Log.e("Exception", e.toString());
            }

            for(HashMap<String, Object> orderDict2 : tempOrderArray){
                if(orderDict2.get("subOrderID") != null) {
                    String suoid = (String) orderDict2.get("subOrderID");
                    if (suoid != null && !suoid.equals("null") && !suoid.equals("")) {
                        tempIdArray.add((String) orderDict2.get("subOrderID"));
                    }
                }
            }
            // Duplicate subOrderIDs collapse, giving at most one detail entry per sub-order.
            Set<String> subIDSet = new HashSet<>(tempIdArray);

            ArrayList<HashMap<String, Object>> orderDetailsArray = new ArrayList<>();

            for (String subOrderID : subIDSet) {
                ArrayList<HashMap<String, Object>> modifierArray = new ArrayList<>();
                ArrayList<HashMap<String, Object>> detailsArray = new ArrayList<>();
                HashMap<String, Object> detailsDict = new HashMap<>();

                //separate out item details and modifiers
                for(HashMap<String, Object> orderDict2 : tempOrderArray){
                    if(orderDict2.get("subOrderID") != null) {
                        String suoid = (String) orderDict2.get("subOrderID");
                        if (suoid != null && !suoid.equals("null") && !suoid.equals("")) {
                            if (suoid.equals(subOrderID)) {
                                // Rows with no isModifier value are skipped. "0" marks the item
                                // row of a sub-order, and any other value marks a modifier row.
                                if (orderDict2.get("isModifier") != null) {
                                    String im = (String) orderDict2.get("isModifier");
                                    if (im == null || im.equals("0")) {
                                        detailsArray.add(orderDict2);
                                    } else {
                                        modifierArray.add(orderDict2);
                                    }
                                }
                            }
                        }
                    }
                }

                // Each detail row overwrites the same detailsDict. Only one entry per subOrderID
                // is added after the loop, and none for a sub-order without an item row.
                for (HashMap<String, Object> dD : detailsArray) {
                    ArrayList<HashMap<String, Object>> modifierDetailsArray = new ArrayList<>();
                    detailsDict.put("item", dD.get("item"));
                    detailsDict.put("comment", dD.get("comment"));
                    detailsDict.put("dbID", dD.get("menuItemID"));
                    detailsDict.put("CatStart", dD.get("CatStart"));
                    detailsDict.put("CatCutoff", dD.get("CatCutoff"));
                    //now build the modifiers array
                    for (HashMap<String, Object> mA : modifierArray) {
                        //this is the base parent of each modifier tree
                        String mid = (String) mA.get("modifierID");
                        HashMap<String, Object> modifierDetailsDict = new HashMap<>();
                        // A missing subOrderID3 stays empty, which marks the row as a top-level
                        // modifier.
                        String sub3 = "";
                        if (mA.get("subOrderID3") != null) {
                            sub3 = (String) mA.get("subOrderID3");
                        }

                        if (sub3 != null && sub3.equals("")){ //top level modifier
                            modifierDetailsDict.put("item", mA.get("item"));
                            modifierDetailsDict.put("dbID", mA.get("modifierID"));
                            modifierDetailsDict.put("quantity", mA.get("quantity"));
                            modifierDetailsDict.put("posID", mA.get("posModID"));
                            modifierDetailsDict.put("price", mA.get("price"));
                            String pl = (String) mA.get("priceLevelDesc");
                            if(pl == null || pl.equals("null")){
                                pl = "";
                            }
                            modifierDetailsDict.put("plName", pl);
                            ArrayList<HashMap<String, Object>> modifierArray2 = new ArrayList<>();
                            String sub2 = (String) mA.get("subOrderID2");
                            // A non-empty subOrderID2 links a top-level modifier to its children,
                            // which are the rows sharing that subOrderID2 and carrying a non-empty
                            // subOrderID3.
                            if (sub2 != null && !sub2.equals("")) { //has children
                                ArrayList<HashMap<String, Object>> childModArray = new ArrayList<>(); //array of all children of modifiers (nested)
                                for (HashMap<String, Object> mA2 : modifierArray) {
                                    String sub2b = (String) mA2.get("subOrderID2");
                                    String sub2c = (String) mA2.get("subOrderID3");
                                    if ((sub2b != null && sub2b.equals(sub2)) && (sub2c != null && !sub2c.equals(""))) {
                                        childModArray.add(mA2);
                                    }
                                }
                                if (childModArray.size() > 0) {
                                    for (HashMap<String, Object> cM : childModArray) {
                                        HashMap<String, Object> childDict = new HashMap<>();
                                        String cMid = (String) cM.get("modifierID");
                                        // A row with the same modifierID as the parent is not
                                        // added as its own child. Children built here carry no
                                        // modifiers key, so nesting stops at two levels.
                                        if (mid != null && cMid != null && !mid.equals(cMid)) {
                                            childDict.put("item", cM.get("item"));
                                            childDict.put("dbID", cM.get("modifierID"));
                                            childDict.put("quantity", cM.get("quantity"));
                                            childDict.put("posID", cM.get("posModID"));
                                            childDict.put("price", cM.get("price"));
                                            String pL = (String) cM.get("priceLevelDesc");
                                            if(pL == null || pL.equals("null")){
                                                pL = "";
                                            }
                                            childDict.put("plName", pL);
                                            modifierArray2.add(childDict);
                                        }
                                    }
                                }
                            }
                            // Every top-level modifier gets a modifiers list, empty when it has no
                            // children; retTableLabels skips empty lists.
                            modifierDetailsDict.put("modifiers", modifierArray2);
                            modifierDetailsArray.add(modifierDetailsDict);
                        }
                    }
                    detailsDict.put("modifiers", modifierDetailsArray);
                }
                if (!detailsArray.isEmpty()) {
                    orderDetailsArray.add(detailsDict);
                }
            }
            // An order with no usable sub-order gets an empty orderDetails list. It still appears,
            // as a header with no child rows.
            orderDict.put("orderDetails", orderDetailsArray);
            orderHistoryArray.add(orderDict);
        }

        //sort to show newest first
        orderHistoryArray.sort((o1, o2) -> {
            // Newest first: b.compareTo(a) reverses the natural order. A missing timeStamp sorts
            // after every dated order, and two undated orders compare equal.
            Date a = (Date) o1.get("timeStamp");
            Date b = (Date) o2.get("timeStamp");
            if (a == null)
                return b == null ? 0 : 1;
            else if (b == null)
                return -1;
            else
                return b.compareTo(a);
        });
        // When no orders were built, the empty-state views show, and prepareListData still binds
        // an empty adapter.
        if(orderHistoryArray.size() > 0){
            mTvnoData.setVisibility(View.GONE);
            mIvnoData.setVisibility(View.GONE);
        } else {
            mTvnoData.setVisibility(View.VISIBLE);
            mIvnoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the API reply as a string. A successful reply is a JSON object whose msg is
     * "success" and whose desc is an array. Its rows replace rawOrderDataArray, then the orders
     * are rebuilt and bound.
     */
    private void queryResponseHandler(String responseStr){
        String msg;
        JSONArray orderArray;

        // An empty response, any msg other than "success" or a JSON error leaves any current list
        // as it is, hides the loading dialog and shows the error alert.
        if(!responseStr.equals("")){
            try {
                JSONObject resObj = new JSONObject(responseStr);
                msg = resObj.getString("msg");
                // desc is read before msg is checked, so a reply without a desc array fails as a
                // JSON error even when msg carries a different message.
                orderArray = resObj.getJSONArray("desc");
                if(msg.equals("success")){
                    //need to break down nested JSON Arrays
                    rawOrderDataArray = Helpers.breakJsonArray(orderArray);
                    createOrderArray();
                    prepareListData();
                    // Returning here skips the error alert; prepareListData has already hidden the
                    // dialog.
                    return;
                }
            } catch (JSONException e) {
                Log.e("Exception", e.toString());
            }
        }
        hideDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("Unable to pull order history. Please verify you are logged in and try again.").setCancelable(false).setPositiveButton("OK", (dialog, which) -> dialog.cancel());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setTextColor(Color.BLACK);
    }
}
