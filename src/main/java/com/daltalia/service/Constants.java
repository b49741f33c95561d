/*
 * Holds the app's fixed values as static final fields: numeric status codes read from server
 * replies, key strings, numeric type codes for goods, orders, payments, coupons and messages, and
 * string names used as event property names and result markers. Nothing here changes at run time,
 * and the class has no methods. Several constants share a value across groups, so code that
 * compares by value cannot tell which group a number or string came from.
 */
package com.daltalia.service;

/**
 * 常量
 */
public final class Constants {

    public final static String DALTALIA = "DALTALIA";

    public final static String KEY_EXTRAS = "KEY_EXTRAS";
    public final static String KEY_MESSAGE = "KEY_MESSAGE";
    public final static String MESSAGE_RECEIVED_ACTION = "MESSAGE_RECEIVED_ACTION";

    /**
     * Status codes compared with a reply's numeric status. BaseService.handleOtherStatus gives
     * ParamError (-997), DataError (-996) and TimeOut (-991) their own Pro_ names, and OK and Fail
     * have no case there.
     */
    public static final int State_OK = 1;
    public static final int State_Error = -1;
    public static final int State_Fail = -3;
    public static final int State_No_Permission = -2;
    public static final int State_ParamError = -997;
    public static final int State_DataError = -996;
    public static final int State_TimeOut = -991;
    public static final int State_IntenalError = -505;
    /**
     * State_Other (2) and State_No_Permission (-2) have no case in handleOtherStatus, so they
     * reach its default branch.
     */
    public static final int State_Other = 2;

    /**
     * Login and register results reuse 1 and -1, the same numbers as State_OK and State_Error, so
     * one status field can be tested against either set.
     */
    public static final int Login_OK = 1;
    public static final int Login_NO = -1;
    public static final int Register_OK = 1;
    public static final int Register_NO = -1;

    /**
     * Key text mixes lower case (roleid, pwd) with capitalized forms (Sex, Phone), and
     * UserPassword is stored as pwd, so code should refer to the constants rather than retype a
     * key.
     */
    public static final String RoleID = "roleid";
    public static final String TokenID = "tokenid";
    public static final String UserID = "userid";
    public static final String User_Info = "user_info";
    public static final String Sex = "Sex";
    public static final String NickName = "nickname";

    public static final String UserName = "username";
    public static final String UserPassword = "pwd";
    public static final String Phone = "Phone";
    public static final String Avatar = "avatar";
    public static final String DeviceID = "DeviceID";
    public static final String ImageOnClickListener = "image_onclick_listener";
    public static final String Images = "images";
    public static final String Image_Position = "image_position";
    public static final String Address = "Address";
    public static final String PayType = "PayType";

    public static final String City = "City";
    public static final String CityPinyin = "CityPinyin";
    /**
     * Verification-code types as numeric strings "1" to "3".
     */
    public static final String ValicodeType_Register = "1";
    public static final String ValicodeType_Forget = "2";
    public static final String ValicodeType_Phone = "3";
    /**
     * 用户角色类型
     */
    public static final String Store = "2";
    public static final String Restaurant = "3";
    /**
     * Login_CanGuan has the same text "2" as Store, so a plain string comparison cannot tell a
     * login type from a role type.
     */
    public static final String Login_CaiFan = "1";
    public static final String Login_CanGuan = "2";

    /**
     * 登录验证类型
     */
    public static final String Longitude = "Longitude";
    public static final String Latitude = "Latitude";
    public static final String Type_Verify_UnLogin = "0";
    public static final String Type_Verify_Login = "1";
    public static final String Type_Verify_Bank = "2";

    /**
     * 商家0  普通商品  1  促销商品
     */
    public static final int Type_General_Goods = 0;
    public static final int Type_Sale_Goods = 1;


    /**
     * 商家商品上架状态 0 下架  1 上架
     */
    public static final int Type_Unshelves_Goods = 0;
    public static final int Type_Shelves_Goods = 1;

    /**
     * Order_Pending_Payment 待付款
     * Type_Pay_Alipay      支付宝
     * Type_Pay_WeChat      微信
     * Type_Pay_Union       银联
     */
    public static final int Order_Pending_Payment = 0;
    /**
     * Order states skip 1 and 3; only 0, 2, 4 and 5 have names here, so other values have no
     * constant.
     */
    public static final int Order_Inbound = 2;
    public static final int Order_evaluated = 4;
    public static final int Order_Completed = 5;

    /**
     * Payment channel codes start at 0 like the pending-payment order state, so the two sets share
     * the value 0.
     */
    public static final int Type_Pay_Alipay = 0;
    public static final int Type_Pay_WeChat = 1;
    public static final int Type_Pay_Union = 2;

