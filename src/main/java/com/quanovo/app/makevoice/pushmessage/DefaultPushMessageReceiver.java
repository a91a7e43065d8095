/*
 * Receives push service callbacks and stores app-update details in SettingsStore. onMessage reads
 * '#'-wrapped fields from the raw message text, and onNotificationArrived reads the same details
 * from named JSON keys in the custom content. Each path sets the display-push-message flag only
 * when its show field is "1" and SettingsStore reports an update. DefaultDisplayActivity checks
 * that flag on resume to open PushMessageActivity. The bind, tag and unbind callbacks only build a
 * description string.
 */
package com.quanovo.app.makevoice.pushmessage;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.quanovo.app.makevoice.settings.SettingsStore;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultPushMessageReceiver extends PushMessageReceiver {
    @Override
    public void onBind(Context context, int errorCode, String appId,
            String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appId + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
    }

    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
    }

    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        String messageString = " onMessage=\"" + message
                + "\" customContentString=" + customContentString;

        // Starts false, so a message with fewer than two fields never requests the push message.
        boolean displayNotification = false;

        // Fields are wrapped in '#' and read in order of appearance
        Pattern p = Pattern.compile("#.*?#");
        // Each match is one '#', the shortest text, then the next '#', and the search resumes
        // after that closing '#'. Neighbouring fields therefore cannot share a delimiter. For
        // example, "#2.1##1##New##Fixes##140#" yields 2.1, 1, New, Fixes and 140, but
        // "#2.1#1#New#" yields only "#2.1#" and "#New#".
        Matcher m = p.matcher(message);
        int index = 0;
        while (m.find()) {
            switch (index) {
            case 0:
                // Only the two delimiters are removed, because a reluctant match holds no '#'
                // inside it.
                SettingsStore.setNewVersion(m.group().replace("#", ""));
                break;
            case 1:
                // Any value other than exactly "1", such as " 1" or "true", leaves the flag false.
                displayNotification = "1".equals(m.group().replace("#", ""));
                break;
            case 2:
                SettingsStore.setUpdateTitle(m.group().replace("#", ""));
                break;
            case 3:
                SettingsStore.setUpdateContent(m.group().replace("#", ""));
                break;
            case 4:
                // A non-numeric fifth field leaves the max length as it was.
                try {
                    SettingsStore.setMaxTextLength(Integer.parseInt(m.group()
                            .replace("#", "")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            // A sixth or later match is ignored. When there are fewer than five matches, the
            // settings for the missing fields keep their stored values.
            default:
                break;
            }
            index++;
        }

        // This code only ever sets the flag to true and never clears it, so a true value from an
        // earlier message survives.
        if (displayNotification && SettingsStore.isUpdateAvailable()) {
            SettingsStore.setDisplayPushMessage(true);
        }

        // A malformed custom-content string only prints a stack trace. The field updates above are
        // already stored.
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) {
        String notifyString = "onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;

        // Unlike onMessage, this path never reads a max text length.
        boolean displayNotification = false;
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                // A missing or JSON-null key leaves that setting unchanged. If getString throws
                // partway through, the keys handled before it stay stored.
                if (!customJson.isNull("new_version")) {
                    SettingsStore.setNewVersion(customJson
                            .getString("new_version"));
                }
                if (!customJson.isNull("show_push_message")) {
                    displayNotification = "1".equals(customJson
                            .getString("show_push_message"));
                }
                if (!customJson.isNull("update_title")) {
                    SettingsStore.setUpdateTitle(customJson
                            .getString("update_title"));
                }
                if (!customJson.isNull("update_content")) {
                    SettingsStore.setUpdateContent(customJson
                            .getString("update_content"));
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

            // Checked only when custom content is non-empty. If the exception happens before
            // show_push_message is read, the flag stays false.
            if (displayNotification && SettingsStore.isUpdateAvailable()) {
                SettingsStore.setDisplayPushMessage(true);
            }
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        String notifyString = "onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
    }
}
