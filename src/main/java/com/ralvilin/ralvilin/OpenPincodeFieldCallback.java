package com.ralvilin.ralvilin;

/**
 * Asks the implementer to open the pincode field.
 */
public interface OpenPincodeFieldCallback {
    public void openPincodeField();
}
