/*
 * Response holder with a status flag, a token and a single Data object rather than a list.
 */
package com.cysazo.yexiu.bean;

public class Bean_MyReferrer {
    public boolean status;
    public String token;
    public Data data;

    public class Data {
        public String id;
        public String nick_name;
        public String headUrl;
        public int total;
        public int group;
        public int code;
        /**
         * The sum is a float, while total, group and code are ints.
         */
        public float sum;
    }
}
