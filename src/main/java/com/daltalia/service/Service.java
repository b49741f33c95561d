/*
 * Declares the contract every service shares: firing named events with one value or an old/new
 * pair, and adding or removing java.beans PropertyChangeListener instances. The string constants
 * are the service names that ServiceFactory lowercases as lookup keys, and the services here use
 * the DataCache_Service name to fetch the cache.
 */
package com.daltalia.service;

import java.beans.PropertyChangeListener;

/**
 * Service接口
 */
public interface Service {

    void fire(String eventName, Object eventData);

    void fire(String eventName, Object oldValue, Object newValue);

    void removeAllPropertyChangeListener();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    static final String User_Service = "User_Service";

    static final String Message_Service = "Message_Service";

    static final String DataCache_Service = "DataCache_Service";

    static final String Other_Service = "Other_Service";

    static final String Product_Service = "Product_Service";

    static final String Store_Service = "Store_Service";

    static final String Restaurant_Service = "Restaurant_Service";

    static final String ImageLoader_Service = "ImageLoader_Service";

    static final String ShopCar_Service = "ShopCar_Service";

    static final String Order_Service = "Order_Service";

    static final String Receive_Service = "Receive_Service";

    static final String UpLoadImage_Service = "UpLoadImage_Service";

    static final String Search_Service = "Search_Service";

}