    /**
     * news 消息  0系统 2订单 3促销
     */
    public static final int Type_Msg_System = 0;
    /**
     * Message type 1 has no constant; order and promotion messages are 2 and 3.
     */
    public static final int Type_Msg_Order = 2;
    public static final int Type_Msg_Special = 3;

    /**
     * 支付状态   0 支付等待  1支付失败  2 取消支付  3支付成功
     */
    public static final int Type_PayState_Waiting = 0;
    public static final int Type_PayState_Fail = 1;
    public static final int Type_PayState_Cancel = 2;
    public static final int Type_PayState_Success = 3;

    /**
     * 添加商品更改商品数量，1 添加商品 0 不添加商品
     */
    public static final int Type_Add_Goods = 1;
    public static final int Type_UnAdd_Goods = 0;

    /**
     * 配送方式 1 自提  2 送货上门
     */
    public static final int Type_Delivery_Self = 1;
    public static final int Type_Delivery_Home = 2;

    /**
     * 订单状态 1 提货未完成 2 打包完成
     */

    public static final int Type_Sorting_Incomplete = 1;
    public static final int Type_Sorting_Completed = 2;
    /**
     * Order_Wt_Type and Order_His_Type are 0 and 1, a separate pair from the sorting states 1 and
     * 2 just above.
     */
    public static final int Order_Wt_Type = 0;
    public static final int Order_His_Type = 1;

    /**
     * 筛选优惠券类型 -1 是显示所有优惠券
     */
    public static final int Type_Coupon_All = -1;
    /**
     * Coupon filter codes 0 to 2 select one state each, while -1 above asks for all of them.
     */
    public static final int Type_Coupon_Unuse = 0;
    public static final int Type_Coupon_Used = 1;
    public static final int Type_Coupon_Over = 2;

    /**
     * Photo step codes 1 to 3 differ from each other, so one code identifies one step.
     */
    public static final int Result_Take_Photo = 1;
    public static final int Result_Pick_Photo = 2;
    public static final int Result_Crop_Photo = 3;

    /**
     * Banner types are the strings "0" and "1", unlike the numeric codes elsewhere in this class.
     */
    public static final String Banner_Store = "0";
    public static final String Banner_Restaurant = "1";

    public static final String Result = "Result";

    /**
     * Action names whose values equal their own field names.
     */
    public static final String Action_Login = "Action_Login";
    public static final String Action_Logout = "Action_Logout";
    public static final String Action_Register = "Action_Register";
    public static final String Action_ForgetPassword = "Action_ForgetPassword";
    public static final String Action_Location = "Action_Location";
    public static final String Action_WeixinPay = "Action_WeixinPay";
    public static final String Action_AliPay = "Action_AliPay";
    public static final String Action_UnionPay = "Action_UnionPay";


    /**
     * Data-fetch results reuse 1 and -1, as State_OK and State_Error do.
     */
    public static final int GetData_NO = -1;
    public static final int GetData_OK = 1;


    public static final String IsVerify = "IsVerify";

    /**
     * 附近店铺  0 最近 1 评价优先
     */
    public static final int Search_Store_Recent = 0;
    public static final int Search_Store_CommentsPriority = 1;

    /**
     * 搜索列表项
     * Pro_Search_Store     搜索店铺
     * Pro_Search_Product     搜索商品
     */
    public static final String Pro_Search_Store = "Pro_Search_Store";
    public static final String Pro_Search_Product = "Pro_Search_Product";


    /**
     * Search_Store and Search_Product are 0 and 1, separate from the Pro_Search_ strings above
     * that name the same two searches.
     */
    public static final int Search_Store = 0;
    public static final int Search_Product = 1;


    /**
     * 侧滑菜单返回项
     * Pro_BaseInfo                 Drawer基本信息
     * Pro_Advertising              Drawer底部广告图
     */
    public static final String Pro_BaseInfo = "Pro_BaseInfo";
    public static final String Pro_Advertising = "Pro_Advertising";
    public static final String Pro_Fail = "Pro_Fail";
    /**
     * Pro_Error, Pro_OtherError, Pro_ParamsError, Pro_DataError and Pro_TokenTimeout are the
     * property names BaseService.handleOtherStatus fires, each carrying the reply's msg as the new
     * value.
     */
    public static final String Pro_Error = "Pro_Error";
    public static final String Pro_OtherError = "Pro_OtherError";
    public static final String Pro_ParamsError = "Pro_ParamsError";
    public static final String Pro_DataError = "Pro_DataError";
    public static final String Pro_TokenTimeout = "Pro_TokenTimeout";
    public static final String Pro_CaiXiList = "Pro_CaiXiList";


