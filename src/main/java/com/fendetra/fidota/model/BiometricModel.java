/*
 * A mutable bean extending FidoModel that carries a title, subtitle, description, cancel text, an
 * auth token and one boolean flag, each read and written through a plain getter and setter with no
 * checks on the values.
 */
package com.fendetra.fidota.model;

public class BiometricModel extends FidoModel {

    private String title;
    private String subTitle;
    private String description;
    private String cancelText;
    private String authToken;
    /**
     * A primitive, so it reads false until setUseBioMetric(true) is called, while the string
     * fields start as null.
     */
    private boolean useBioMetric;

    public String getAuthToken() {
        return authToken;
    }

    public String getCancelText() {
        return cancelText;
    }

    public String getDescription() {
        return description;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isUseBioMetric() {
        return useBioMetric;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUseBioMetric(boolean useBioMetric) {
        this.useBioMetric = useBioMetric;
    }
}
