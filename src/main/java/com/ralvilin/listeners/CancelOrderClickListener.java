package com.ralvilin.listeners;

/**
 * Defines Listener to handle Cancel an order
 */
public interface CancelOrderClickListener {
     /**
      * Order ids arrive as strings, not numbers.
      */
     void onCancelClick(String orderId);
}
