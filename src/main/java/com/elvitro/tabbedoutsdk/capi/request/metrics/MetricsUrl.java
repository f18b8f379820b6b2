package com.elvitro.tabbedoutsdk.capi.request.metrics;

/**
 * Enum for metric url to be sent to the CAPI
 */
@SuppressWarnings("unused")
public enum MetricsUrl {
    CASHMEOUT("cybetec:///cashmeout"),

    PROMO_SHARED("cybetec:///promotion/shared"),

    NO_VENUES("cybetec:///location/failure"),

    APP_LAUNCHED("cybetec:///app/launched"),

    APP_TERMINATED("cybetec:///app/terminated"),

    GETARIDE("cybetec:///getaride"),

    TAB_TIP("cybetec:///tab/tip"),

    TAB_OPEN_DURATION("cybetec:///tab/open"),

    TAB_OPEN_DURATION_ERROR("cybetec:///tab/open/error"),

    TAB_JOIN_DURATION("cybetec:///tab/join"),

    TAB_JOIN_DURATION_ERROR("cybetec:///tab/join/error"),

    TAB_CANCEL_DURATION("cybetec:///tab/cancel"),

    TAB_CANCEL_DURATION_ERROR("cybetec:///tab/cancel/error"),

    TAB_PAY_DURATION("cybetec:///tab/pay"),

    TAB_PAY_DURATION_ERROR("cybetec:///tab/pay/error"),

    TAB_QUERY_DURATION("cybetec:///tab/query"),

    TAB_QUERY_DURATION_ERROR("cybetec:///tab/query/error"),

    //Platform Metrics
    NEWCLEUS_BACKEND("?platform=newcleus"),

    /**
     * The two backend entries are query suffixes, not metric URLs, and are meant to be appended by
     * getMetricWithBackEnd.
     */
    MRD_BACKEND("?platform=mrd");

    /**
     * The metric url.
     */
    private String mMetric;

    /**
     * Constructor of MetricsUrl
     *
     * @param metric          the metric url
     */
    MetricsUrl(String metric) {
        this.mMetric = metric;
    }
    /**
     * @return the metric associated with the MetricsUrl
     */
    public String getMetric() {
        return this.mMetric;
    }

    /**
     * @return the metric associated with the MetricsUrl with the backend platform parameter appended
     */
    public String getMetricWithBackEnd(boolean hasNewcleusApi) {
        if(hasNewcleusApi) {
            return this.mMetric + NEWCLEUS_BACKEND.getMetric();
        } else {
            return this.mMetric + MRD_BACKEND.getMetric();
        }
    }
}
