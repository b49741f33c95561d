/*
 * Holds the server's request URLs as constants built on one base address, and wraps one shared
 * Apache HttpClient used to call them. Callers reach the single object through getInstance. On
 * first use it builds a client with a thread-safe connection manager for http and https, with
 * connect and read limits set from TimeOut. generateRequestUrl builds query strings from
 * alternating key and value arguments. httpRequest sends a GET and httpPost sends a multipart
 * POST; both read the reply as UTF-8 text, while httpRequestToByte reads raw bytes. dispose shuts
 * the connection manager down and clears the client, after which the request methods cannot run.
 */
package com.daltalia.service;

import com.daltalia.log.Log;
import com.daltalia.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Combines two roles: a table of endpoint constants, which needs no instance, and a lazily created
 * holder for the shared client, which the instance methods use.
 */
public class HanNongSite {

    /**
     * The base address comes from the system property hannong.site when it is set, and from the
     * built-in default otherwise. Every constant below is concatenated from it once, at class
     * load, so the property must be set before this class is first used. Its value must also end
     * with a slash, because the paths are appended without one.
     */
    public static final String Site = System.getProperty("hannong.site", "http://203.0.113.10:8080/hannong/");
    public static final String HelpCenter = Site+"pages/admin/helpapp.hoyip";
    public static final String NewsDetail = Site+"pages/admin/newsapp.hoyip";
    /**
     * Most constants already carry a query string with a behavior parameter. For these,
     * generateRequestUrl joins further pairs with & instead of adding a second ?.
     */
    public static final String Login = Site + "role/Login.hoyip?behavior=Login"; // 用户登录
    public static final String Register = Site + "role/Reg.hoyip?behavior=register"; // 用户注册
    public static final String GetValiCode = Site + "role/Reg.hoyip?behavior=sendphonevalicode"; // 获取注册验证码
    public static final String GetMsg = Site + "basic/Toer.hoyip?behavior=getMsg"; // 获取站内消息
    public static final String GetUnreadMun = Site + "basic/Toer.hoyip?behavior=msgTys"; // 获取消息壮态
    public static final String ChangeMsgState = Site + "basic/Toer.hoyip?behavior=upMsgState"; // 将站内消息改为已读
    public static final String GetOrNum = Site + "basic/Toer.hoyip?behavior=getNum"; // 获取订单及购物车个数
    public static final String YzPhone = Site + "basic/Toer.hoyip?behavior=yzPhone"; // 获取验证码
    public static final String VerifyPhone = Site + "basic/Toer.hoyip?behavior=verifyPhone"; //验证手机号
    public static final String BindNewPhone = Site + "basic/Toer.hoyip?behavior=chaPhone"; //绑定新的手机号
    public static final String SaveDevice = Site + "basic/Toer.hoyip?behavior=svDevi"; // 保存设备标识
    public static final String GetUiList = Site + "basic/Toer.hoyip?behavior=getUiList"; // 获取个人信息
    public static final String UpFeedBack = Site + "basic/Toer.hoyip?behavior=bcSugest"; // 保存反馈信息
    public static final String AlterAvator = Site + "basic/Toer.hoyip?behavior=alterAvator"; // 修改头像
    public static final String AlterPwd = Site + "basic/Toer.hoyip?behavior=chaPwdNoVa"; // 修改密码
    public static final String Forgetpwd = Site+"bcpswd.hoyip?behavior=chpwd"; //重制密码
    public static final String GetOrder = Site + "basic/Toer.hoyip?behavior=getOrder"; // 获取订单
    public static final String OrderEvaluation = Site + "basic/Toer.hoyip?behavior=ResPL"; // 订单评论
    public static final String Logout = Site + "index.hoyip?behavior=Logout"; // 用户登出
    public static final String UploadImage = Site + "toolutils/UploadImage.hoyip?behavior=uploadimage"; // 上传图片
    public static final String SearchAllMerchaces = Site + "basic/Toer.hoyip?behavior=searchAllMerchaces"; // 搜索所有商品

    public static final String GetStoreCircle=Site+"search/GetDistrict.hoyip?behavior=disList"; //获取商圈列表

    /**
     * Unlike its neighbours, this constant is not built from Site and holds only a bare code
     * string.
     */
    public static final String Self = "4"; // 超级管理员

