package com.cysazo.yexiu.bean;

// 同城派对
public class Bean_CityParty {

}
