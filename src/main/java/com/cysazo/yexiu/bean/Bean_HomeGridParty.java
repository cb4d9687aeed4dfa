package com.cysazo.yexiu.bean;

/**
 * 展示多场派对的派对详情
 *
 */
public class Bean_HomeGridParty {
}