    public static final String Search = Site+"search/Search.hoyip?behavior=search"; //查询关键字
    public static final String GetStoreInfo=Site+"search/GetStore.hoyip?behavior=GetStoreInformation"; //查询商圈所包含的门店
    public static final String GetBustAndEasyTime=Site+""; //获取每天忙闲时间
    public static final String GetDistrictStore=Site+"search/GetStore.hoyip?behavior=GetDsitrictStore"; //获取附近的档口
    public static final String GetMerchanceByStore=Site+"search/GetMerchance.hoyip?behavior=GetMerchanceByStoreId"; //获取附近的货品
    public static final String GetSpecialOfferDataList=Site+"search/GetMerchance.hoyip?behavior=speaMrListToday";//获取弹出档口优惠时间接口
    public static final String UploadImg=Site+"toolutils/UploadImg.hoyip?behavior=uploadimage"; //上传图片
    public static final String InitStoreInfo= Site+"basic/StoreInit.hoyip?behavior=InitStoreInfo"; //获取摊主个人信息
    public static final String InitRestaurant=Site+"basic/RestaurantInit.hoyip?behavior=InitRestaurant"; //获取餐厅个人信息
    public static final String ReplaceStoreInfo= Site+"basic/StoreInit.hoyip?behavior=ReplaceStoreInfo"; //提交摊主个人信息
    public static final String ReplaceResInfo= Site+"basic/RestaurantInit.hoyip?behavior=ReplaceResInfo"; //提交餐厅个人信息
    public static final String UpStoreImage=Site+"basic/StoreInit.hoyip?behavior=updateStoreImgurl"; //提交用户头像
    public static final String SearchSource= Site+"storema/SpecialOfferMA.hoyip?behavior=searchSource"; //获取货物
    public static final String GetRestaurantBanner=Site+"basic/RestaurantBanner.hoyip?behavior=getBanner"; //获取画廊数据
    public static final String GetBanner=Site+"basic/StoreBanner.hoyip?behavior=getBanner"; //获取画廊数据
    public static final String GetHotStore=Site+"basic/HotStore.hoyip?behavior=getHotStore"; //获取热门档口
    public static final String GetStoreNews=Site+"basic/StoreNews.hoyip?behavior=GetNews"; //获取店铺动态列表
    public static final String GetRestaurantNews=Site+"basic/RestaurantNews.hoyip?behavior=GetNews"; //获取餐厅动态列表
    public static final String GetStoreProductList=Site+"basic/StomerMA.hoyip?behavior=InitSource"; //获取商品列表
    public static final String GetNowUserResInfo=Site+"search/GetStore.hoyip?behavior=ResMSG"; //获取顾客个人信息
    public static final String GetNowUserStoreInfo=Site+"storema/MerchanceMA.hoyip?behavior=StoreMSG"; //获取顾客个人信息
    public static final String GetShoppingCar=Site+"order/shopcar.hoyip?behavior=shopMerchances"; //获取购物车信息
    public static final String GetStoreAllMrList=Site+"storema/MerchanceMA.hoyip?behavior=managerA"; //获取当前货品列表
    public static final String DelOrderCoupon=Site+"order/orderr.hoyip?behavior=cleaUsrPre"; //删除订单优惠券
    public static final String DelOrder=Site+"order/orderr.hoyip?behavior=deleteOrder"; //删除订单
    public static final String GetOrderHisList=Site+"order/orderr.hoyip?behavior=HisList"; //获取所有已经结束的订单
    public static final String GetOrderWtList=Site+"order/orderr.hoyip?behavior=wtList"; //获取所有未完成的订单
    public static final String GetOrderMrList=Site+"order/orderr.hoyip?behavior=mrList"; //获取订单中所有的货品
    public static final String GetTodayMoney=Site+"order/OrderMerge.hoyip?behavior=todayIn"; //获取门店今天订单总计金额
    public static final String GetAllMerchaces=Site+"basic/Toer.hoyip?behavior=allMerchaces"; //获取所有的货品
    public static final String GetOrderList=Site+"order/OrderMerge.hoyip?behavior=OrderList"; //获取订单列表
    public static final String MerchanceAdd=Site+"storema/MerchanceMA.hoyip?behavior=Add"; //货品添加
    public static final String GetFinishedOrder=Site+"order/OrderMerge.hoyip?behavior=uedResturs"; //获取订单列表
    public static final String GetOrderAllMrList=Site+"order/OrderMerge.hoyip?behavior=ALLMrList"; //获取订单中所有的货品
    public static final String GetMegerOrders=Site+"order/OrderMerge.hoyip?behavior=MegerOrders"; //获取合并订单
    public static final String GetAllProduct=Site+"storema/MerchanceMA.hoyip?behavior=managerA"; //获取商家所有的货品
    public static final String GetUnfinishedOrder=Site+"order/OrderMerge.hoyip?behavior=uedResturs"; //获取订单
    public static final String GetFinishedTime=Site+"order/OrderMerge.hoyip?behavior=imeList"; //获取完成时间段
    public static final String GetEdOrders=Site+"order/SendList.hoyip?behavior=edOrders"; //获取发货单列表
    public static final String GetResInfo=Site+"order/OrderMerge.hoyip?behavior=restunMsg"; //获取订单中的顾客信息
    public static final String UpOrDate=Site+"order/SendList.hoyip?behavior=update"; //修改发货单日期
    public static final String StoreProductShanChu= Site+"storema/MerchanceMA.hoyip?behavior=Del"; //删除货品
    public static final String StoreProductUpADown=Site+"storema/MerchanceMA.hoyip?behavior=upAdown"; //上架或者下架货品
    public static final String GetAllUsualProduct=Site+"basic/Toer.hoyip?behavior=allMerchacesCon"; //或者常购买的商品
    public static final String PurchaseSearchResult=Site+"basic/Toer.hoyip?behavior=searchAllMerchacesCon"; //搜索常购买的商品
    public static final String AddUsualProduct=Site+"restaurant/commonmerc.hoyip?behavior=AddCommonMerch"; //添加常购买的商品
    public static final String DeliteUsualProduct=Site+"restaurant/commonmerc.hoyip?behavior=Del"; //删除常购买的商品
    public static final String GetPurchaseProduct=Site+"search/GetMerchance.hoyip?behavior=usuallyMer"; //或者常购买的商品
    public static final String CreatOrder=Site+"order/shopcar.hoyip?behavior=CreOrders"; //创建订单
    public static final String GetCounponList=Site+"basic/coupons.hoyip?behavior=onsList"; //获取优惠卷列表
    public static final String ChangeProductInfos=Site+"storema/MerchanceMA.hoyip?behavior=UpdateAll";
    public static final String GetCouponNowList=Site+"basic/coupons.hoyip?behavior=usingOns"; //获取优先正在使用的优惠卷列表
    public static final String AddToShopCar=Site+"order/shopcar.hoyip?behavior=AddToCar"; //添加货品到购物车
    public static final String ChangeNumShoppingCar=Site+"order/shopcar.hoyip?behavior=changeBuynum"; //修改购物车货品数量
    public static final String DeleteFromShopCar=Site+"order/shopcar.hoyip?behavior=DeleteOneFromCar"; //将货品从购物车删除
    public static final String GetCollectStrore=Site+"search/GetStore.hoyip?behavior=GetSaveStore"; //获取收藏的店铺
    public static final String SaveStore=Site+"search/GetStore.hoyip?behavior=SaveStore"; //收藏与取消收藏店铺
    public static final String AddPay=Site+"order/orderr.hoyip?behavior=addPay"; //添加支付
    public static final String UpOrState=Site+"order/orderr.hoyip?behavior=upOrState"; //修改订单转态
    public static final String VerifyStore=Site+"basic/StoreInit.hoyip?behavior=verifyStore"; //获取摊主认证信息
    public static final String ReplaceStorePhone=Site+"basic/StoreInit.hoyip?behavior=ReplaceStorePhone"; //提交摊手机号
    public static final String VerifyRes=Site+"basic/RestaurantInit.hoyip?behavior=verifyRestaurant"; //认证餐厅

