/*
 * Read-only model of the address list answer with fields named as its JSON keys; any level is null
 * when its key is absent.
 */
package com.brimevex.mall.entity;

import java.util.List;

/**
 * The address list: {data:{addrs:[{title, address}]}}.
 */
public class AddressListEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<AddrsBean> addrs;

        public List<AddrsBean> getAddrs() {
            return addrs;
        }

        /**
         * One address entry: its title and the address text.
         */
        public static class AddrsBean {
            private String title;
            private String address;

            public String getTitle() {
                return title;
            }

            public String getAddress() {
                return address;
            }
        }
    }
}
