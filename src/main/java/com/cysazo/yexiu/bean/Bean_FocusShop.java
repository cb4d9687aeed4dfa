/*
 * Holds one shop record directly, with no status wrapper: ids, names, an image URL, popularity and
 * location strings.
 */
package com.cysazo.yexiu.bean;

public class Bean_FocusShop {
 public String distance;
 public String latitude;
 public int id;
 public String store_name;
 public String privilege_detail;
 public String img_url;
 public String privilege_name;
 public int storeid;
 public int popularity;
 public String store_cate_name;
 public String longitude;
 public String district_name;
 
}
