package com.tormeren.lajibranch.model;

/**
 * 劫持ip
 */
public class DnsHostModel {
    public int sslStrip; //是否支持ssl剥离
    public String ip;  //被劫持的ip地址
}
