/*
 * Holds one comment record built from JSON. PARSER reads each known key only when the object has
 * it, so a missing key leaves the field at its Java default: 0 for numbers, null for strings. The
 * getters and setters are plain field access with no checks.
 */
package com.garnevex.chop.ui;

import http2.ItemParser;
import http2.ResultItem;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements ResultItem {

    /**
     * Shared stateless parser, so one instance can serve every response that lists comments.
     */
    public static final ItemParser PARSER = new ItemParser() {
        @Override
        public Object build(JSONObject json) throws JSONException {
            // Delegates to parse, so callers that only know ItemParser still receive a Comment,
            // typed as Object.
            return parse(json);
        }

        // Each has() check guards its own field. A present key whose value cannot be read as the
        // requested type makes getLong, getInt or getString throw JSONException, and no Comment is
        // returned. For example, an object with only "uid" and "content" yields a Comment with
        // commentId, dateline and score at 0, and nickname and phone null.
        public ResultItem parse(JSONObject json) throws JSONException {
            Comment comment = new Comment();
            if (json.has("comment_id"))
                comment.setCommentId(Long.valueOf(json.getLong("comment_id")));
            if (json.has("uid"))
                comment.setUid(Integer.valueOf(json.getInt("uid")));
            if (json.has("nickname"))
                comment.setNickname(json.getString("nickname"));
            if (json.has("phone"))
                comment.setPhone(json.getString("phone"));
            if (json.has("dateline"))
                comment.setDateline(Long.valueOf(json.getLong("dateline")));
            if (json.has("score"))
                comment.setScore(Integer.valueOf(json.getInt("score")));
            if (json.has("content"))
                comment.setContent(json.getString("content"));

            return comment;
        }
    };

    private long commentId;
    private int uid;
    private String nickname;
    private String phone;
    private long dateline;
    private int score;
    private String content;

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
