/*
 * One exchange order from the server. toString formats it as a multi-line receipt, and two helpers
 * map the numeric status: getStatus to display text and getStatusInt to a two-way grouping.
 */
package com.tallevex.http.bean;

import com.tallevex.util.DateUtils;

public class ExchangeBean {
    public int id;
    public int num; // 商品数量
    public String name; // 商品名称
    public float totalprice; // 消费金额
    public int totalscore; // 消费积分
    public float totaloldprice;
    public int status; // 状态

    public String orderTime; // 下单时间
    public String serialnumber; // 订单编号
    public String logisticsCompany; // 物流公司
    public String logisticsWaybill; // 物流单号
    public String address; // 地址

    @Override
    public String toString() {
        // orderTime must hold a decimal millisecond count, since a null or non-numeric value makes
        // Long.parseLong throw. Price and points are joined as ¥ price+points, e.g. totalprice
        // 12.5 and totalscore 30 give ¥ 12.5+30积分.
        StringBuffer buffer = new StringBuffer();
        buffer.append("订单编号：").append(serialnumber).append("\n");
        buffer.append("下单时间：").append(DateUtils.timeMillisToDateString(Long.parseLong(orderTime))).append("\n");
        buffer.append("商品名称：").append(name).append("\n");
        buffer.append("商品数量：").append(num).append("\n");
        buffer.append("消费金额：").append("¥ " + String.format("%s", totalprice) + "+" + totalscore + "积分").append("\n");
        buffer.append("货物状态：").append(getStatus()).append("\n");
        buffer.append("收货地址：").append(address);
        return buffer.toString();
    }

    /**
     * Codes 2 and 3 give the same text. Code 4 shows logisticsCompany and logisticsWaybill joined
     * by a space, printing null for either one left unset, and any code not listed gives 未知.
     */
    private String getStatus() {
        String stringStatus = "";
        switch (status) {
            case 1:
                stringStatus = "未支付";
                break;
            case 2:
                stringStatus = "未发货";
                break;
            case 3:
                stringStatus = "未发货";
                break;
            case 4:
                stringStatus = logisticsCompany + " " + logisticsWaybill;
                break;
            case 5:
                stringStatus = "已完成";
                break;
            default:
                stringStatus = "未知";
                break;
        }
        return stringStatus;
    }

    /**
     * 状态为4或5时返回2，其余返回1
     * @return
     */
    public int getStatusInt() {
        int statusInt = 1;
        // Cases 2, 3 and 6 fall through to default, so every status other than 4 or 5 maps to 1.
        switch (status) {
            case 4:
            case 5:
                statusInt = 2;
                break;
            case 2:
            case 3:
            case 6:
            default:
                statusInt = 1;
                break;


        }
        return statusInt;
    }
}