    /**
     * 支付宝
     */
    public final static String AliPay = Site + "common/alipay/AlipayRequest.hoyip?behavior=alipayrequest";

    /**
     * 微信支付
     */
    public final static String WeChatPay = Site + "pay/wx/MyWxpay.hoyip?behavior=exrepwn";

    /**
     * 银联支付
     */
    public final static String YlPay = Site + "pay/YL/YlPay.hoyip?behavior=getTn";
    /**
     * Same getTn behavior as YlPay, but sent to a separate test path.
     */
    public final static String YlPayTest = Site + "pay/YL/YlPayTest.hoyip?behavior=getTn";

    /**
     * 连接超时毫秒
     */
    public static int TimeOut = 10 * 1000;
    /**
     * Created once in the constructor and shared by every request method. It is set to null only
     * by dispose.
     */
    private DefaultHttpClient mHttpClient;

    /**
     * getInstance keeps returning this same object after dispose, with its client field then null.
     */
    private static HanNongSite instance;

    /**
     * Creates the object on the first call and returns the same one on every later call.
     */
    public static HanNongSite getInstance() {
        if (instance == null) {
            instance = new HanNongSite();
        }
        return instance;
    }

    private HanNongSite() {
        // Both the connect wait and the socket read wait are set to TimeOut, which is 10 000 ms
        // unless changed. TimeOut is read at this point, so a later change reaches requests only
        // through the per-request settings in the request methods.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TimeOut);
        HttpConnectionParams.setSoTimeout(params, TimeOut);
        // Registers plain sockets on port 80 for http and the library's default SSL socket factory
        // on port 443 for https. URLs with either scheme can then be executed.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        // ThreadSafeClientConnManager lets several threads execute through this one client at the
        // same time, which a shared singleton needs.
        mHttpClient = new DefaultHttpClient(
                new ThreadSafeClientConnManager(params, schemeRegistry), params);
    }

