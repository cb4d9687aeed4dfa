/*
 * Response holder listing goods entries, each with its own id, a product id, a user id, a name, an
 * int price, a count, an image, a charm value and blessing text.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_MyGoods {
    public boolean status;
    public List<MyGoods> data;

    public class MyGoods {
        public String id;
        public String product_id;
        public String user_id;
        public String name;
        /**
         * The price is an int, so it cannot hold a fractional amount.
         */
        public int sell_price;
        public int count;
        public String img_url;
        public int charm;
        public String blessing;
    }
}
