package com.teltelin.client.models.extras;

import com.google.gson.annotations.SerializedName;

/**
 * One posted or pending transaction of the account statement. pendtill is null once posted.
 */
public class Transactions {

    @SerializedName("description")
    public String description = "";
    @SerializedName("action")
    public String action = "";
    @SerializedName("points")
    public int points;
    @SerializedName("date")
    public String date;
    @SerializedName("pendtill")
    public String pendtill;

    public Transactions() {
    }
}
