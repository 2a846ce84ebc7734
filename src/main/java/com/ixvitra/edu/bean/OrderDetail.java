/*
 * Describes one order in detail: course name, cover and time range, total hours, a session record
 * string, creation and payment times, and four price fields. It has only public fields and no
 * logic.
 */
package com.ixvitra.edu.bean;

public class OrderDetail {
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
     * 上课次数明细记录
     */
    public String time;
    /**
     * 生成时间
     */
    public long create_time;
    /**
     * 支付时间
     */
    public long pay_time;
    /**
     * 支付金额
     */
    public float course_price;
    /**
     * 活动优惠
     */
    public float discount_price;
    /**
     * 价格
     */
    public float price;
    /**
     * 优惠价格
     */
    public float yfprice;
}
