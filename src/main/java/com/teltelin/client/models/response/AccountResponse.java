/*
 * Gson fills the statement answer's points, history and transactions from the matching JSON keys,
 * alongside whatever MResponse holds. A key absent from the answer leaves its field null.
 */
package com.teltelin.client.models.response;

import com.google.gson.annotations.SerializedName;
import com.teltelin.client.models.extras.Activity;
import com.teltelin.client.models.extras.Points;
import com.teltelin.client.models.extras.Transactions;

import java.util.List;

/**
 * The account statement: balances, history and transactions.
 */
public class AccountResponse extends MResponse {

    @SerializedName("points")
    public Points points;
    @SerializedName("history")
    public List<Activity> history;
    @SerializedName("transactions")
    public List<Transactions> transactions;
}
