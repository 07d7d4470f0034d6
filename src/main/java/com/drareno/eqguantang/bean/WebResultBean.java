package com.drareno.eqguantang.bean;

/**
 * Result of a web service call that answers with the JSON envelope {Status, Message, Data}.
 * status is the server's Status or a local code (-101 empty body, -102 transport failure, -103
 * XML parse failure); data is Data (only set for status "1"); msg is Message or the local error
 * text.
 */
public class WebResultBean {
    private String status;
    private String data;
    private String msg;

    public WebResultBean(String status, String data, String msg) {
        this.status = status;
        this.data = data;
        this.msg = msg;
    }

    public String getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
