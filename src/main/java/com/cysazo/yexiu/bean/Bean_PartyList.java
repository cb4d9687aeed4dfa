/*
 * Response holder listing parties, where every field of each entry is a String, including
 * coordinates, prices, counts and times.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_PartyList {
    public boolean status;
    public List<PartyList> data;

    public class PartyList {
        public String id;
        public String title;
        public String content;
        public String img_url;
        /**
         * Coordinates are strings, so they must be turned into numbers before any distance math.
         */
        public String latitude;
        public String longitude;
        public String address;
        public String party_type;
        public String user_count;
        public String price;
        public String add_time;
        /**
         * Enrollment and party start and end times are kept as raw strings, so compare them as
         * parsed values rather than as text.
         */
        public String enrollstart;
        public String enrollend;
        public String status;
        public String user_id;
        public String count;
        public String partystart;
        public String partyend;
        public String distancestr;
    }
}
