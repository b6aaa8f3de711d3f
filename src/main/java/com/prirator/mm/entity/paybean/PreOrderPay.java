/*
 * Models a pre-payment response: a Body with the order id, the allowed pay configs, the listed fee
 * details and a third-party fee string. getOrderPayList joins the listed details with an extra
 * Alipay line. That line is added only when the third-party fee parses above zero and ALIPAY is
 * among the configs. Body is a non-static inner class, so each Body belongs to an enclosing
 * PreOrderPay.
 */
package com.prirator.mm.entity.paybean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 预支付
 * 
 */
public class PreOrderPay implements Serializable {

    private static final long serialVersionUID = 2574983701139572191L;

    private Body              body             = new Body();

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public class Body implements Serializable {

        private static final long    serialVersionUID = -4745670509519764365L;
        private String               orderId;
        /**
         * Both lists start empty, so a Body that never gets these values set still gives non-null
         * lists to the methods below.
         */
        private List<OrderPayconfig> orderPayconfigs  = new ArrayList<OrderPayconfig>();
        private List<OrderPaydetail> orderPaydetails  = new ArrayList<OrderPaydetail>();
        private String               thirdPayFee;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public List<OrderPayconfig> getOrderPayconfigs() {
            return orderPayconfigs;
        }

        public void setOrderPayconfigs(List<OrderPayconfig> orderPayconfigs) {
            this.orderPayconfigs = orderPayconfigs;
        }

        public List<OrderPaydetail> getOrderPaydetails() {
            return orderPaydetails;
        }

        public void setOrderPaydetails(List<OrderPaydetail> orderPaydetails) {
            this.orderPaydetails = orderPaydetails;
        }

        public String getThirdPayFee() {
            return thirdPayFee;
        }

        /**
         * Returns -1 when thirdPayFee is null or not numeric, because the swallowed exception
         * leaves the default in place.
         */
        public float gitThirdPayFeeF() {
            float f = -1f;
            try {
                f = Float.valueOf(thirdPayFee);
            } catch (Exception e) {
            }
            return f;
        }

        public void setThirdPayFee(String thirdPayFee) {
            this.thirdPayFee = thirdPayFee;
        }

        /**
         * Only a strictly positive fee counts. "0" parses to 0, and null or "" fall back to -1, so
         * all three give false.
         */
        public boolean needThirdPay() {
            return gitThirdPayFeeF() > 0f;
        }

        public boolean isAliPay() {
            // contains relies on OrderPayconfig.equals, so a config counts only if it is equal to
            // ALIPAY by that class's own equality.
            return needThirdPay() && orderPayconfigs.contains(OrderPayconfig.ALIPAY);
        }

        /**
         * Builds a new list so that adding the Alipay line leaves orderPaydetails unchanged. For
         * example, two details with thirdPayFee "30" and ALIPAY configured give three entries, the
         * last coded 支付宝 with fee "30".
         */
        public List<OrderPaydetail> getOrderPayList() {
            List<OrderPaydetail> list = new ArrayList<>();
            list.addAll(orderPaydetails);
            if (isAliPay()) {
                list.add(new OrderPaydetail(OrderPayconfig.Stale.支付宝, getThirdPayFee()));
            }
            return list;
        }
    }
}
