/*
 * Gson model pairing a Long read from id_usernet_product with a balance kept as a String, so any
 * arithmetic on the balance has to parse it elsewhere.
 */
package com.weltanix.opinionsapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Recharge implements Serializable {
    @SerializedName("id_usernet_product")
    private Long product;
    @SerializedName("balance")
    private String balance;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public Long getProduct() {
        return product;
    }

    public void setProduct(Long product) {
        this.product = product;
    }
}
