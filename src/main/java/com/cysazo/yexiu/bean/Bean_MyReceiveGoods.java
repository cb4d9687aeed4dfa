/*
 * Response holder listing received goods, each with an id, a name, an image and a user id.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_MyReceiveGoods {
    public boolean status;
    public List<ReceiveGoods> data;

    public class ReceiveGoods{
        public String id;
        public String name;
        public String img_url;
        /**
         * The count is a String here, unlike the int count in Bean_MyGoods, so it must be parsed
         * before any arithmetic.
         */
        public String counts;
        public String uid;
    }
}
