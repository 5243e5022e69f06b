/*
 * Turns a JSON response string into a Payload. parse reads a status code and message from the
 * root, and only for a code of zero reads a nested object from which parseEntries fills the
 * records and parseItems fills the rewards. Both helpers write into the same Payload, and all keys
 * come from Strings.get. Errors are swallowed, so callers get null rather than an exception.
 */
package response.parser;

import Keys.Strings;

import model.ResponseModel.Detail;
import model.ResponseModel.Payload;
import model.ResponseModel.Record;
import model.ResponseModel.Reward;

import api.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {

    public Payload parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            ApiResponse<Payload> apiResponse = new ApiResponse<>();
            // optInt yields 0 when the key is missing or not numeric, so a response without a code
            // field takes the success path.
            apiResponse.code = root.optInt(Strings.get("", ""));
            apiResponse.message = root.optString(Strings.get("", ""));

            if (apiResponse.code == 0) {
                Payload payload = new Payload();
                JSONObject payloadNode = root.optJSONObject(Strings.get("", ""));
                parseEntries(payloadNode, payload);
                parseItems(payloadNode, payload);
                apiResponse.payload = payload;
                return payload;
            }
        } catch (Exception ignored) {
        }
        // Reached for a nonzero code or after any exception, such as malformed JSON, so null
        // covers both cases.
        return null;
    }

    private void parseEntries(JSONObject payloadNode, Payload payload) {
        if (payloadNode == null) return;

        try {
            JSONArray entries = payloadNode.optJSONArray(Strings.get("", ""));
            // A missing or empty array returns before assignment, leaving payload.records as it
            // was rather than setting an empty list.
            if (entries == null || entries.length() <= 0) return;

            List<Record> recordList = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                // Elements that are not objects are skipped, so an array of three holding one
                // number yields two records.
                if (entry == null) continue;

                Record record = new Record();
                record.id = entry.optLong(Strings.get("", ""));
                JSONObject detail = entry.optJSONObject(Strings.get("", ""));
                if (detail != null) {
                    Detail recordDetail = new Detail();
                    recordDetail.value = detail.optString(Strings.get("", ""));
                    record.detail = recordDetail;
                }

                recordList.add(record);
            }

            // Assigned only after the loop, so an exception partway through leaves records unset
            // instead of partly filled.
            payload.records = recordList;
        } catch (Exception ignored) {
        }
    }

    private void parseItems(JSONObject payloadNode, Payload payload) {
        if (payloadNode == null) return;

        try {
            JSONArray rewards = payloadNode.optJSONArray(Strings.get("", ""));
            // As with entries, an absent or empty array leaves payload.rewards untouched.
            if (rewards == null || rewards.length() <= 0) return;

            List<Reward> rewardList = new ArrayList<>();
            for (int i = 0; i < rewards.length(); i++) {
                Reward reward = new Reward();
                JSONObject node = rewards.optJSONObject(i);
                if (node == null) continue;
                reward.amount = node.optLong(Strings.get("", ""));

                JSONObject detail = node.optJSONObject(Strings.get("", ""));
                if (detail != null) {
                    Detail rewardDetail = new Detail();
                    rewardDetail.value = detail.optString(Strings.get("", ""));
                    reward.detail = rewardDetail;
                }

                rewardList.add(reward);
            }
            payload.rewards = rewardList;
        } catch (Exception ignored) {
        }
    }
}
