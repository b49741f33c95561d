/*
 * Payment-receipt record; mOrderModels starts null, unlike the empty-string fields.
 */
package com.daltalia.model;

import java.util.List;

public class ReceiveMoneyModel extends BaseModel {

    public String mReceiveMoneyName = "";
    public String mReceiveMoneyId = "";
    public String mReceiveMoneyTime ="";
    public List<OrderModel> mOrderModels ;
}
