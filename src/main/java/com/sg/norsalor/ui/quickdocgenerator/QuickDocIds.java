/*
 * Holds broker, customer and order ids as nullable Longs, each with a plain getter and setter.
 */
package com.sg.norsalor.ui.quickdocgenerator;

import app.model2.Identifiable;

public class QuickDocIds implements Identifiable {
        private static final long serialVersionUID = -1382951575701655105L;
        private Long brokerId;
        private Long customerId;
        private Long orderId;

        public Long getBrokerId() {
            return brokerId;
        }

        public Long getCustomerId() {
            return customerId;
        }

        public Long getOrderId() {
            return orderId;
        }

        /**
         * Both Identifiable ids return null, whatever the three stored ids hold, so this object
         * gives no identity through that interface.
         */
        @Override
        public Long getFirstId() {
            return null;
        }

        @Override
        public Long getSecondId() {
            return null;
        }

        public void setBrokerId(Long brokerId) {
            this.brokerId = brokerId;
        }

        public void setCustomerId(Long customerId) {
            this.customerId = customerId;
        }

        public void setOrderId(Long orderId) {
            this.orderId = orderId;
        }

    }
