/*
 * Response holder for a single message whose info block describes a party with numeric
 * coordinates, a price and counts.
 */
package com.cysazo.yexiu.bean;

public class Bean_PartyMessage {

    public boolean status;
    public MessageData data;

    /**
     * These are static nested classes, so they can be created without a Bean_PartyMessage
     * instance, unlike the inner classes in most sibling beans.
     */
    public static class MessageData {
        public int type;
        public int status;
        public String user_id;
        public String id;
        public String accept_user_name;
        public String post_time;
        public String content;
        public MessageInfo info;
    }

    public static class MessageInfo {
        public String id;
        public String title;
        public String address;
        /**
         * Coordinates are doubles here, whereas Bean_PartyList keeps them as strings.
         */
        public double longitude;
        public double latitude;
        public int price;
        public String img_url;
        public int user_count;
        public int count;
        public String detial_img;
    }
}
