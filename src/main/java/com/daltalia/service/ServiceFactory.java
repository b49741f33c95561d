/*
 * Creates service instances by name from a static table that maps lower-cased service names to
 * classes, so lookups ignore case. The static block registers eleven of the names in Service;
 * Receive_Service and Search_Service have no entry, so create returns null for them unless put
 * registers a class first. Each create call builds a new instance.
 */
package com.daltalia.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    private static Map<String,Class<? extends Service>> mClass = new HashMap<String, Class<? extends Service>>();

    static{
        mClass.put(Service.DataCache_Service.toLowerCase(), DataCacheService.class);
        mClass.put(Service.User_Service.toLowerCase(), UserService.class);
        mClass.put(Service.ImageLoader_Service.toLowerCase(), ImageLoaderService.class);
        mClass.put(Service.Other_Service.toLowerCase(),OthersServices.class);
        mClass.put(Service.Product_Service.toLowerCase(),ProductService.class);
        mClass.put(Service.Restaurant_Service.toLowerCase(),RestaurantService.class);
        mClass.put(Service.Store_Service.toLowerCase(),StoreService.class);
        mClass.put(Service.Order_Service.toLowerCase(),OrderService.class);
        mClass.put(Service.ShopCar_Service.toLowerCase(),ShopCarService.class);
        mClass.put(Service.Message_Service.toLowerCase(),MessageService.class);
        mClass.put(Service.UpLoadImage_Service.toLowerCase(),UpLoadImageService.class);
    }

    /**
     * Adds or overwrites a mapping, lower-casing the name the same way create does, so Foo_Service
     * and foo_service share one entry.
     */
    public static void put(String serviceName,Class<? extends Service> clazz){
        mClass.put(serviceName.toLowerCase(),clazz);
    }

    public static Service create(String serviceName){
        if(mClass.containsKey(serviceName.toLowerCase())){
            try {
                // newInstance needs an accessible no-argument constructor. If it fails, the error
                // is printed and the method falls through to return null, the same result as an
                // unknown name.
                Service service = mClass.get(serviceName.toLowerCase()).newInstance();
                return service;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
