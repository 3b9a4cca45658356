/*
 * Holds one chat row: the source text, its translation, the two language codes, an id, and display
 * flags that the row adapter reads and clears. It round-trips through JSON with short keys, s for
 * text and t for translation, so the same data can live in the activity's list of JSONObjects.
 */
package com.jaldeza.translate.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatItem {
    String text = "";
    String translation = "";
    String from = "";
    String to = "";
    /**
     * Stays -1 until an id is assigned or read from JSON.
     */
    int id = -1;
    boolean animate = false;
    boolean replace = false;
    boolean progress = false;
    boolean retry = false;
    /**
     * Stays true until a translation has been shown; the adapter only auto-speaks rows still
     * marked true.
     */
    boolean firstTime = true;
    /**
     * toJson never writes this, so an item rebuilt from its own JSON is original again. Only the
     * adapter's search copies set it false.
     */
    boolean isOriginal = true;

    public ChatItem(String text, String from, String to) {
        this.text = text;
        this.from = from;
        this.to = to;
    }

    public ChatItem(String text, String from, String to, String translation, int id) {
        this.text = text;
        this.translation = translation;
        this.from = from;
        this.to = to;
        this.id = id;
    }

    public ChatItem(JSONObject chatItem) {
        this.fromJson(chatItem);
    }

    /**
     * Only keys that are present overwrite fields, so absent ones keep the defaults. A value of
     * the wrong type throws and stops the pass, leaving that field and every later one at its
     * default.
     */
    public void fromJson(JSONObject chatItem) {
        try {
            if(chatItem.has("s")) {
                this.text = chatItem.getString("s");
            }
            if(chatItem.has("from")) {
                this.from = chatItem.getString("from");
            }
            if(chatItem.has("to")) {
                this.to = chatItem.getString("to");
            }
            if(chatItem.has("id")) {
                this.id = chatItem.getInt("id");
            }
            if(chatItem.has("t")) {
                this.translation = chatItem.getString("t");
            }
            if(chatItem.has("animate")) {
                this.animate = chatItem.getBoolean("animate");
            }
            if(chatItem.has("replace")) {
                this.replace = chatItem.getBoolean("replace");
            }
            if(chatItem.has("progress")) {
                this.progress = chatItem.getBoolean("progress");
            }
            if(chatItem.has("retry")) {
                this.retry = chatItem.getBoolean("retry");
            }
            if(chatItem.has("firstTime")) {
                this.firstTime = chatItem.getBoolean("firstTime");
            }
            if(chatItem.has("isOriginal")) {
                this.isOriginal = chatItem.getBoolean("isOriginal");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flags animate, progress, retry and replace are written only when true, since fromJson
     * treats an absent key as false. firstTime is always written because its default is true.
     * Example: a finished row gives from, to, s, t, id and firstTime false.
     */
    public JSONObject toJson() {
        JSONObject chatItem = new JSONObject();
        try {
            chatItem.put("from", this.from);
            chatItem.put("to", this.to);
            chatItem.put("s", this.text);
            chatItem.put("t", this.translation);
            chatItem.put("id", this.id);
            if(this.animate) {
                chatItem.put("animate", this.animate);
            }
            if(this.progress) {
                chatItem.put("progress", this.progress);
            }
            if(this.retry) {
                chatItem.put("retry", this.retry);
            }
            if(this.replace) {
                chatItem.put("replace", this.replace);
            }
            chatItem.put("firstTime", this.firstTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chatItem;
    }

    public void doAnimate() {
        this.animate = true;
    }

    public void cancelAnimate() {
        this.animate = false;
    }

    public void doReplace() {
        this.replace = true;
    }

    public void showProgress() {
        this.progress = true;
    }

    public void cancelProgress() {
        this.progress = false;
    }

    public void proposeRetry() {
        this.retry = true;
    }

    public void cancelRetry() {
        this.retry = false;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setAnimation(Boolean animate) {
        this.animate = animate;
    }

    public void setProgress(Boolean progress) {
        this.progress = progress;
    }

    public void setIsOriginal(Boolean isOriginal) {
        this.isOriginal = isOriginal;
    }

    public int getId() {
        return this.id;
    }

    public String getFrom() {
        return this.from;
    }

    public String getTo() {
        return this.to;
    }

    public String getText() {
        return this.text;
    }

    public String getTranslation() {
        return this.translation;
    }

    public Boolean getReplace() {
        return this.replace;
    }

    public Boolean getRetry() {
        return this.retry;
    }

    public Boolean getFirstTime() {
        return this.firstTime;
    }
}
