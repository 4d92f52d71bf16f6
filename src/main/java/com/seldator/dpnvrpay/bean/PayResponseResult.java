package com.seldator.dpnvrpay.bean;

import com.google.gson.Gson;

/**
 * 钱包签名的支付应答
 */
public class PayResponseResult {
    private PayResponse alipay_trade_app_pay_response;
    private String sign;
    private String sign_type;

    public PayResponse getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public String getSign() {
        return sign;
    }

    public String getSign_type() {
        return sign_type;
    }

    public static class PayResponse {
        private String out_trade_no;
        private String total_amount;
        private String app_id;

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public String getTotal_amount() {
            return total_amount;
        }

        public String getApp_id() {
            return app_id;
        }

        /**
         * @return 应答的 JSON，即提交服务器验签的内容
         */
        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
