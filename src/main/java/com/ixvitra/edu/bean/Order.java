package com.ixvitra.edu.bean;

import java.io.Serializable;

/**
 * Order list entry. status 0 is cancelled, 1 is awaiting payment, 2 is paid. A price of 0 is
 * valid.
 */
public class Order implements Serializable {
    /**
     * 订单ID
     */
    public String order_id;
    /**
     * 辅导名称
     */
    public String name;
    /**
     * 辅导封面
     */
    public String cover_url;
    /**
     * 开课时间
     */
    public long start_time;
    /**
     * 结束时间
     */
    public long end_time;
    /**
     * 辅导总次数
     */
    public int total_hours;
    /**
     * 支付金额，包括0元
     */
    public float price;
    /** 优惠价格 */
    public float yfprice;
    /** 课程类型 0 免费 */
    public String type;
    /**
     * 订单状态
     * 0 已取消
     * 1 待付款
     * 2 已支付
     */
    public int status;
    /**
     * 订单生成的时间
     */
    public long create_time;
}