    /**
     * 消息处理返回Action
     * Pro_Msg_System       系统
     * Pro_Msg_Order        订单
     * Pro_Msg_Special      特价
     */
    public static final String Pro_Msg_System = "Pro_Msg_System";
    public static final String Pro_Msg_Order = "Pro_Msg_Order";
    public static final String Pro_Msg_Special = "Pro_Msg_Special";
    public static final String All_Merchaces_Success = "All_Merchaces_Success";

    /**
     * 购物车返回
     */
    public static final String Pro_ChangeNum_Success = "Pro_ChangeNum_Success";
    public static final String Pro_Store_Recent = "Pro_Store_Recent";
    public static final String Pro_Store_CommentsPriority = "Pro_Store_CommentsPriority";
    public static final String Pro_Type_Shopcar_Self = "Pro_Type_Shopcar_Self";
    public static final String Pro_Type_Shopcar_Home = "Pro_Type_Shopcar_Home";
    public static final String Pro_AddPay_Order = "Pro_AddPay_Order";
    public static final String Pro_AddPay_Shopcar = "Pro_AddPay_Shopcar";
    public static final String Pro_OrderDelite = "Pro_OrderDelite";

    public static final String Search_Source_Success = "Search_Source_Success";
    public static final String Search_Merchaces_Success = "Search_Merchaces_Success";
    public static final String Store_AllMrList_Success = "Store_AllMrList_Success";
    public static final String Store_GeneralMrList_Success = "Store_GeneralMrList_Success";
    public static final String Store_SaleMrList_Success = "Store_SaleMrList_Success";
    public static final String Order_Delete_Success = "Order_Delete_Success";
    public static final String CaiFan_Data = "CaiFan_Data";
    public static final String CanGuan_Data = "CanGuan_Data";

    /**
     * 最新优惠，全部优惠,我的优惠券
     */


    public static final String Get_Coupon_Success = "Get_Coupon_Success";
    /**
     * 我发布的商品
     */
    public static final String AddProductGetAll = "AddProductGetAll";
    public static final String GetResInfo = "GetResInfo";
    public static final String GetFinishedOrder_Success = "GetFinishedOrder_Success";
    public static final String GetUnfinishedOrder_Success = "GetUnfinishedOrder_Success";
    public static final String Orders_Meger_Success = "Orders_Meger_Success";
    public static final String GetCouponResultSuccess = "GetCouponResultSuccess";

    public static final String GetStoreInfo = "GetStoreInfo";
    public static final String SetStoreImageOK = "SetStoreImageOK";
    public static final String GetStoreProductSuccess = "GetStoreProductSuccess";
    public static final String StoreImg = "StoreImg";

    public static final String GetPurchaseSearchResultSuccess = "GetPurchaseSearchResultSuccess";
    public static final String GetPurchaseProductSuccess = "GetPurchaseProductSuccess";
    public static final String GetAllPurchaseProductSuccess = "GetAllPurchaseProductSuccess";
    public static final String GetSpecialOfferSuccess = "GetSpecialOfferSuccess";
    public static final String GetNowStoreInfoSuccess = "GetNowStoreInfoSuccess";
    public static final String GetNowRestaurantInfoSuccess = "GetNowRestaurantInfoSuccess";
    public static final String GetStoreCircleSuccess = "GetStoreCircleSuccess";
    public static final String GetHotStoreSuccess = "GetHotStoreSuccess";
    public static final String GetHotSpotSuccess = "GetHotSpotSuccess";
    public static final String GetStoreGoodSuccess = "GetStoreGoodSuccess";
    public static final String GetCollectStoreSuccess = "GetCollectStoreSuccess";
    public static final String Order_HisList_Success = "Order_HisList_Success";
    public static final String Order_WtList_Success = "Order_WtList_Success";
    public static final String Order_MrList_Success = "Order_MrList_Success";
    /**
     * Order_HomeList_Success and Order_SelfList_Success hold text beginning "Orde_" rather than
     * their field names, so matching on the literal field name would miss them; compare against
     * the constants.
     */
    public static final String Order_HomeList_Success = "Orde_HomeList_Success";
    public static final String Order_SelfList_Success = "Orde_SelfList_Success";
    public static final String Order_HomeEdList_Success = "Order_HomeEdList_Success";
    public static final String Order_SelfEdList_Success = "Order_SelfEdList_Success";
    public static final String ShowGuide = "ShowGuide";
    public static final String Order_UpStates_Success = "Order_UpStates_Success";

    public static final String Up_Load_Image = "Up_Load_Image";

}
