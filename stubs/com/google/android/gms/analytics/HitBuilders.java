// Stand-in for Google Analytics' HitBuilders: these machines can't have play-services-analytics.
// The builders keep nothing: Tracker.send records nothing anyway.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the hits that the app sends: events, exceptions, screen views, transactions and
 * their items. Each setter returns its builder, and build() gives an empty map.
 */
public class HitBuilders {

    /**
     * The common part of the builders.
     */
    protected static class HitBuilder {

        public Map<String, String> build() {
            return new HashMap<>();
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public EventBuilder setLabel(String label) {
            return this;
        }

        public EventBuilder setValue(long value) {
            return this;
        }
    }

    public static class ExceptionBuilder extends HitBuilder {
        public ExceptionBuilder setDescription(String description) {
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
    }

    public static class TransactionBuilder extends HitBuilder {
        public TransactionBuilder setTransactionId(String transactionId) {
            return this;
        }

        public TransactionBuilder setAffiliation(String affiliation) {
            return this;
        }

        public TransactionBuilder setRevenue(double revenue) {
            return this;
        }

        public TransactionBuilder setTax(double tax) {
            return this;
        }

        public TransactionBuilder setShipping(double shipping) {
            return this;
        }

        public TransactionBuilder setCurrencyCode(String currencyCode) {
            return this;
        }
    }

    public static class ItemBuilder extends HitBuilder {
        public ItemBuilder setTransactionId(String transactionId) {
            return this;
        }

        public ItemBuilder setName(String name) {
            return this;
        }

        public ItemBuilder setSku(String sku) {
            return this;
        }

        public ItemBuilder setCategory(String category) {
            return this;
        }

        public ItemBuilder setPrice(double price) {
            return this;
        }

        public ItemBuilder setQuantity(long quantity) {
            return this;
        }

        public ItemBuilder setCurrencyCode(String currencyCode) {
            return this;
        }
    }
}
