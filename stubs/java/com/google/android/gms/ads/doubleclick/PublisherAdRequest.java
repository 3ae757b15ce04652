// Stand-in for Google Mobile Ads, which no registry here serves: an ad request holds its targeting.
package com.google.android.gms.ads.doubleclick;

import java.util.LinkedHashMap;
import java.util.Map;

public class PublisherAdRequest {
    final Map<String, String> targeting;
    final String contentUrl;
    final String testDevice;

    private PublisherAdRequest(Builder builder) {
        targeting = builder.targeting;
        contentUrl = builder.contentUrl;
        testDevice = builder.testDevice;
    }

    public static class Builder {
        private final Map<String, String> targeting = new LinkedHashMap<>();
        private String contentUrl;
        private String testDevice;

        public Builder addCustomTargeting(String key, String value) {
            targeting.put(key, value);
            return this;
        }

        public Builder setContentUrl(String url) {
            contentUrl = url;
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            // Keeps only the last id, unlike Google Mobile Ads, where each call adds one more test
            // device.
            testDevice = deviceId;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
