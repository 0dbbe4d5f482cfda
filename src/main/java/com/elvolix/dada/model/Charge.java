/*
 * Models a charge response: an error code and one ChargeBean holding order, amount, status and
 * payment credential fields. The nested beans follow the nesting of the data: refunds holds a
 * paged list, and credential holds an alipay entry with a single orderInfo string.
 */
package com.elvolix.dada.model;

import java.util.List;

public class Charge {

    public int error_code;
    public ChargeBean charge;

    public static class ChargeBean {

        public String id;
        public String object;
        public int created;
        public boolean livemode;
        public boolean paid;
        public boolean refunded;
        public String app;
        public String channel;
        public String order_no;
        public String client_ip;
        public int amount;
        public int amount_settle;
        public String currency;
        public String subject;
        public String body;
        public ExtraBean extra;
        /**
         * Fields typed Object accept any value type, including null, so code that reads them needs
         * a cast or a type check.
         */
        public Object time_paid;
        public int time_expire;
        public Object time_settle;
        public Object transaction_no;
        public RefundsBean refunds;
        public int amount_refunded;
        public Object failure_code;
        public Object failure_msg;
        public CredentialBean credential;
        public Object description;

        public static class ExtraBean {
        }

        public static class RefundsBean {

            public String object;
            public String url;
            public boolean has_more;
            /**
             * data is a wildcard list, so its elements can only be read as Object.
             */
            public List<?> data;
        }

        public static class CredentialBean {

            public String object;
            public AlipayBean alipay;

            public static class AlipayBean {

                /**
                 * Reaching this value means walking charge, credential and alipay in turn, and any
                 * of those references may be null.
                 */
                public String orderInfo;
            }
        }
    }
}
