/*
 * Holds a reply's numeric code, a description text, and a result whose only field is a list of
 * unique-code strings. It has getters only, with no setters.
 */
package com.lorsabex.hcmobile.plugins.local;

import java.util.List;

/**
 * 未绑定的小程序: the server's answer to applet/getUnbindApplet.
 */
public class UniqueCode {

    private int code;
    private String resultDes;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public String getResultDes() {
        return resultDes;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<String> uniqueCode;

        public List<String> getUniqueCode() {
            return uniqueCode;
        }
    }
}
