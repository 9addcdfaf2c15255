/*
 * Callback for a choice, with or without a chosen string value.
 */
package com.galrebex.accounting.common;

public interface MyInterface {
    void onChoose();
    void onChoose(String Value);
}
