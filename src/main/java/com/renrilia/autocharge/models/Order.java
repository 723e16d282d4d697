/*
 * Holds one work order as plain public fields that fastjson fills by name from the server's JSON.
 * Times and battery level are kept as strings and the position as two doubles. Serializable lets
 * it travel in a Bundle.
 */
package com.renrilia.autocharge.models;

import java.io.Serializable;

/**
 * 工单，fastjson从服务器的JSON填充。
 */
public class Order implements Serializable {
    public String orderId;
    /**
     * 0 新工单，1 已接单，4 已取消，5 已完成
     */
    public int orderState;
    /**
     * 11 实时，12 预约
     */
    public int orderType;
    public String owner;
    public String ownerMobile;
    public String plateNumber;
    public String curbattery;
    public String prebookTime;
    public String orderTime;
    public String rushTime;
    public String arrivedTime;
    public String address;
    public String remark;
    public double latitude;
    public double longitude;
}