    /**
     * Returns the shared client, or null once dispose has run.
     */
    public HttpClient getHttpClient() {
        return mHttpClient;
    }

    /**
     * Closes all pooled connections and drops the client. The null check makes a second call do
     * nothing.
     */
    public void dispose() {
        if (mHttpClient != null) {
            mHttpClient.getConnectionManager().shutdown();
            mHttpClient = null;
        }

    }

    /**
     * 拼接请求URL
     *
     * @param url
     * @param sso
     *            未使用
     * @param params
     *            格式：key1, value1, key2, value2,...keyN, ValueN
     * @return 拼接后的URL，url为null时返回空字符串
     */
    public static synchronized String generateRequestUrl(String url,
                                                         boolean sso, String... params) {
        // The sso flag is never read. A null url gives an empty string, whatever params are
        // passed.
        String result = "";
        if (url == null) {
            result = "";
        } else {
            result = url;

            // Fewer than two params leave the url unchanged. Params must come in key and value
            // pairs, because the loop reads params[i + 1] for each even i.
            if (params != null && params.length >= 2) {
                if (!result.contains("?")) {
                    result += "?";
                }

                // Example: GetMsg with ("page", "1", "size", "10") already contains ?, so none is
                // added. Each pair gets & first, giving ...?behavior=getMsg&page=1&size=10. Keys
                // and values are inserted exactly as given.
                for (int i = 0; i < params.length; i += 2) {
                    // No separator is added right after a fresh ? or a trailing &. So a bare url
                    // becomes url?key=value and not url?&key=value.
                    if (!result.endsWith("?") && !result.endsWith("&")) {
                        result += "&";
                    }

                    result += params[i] + "=" + params[i + 1];
                }
            }
        }

        return result;
    }

    /**
     * 拼接请求URL
     *
     * @param url
     * @param params
     *            格式：key1, value1, key2, value2,...keyN, ValueN
     * @return 拼接后的URL，url为null时返回空字符串
     */
    public static synchronized String generateRequestUrl(String url,
                                                         String... params) {
        // Delegates with sso set to true, which the three-argument form ignores. Both methods lock
        // the class, and the lock is reentrant, so the nested call does not block.
        return generateRequestUrl(url, true, params);
    }

    /**
     * 使用get方式通过url读取文本内容
     * @param url
     * @return 响应文本，读取出错时返回已读取的部分
     * @throws ClientProtocolException
     * @throws IOException
     */
    public String httpRequest(String url) throws ClientProtocolException,
            IOException {

        BufferedReader reader = null;
        HttpGet httpRequest = null;
        // Collects the body text. It is returned even when reading stops partway, so callers may
        // get a truncated reply.
        StringBuffer buf = new StringBuffer();

        try {
            // 获得HttpGet对象
            httpRequest = new HttpGet(url);
            // The timeouts are set again on this request's own params, so the current TimeOut
            // value applies even if it changed after the client was built.
            HttpParams params = httpRequest.getParams();
            HttpConnectionParams.setConnectionTimeout(params, TimeOut); // 连接超时
            HttpConnectionParams.setSoTimeout(params, TimeOut);

            // 请求HTTP
            HttpResponse httpResponse = mHttpClient.execute(httpRequest);
            // 读取响应内容
            String line = "";
            // This inner try only covers reading the body: read failures are logged and the
            // partial text is returned. A failure in execute itself is not caught and reaches the
            // caller as an IOException.
            try {
                // A reply without an entity fails on getContent here. That failure is caught below
                // and yields an empty string.
                reader = new BufferedReader(new InputStreamReader(httpResponse
                        .getEntity().getContent(), Charset.forName("utf-8")));

                // readLine drops line terminators, so a body of several lines comes back joined
                // without newlines.
                while ((line = reader.readLine()) != null) {
                    buf.append(line);
                }
            } catch (Exception e) {
                Log.e("httpRequest", e);
            }
        } finally {
            // Aborting ends the request and frees its connection on every path, including after a
            // partial read, so no pooled connection stays held.
            if (httpRequest != null) {
                httpRequest.abort();
            }

            // reader is still null if execute threw, so close is attempted only when the body
            // stream was actually opened.
            if (reader != null) {
                reader.close();
            }
        }

        return buf.toString();

    }

