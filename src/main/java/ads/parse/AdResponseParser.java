/*
 * Turns a JSON response string into an AdResponse.AdInfo holding line items and bidders.
 * parseAdResponse reads the top-level code and message, and only when the code is 0 does it take
 * the data object and hand it to parseLineItems and then parseBidders, each filling its own list
 * on the same AdInfo. A non-zero code or any parse failure yields null. A missing data object or
 * missing arrays yield an AdInfo whose lists are left unset rather than empty.
 */
package ads.parse;

import Keys.Strings;

import model.AdResponse;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdResponseParser {

    /**
     * Leaves adInfo.bidders untouched when data is null, the array is absent or empty, or any
     * exception is thrown, since the list is assigned only after the loop finishes.
     */
    private void parseBidders(JSONObject data, AdResponse.AdInfo adInfo) {
        if (data == null) {
            return;
        }
        try {
            JSONArray biddersArr = data.optJSONArray(Strings.get("", ""));
            if (biddersArr != null && biddersArr.length() > 0) {
                List<AdResponse.Bidder> bidders = new ArrayList<>();
                for (int i = 0; i < biddersArr.length(); i++) {
                    AdResponse.Bidder bidder = new AdResponse.Bidder();
                    JSONObject bidderJson = biddersArr.optJSONObject(i);
                    // optLong gives 0 when the id is absent or not numeric.
                    bidder.id = bidderJson.optLong(Strings.get("", ""));
                    JSONObject bidderInfo = bidderJson.optJSONObject(Strings.get("", ""));
                    // A bidder without the nested object is still added, with info left null.
                    if (bidderInfo != null) {
                        AdResponse.NetworkInfo networkInfo = new AdResponse.NetworkInfo();
                        networkInfo.name = bidderInfo.optString(Strings.get("", ""));
                        bidder.info = networkInfo;
                    }
                    bidders.add(bidder);
                }
                adInfo.bidders = bidders;
            }
        } catch (Exception ignore) {}
    }

    /**
     * Example: a code of 0 with a data object holding two line items returns an AdInfo whose
     * lineItems has two elements; a code of 3 returns null.
     */
    public AdResponse.AdInfo parseAdResponse(String jsonString) {
        try {
            JSONObject root = new JSONObject(jsonString);
            ApiResponse<AdResponse.AdInfo> apiResponse = new ApiResponse<>();
            apiResponse.code = root.optInt(Strings.get("", ""));
            apiResponse.message = root.optString(Strings.get("", ""));
            // A missing code reads as 0 through optInt, so it also takes this success path.
            if (apiResponse.code == 0) {
                AdResponse.AdInfo adInfo = new AdResponse.AdInfo();
                JSONObject dataObj = root.optJSONObject(Strings.get("", ""));
                parseLineItems(dataObj, adInfo);
                parseBidders(dataObj, adInfo);
                apiResponse.payload = adInfo;
                return adInfo;
            }
        } catch (Exception e) {}
        
        return null;
    }

    /**
     * Same shape as parseBidders, except that entries that are not JSON objects are skipped rather
     * than added.
     */
    private void parseLineItems(JSONObject data, AdResponse.AdInfo adInfo) {
        if (data == null) {
            return;
        }
        try {
            JSONArray lineItemsArr = data.optJSONArray(Strings.get("", ""));
            if (lineItemsArr != null && lineItemsArr.length() > 0) {
                List<AdResponse.LineItem> items = new ArrayList<>();
                for (int i = 0; i < lineItemsArr.length(); i++) {
                    JSONObject lineItemJson = lineItemsArr.optJSONObject(i);
                    if (lineItemJson != null) {
                        AdResponse.LineItem lineItem = new AdResponse.LineItem();
                        lineItem.id = lineItemJson.optLong(Strings.get("", ""));
                        JSONObject info = lineItemJson.optJSONObject(Strings.get("", ""));
                        if (info != null) {
                            AdResponse.NetworkInfo networkInfo = new AdResponse.NetworkInfo();
                            networkInfo.name = info.optString(Strings.get("", ""));
                            lineItem.info = networkInfo;
                        }
                        items.add(lineItem);
                    }
                }
                // Assigned whenever the array had entries, so an array of only non-object entries
                // still sets an empty list.
                adInfo.lineItems = items;
            }
        } catch (Exception ignore) {}
    }
}
