package ads.parse;

import Keys.Strings;

import model.AdResponse;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdResponseParser {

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
                    JSONObject bObj = biddersArr.optJSONObject(i);
                    bidder.id = bObj.optLong(Strings.get("", ""));
                    JSONObject bInfo = bObj.optJSONObject(Strings.get("", ""));
                    if (bInfo != null) {
                        AdResponse.NetworkInfo ni = new AdResponse.NetworkInfo();
                        ni.name = bInfo.optString(Strings.get("", ""));
                        bidder.info = ni;
                    }
                    bidders.add(bidder);
                }
                adInfo.bidders = bidders;
            }
        } catch (Exception ignore) {}
    }

    public AdResponse.AdInfo parseAdResponse(String jsonString) {
        try {
            JSONObject root = new JSONObject(jsonString);
            ApiResponse<AdResponse.AdInfo> apiResponse = new ApiResponse<>();
            apiResponse.code = root.optInt(Strings.get("", ""));
            apiResponse.message = root.optString(Strings.get("", ""));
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

    private void parseLineItems(JSONObject data, AdResponse.AdInfo adInfo) {
        if (data == null) {
            return;
        }
        try {
            JSONArray liArr = data.optJSONArray(Strings.get("", ""));
            if (liArr != null && liArr.length() > 0) {
                List<AdResponse.LineItem> items = new ArrayList<>();
                for (int i = 0; i < liArr.length(); i++) {
                    JSONObject o = liArr.optJSONObject(i);
                    if (o != null) {
                        AdResponse.LineItem lineItem = new AdResponse.LineItem();
                        lineItem.id = o.optLong(Strings.get("", ""));
                        JSONObject info = o.optJSONObject(Strings.get("", ""));
                        if (info != null) {
                            AdResponse.NetworkInfo ni = new AdResponse.NetworkInfo();
                            ni.name = info.optString(Strings.get("", ""));
                            lineItem.info = ni;
                        }
                        items.add(lineItem);
                    }
                }
                adInfo.lineItems = items;
            }
        } catch (Exception ignore) {}
    }
}