    /**
     * 使用POST方式请求url并返回结果
     *
     * @param url
     * @param params
     *            字符串数组，例如：key,value,key,value ...
     * @return 响应文本，读取出错时返回已读取的部分
     * @throws ClientProtocolException
     * @throws IOException
     */
    public String httpPost(String url, String... params)
            throws ClientProtocolException, IOException {
        BufferedReader reader = null;
        HttpPost httpRequest = null;
        StringBuffer buf = new StringBuffer();

        try {
            // 获得HttpPost对象
            httpRequest = new HttpPost(url);
            HttpParams httpParams = httpRequest.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TimeOut); // 连接超时
            HttpConnectionParams.setSoTimeout(httpParams, TimeOut);

            // With fewer than two params no entity is set, and the POST goes out with an empty
            // body. Otherwise each pair becomes one form part whose value is sent as a UTF-8
            // string; for example ("phone", "123") gives a part named phone.
            if (params != null && params.length >= 2) {
                MultipartEntity multiPartEncoding = new MultipartEntity();

                // Params must come in pairs, because each step reads params[index + 1].
                for (int index = 0; index < params.length; index += 2) {
                    multiPartEncoding.addPart(params[index], new StringBody(
                            params[index + 1], Charset.forName("utf-8")));
                }
                httpRequest.setEntity(multiPartEncoding);
            }

            // 取得内容数据
            HttpResponse httpResponse = HanNongSite.getInstance().getHttpClient()
                    .execute(httpRequest);
            // 读取响应内容
            String line = "";
            // As in httpRequest, only read failures are swallowed and logged. The partial text
            // gathered so far is returned.
            try {
                reader = new BufferedReader(new InputStreamReader(httpResponse
                        .getEntity().getContent(), Charset.forName("utf-8")));

                while ((line = reader.readLine()) != null) {
                    buf.append(line);
                }
            } catch (Exception e) {
                Log.e("httpRequest", e);
            }
        } finally {
            // The request is aborted on every path so its connection is released. The reader is
            // closed after that, and only if it was opened.
            if (httpRequest != null) {
                httpRequest.abort();
            }

            if (reader != null) {
                reader.close();
            }
        }

        return buf.toString();
    }

    /**
     * 使用get方式读取字节内容，仅当状态码为200且Content-Type包含指定类型时返回数据，否则返回null
     */
    public byte[] httpRequestToByte(String url, String containContentType) {
        // Unlike the two text methods, this one never throws an IOException to the caller. Every
        // failure or rejected reply ends in a null result.
        HttpGet httpGet = null;
        try {
            httpGet = new HttpGet(url);
            // The current TimeOut is applied to this request, as in the other request methods.
            HttpParams params = httpGet.getParams();
            HttpConnectionParams.setConnectionTimeout(params, TimeOut); // 连接超时
            HttpConnectionParams.setSoTimeout(params, TimeOut);

            HttpResponse response = getHttpClient().execute(httpGet);

            // Both checks must pass: the status must be exactly 200, and the Content-Type value
            // must contain the given text. For example, "image" matches image/png, while a 304
            // reply or text/html is rejected.
            if (200 == response.getStatusLine().getStatusCode()
                    && response.getEntity().getContentType().getValue()
                    .contains(containContentType)) {
                // The whole body is buffered in memory before being returned, so the result's size
                // is the size of the full response.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                Util.copyFile(response.getEntity().getContent(), os);
                return os.toByteArray();
            }

        } catch (IOException e) {
            // Network and read errors are logged at debug level, and the method falls through to
            // return null.
            Log.d("httpRequestToByte", e);
        } finally {
            // Runs after the early return of data as well, so the connection is released on every
            // path.
            if (httpGet != null) {
                httpGet.abort();
            }
        }

        // Reached on any status other than 200, on a non-matching content type, or after a caught
        // IOException.
        return null;
    }
}
