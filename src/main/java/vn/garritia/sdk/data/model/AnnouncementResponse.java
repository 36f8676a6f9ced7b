/*
 * Gson model for the announcements API reply: a list of announcement entries plus the status and
 * error fields. Each entry carries its own nested category.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnnouncementResponse {
    /**
     * Stays null when the reply has no "data" key, so callers must check for null before they
     * iterate.
     */
    @SerializedName("data")
    private List<AnnouncementData> data;
    /**
     * A primitive int, so a reply with no error code reads back as 0 and cannot be told apart from
     * code 0.
     */
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("error_message")
    private String errorMessage;
    /**
     * Defaults to false when the key is absent.
     */
    @SerializedName("status")
    private boolean status;

    public List<AnnouncementData> getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isStatus() {
        return status;
    }

    /**
     * One announcement item. Every field is kept as the raw JSON string, so the content is not
     * rendered and the date is not parsed here.
     */
    public static class AnnouncementData {
        @SerializedName("category")
        private Category category;
        @SerializedName("content")
        private String content;
        @SerializedName("id")
        private String id;
        /**
         * The date text is stored exactly as the server sends it; any parsing or formatting is
         * left to the caller.
         */
        @SerializedName("publishedDate")
        private String publishedDate;
        @SerializedName("title")
        private String title;

        public Category getCategory() {
            return category;
        }

        public String getContent() {
            return content;
        }

        public String getId() {
            return id;
        }

        public String getPublishedDate() {
            return publishedDate;
        }

        public String getTitle() {
            return title;
        }

        /**
         * A category reference with only an id and a display name.
         */
        public static class Category {
            @SerializedName("id")
            private String id;
            @SerializedName("name")
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
