package com.cysazo.yexiu.bean;

//单场派对展示的类(热门转播的类)
public class BeanStarShowClass {

}
