/*
 * Holds a status flag and a list of Bill records with ids, amounts, coupon fields and time fields.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_Bill {
    public boolean status;
    public List<Bill> data;


    /**
     * Non-static inner class: creating one needs an enclosing Bean_Bill instance.
     */
    public class Bill {

        public int id;
        public int user_id;
        public int store_id;
        public int order_id;
        public String sex;
        public int coupon_id;

        /**
         * start_time and end_time are ints, while startTime and endTime are separate strings;
         * nothing here keeps the two pairs consistent.
         */
        public int start_time;

        public int end_time;
        public int limit_amount;
        public String coupon_code;
        public int customer_id;
        public int amount;
        public int status;
        public String detail;
        public String store_name;
        public String user_name;
        public int coupon_type;
        public String add_time;
        public String statusText;
        public String startTime;
        public String endTime;

        public String use_time;
    }

}
