/*
 * Response holder for one party's detail, where PartyDetial mixes double coordinates, int counts,
 * boolean flags and string prices and times, and nests a static User for the person attached.
 */
package com.cysazo.yexiu.bean;

public class Bean_ThemePartyDetial {
    public boolean status;
    public PartyDetial data;

    public class PartyDetial {
        public String id;
        public String title;
        public String img_url;
        public String detail_img;
        public double longitude;
        public double latitude;
        public String address;
        public int iscollect;
        public String status;
        public String partystart;
        public String partyend;
        /**
         * isjoin and iscancomment are booleans, while iscollect is an int, so a check on iscollect
         * compares numbers rather than truth values.
         */
        public boolean isjoin;
        public int count;
        public int commentcount;
        public String content;
        public User user;
        public String user_count;
        /**
         * price, girlprice and isdiscount are strings, so compare or add them only after parsing.
         */
        public String price;
        public String isdiscount;
        public String girlprice;
        public String discountstr;
        public boolean iscancomment;
        public String enrollstart;
        public String enrollend;
        public int store_id;
    }

    /**
     * User is static, so it can be created without a Bean_ThemePartyDetial instance, while
     * PartyDetial cannot.
     */
    public static class User {//id,sex,avatar,is_vip,age,constellation,nick_name,user_name
        public String id;
        public String sex;
        public String avatar;
        public boolean is_vip;
        public String age;
        public String constellation;
        public String nick_name;
        public String user_name;
    }
}
