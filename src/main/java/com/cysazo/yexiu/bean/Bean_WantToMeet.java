/*
 * Response holder listing entries, each with an id, a name, a picture, a canclick flag and an int
 * startPraise.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_WantToMeet {
    public boolean status;
    public List<StarList> data;

    public class StarList {
        public String id;
        public boolean canclick;
        public String name;
        public String picture;
        public int startPraise;
    }
}
