package com.daltalia.server;

import static org.junit.Assert.assertTrue;

import com.daltalia.service.HanNongSite;
import java.io.File;
import java.io.FileOutputStream;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpServerSanityTest {
    @Test
    public void sanity() throws Exception {
        Server s = Server.start(18399);
        try {
            String base = "http://127.0.0.1:18399/hannong/";
            String r = HanNongSite.getInstance().httpRequest(base + "role/Login.hoyip?behavior=Login&username=13800000001&password=123456");
            System.out.println(r);
            JSONObject d = new JSONObject(r).getJSONObject("data");
            String a = "&userid=" + d.getString("userid") + "&tokenid=" + d.getString("tokenid");
            System.out.println(HanNongSite.getInstance().httpRequest(base + "basic/StoreInit.hoyip?behavior=ReplaceStoreInfo&nickname=老张" + a));
            System.out.println(HanNongSite.getInstance().httpRequest(base + "storema/MerchanceMA.hoyip?behavior=StoreMSG" + a));
            byte[] png = EntityUtils.toByteArray(HanNongSite.getInstance().getHttpClient().execute(new org.apache.http.client.methods.HttpGet(base + "img/x.png")).getEntity());
            System.out.println("png " + png.length);
            File f = File.createTempFile("up", ".png");
            try (FileOutputStream o = new FileOutputStream(f)) { o.write(png); }
            MultipartEntity e = new MultipartEntity();
            e.addPart("file", new FileBody(f));
            HttpPost post = new HttpPost(base + "toolutils/UploadImg.hoyip?behavior=uploadimage" + a);
            post.setEntity(e);
            String up = EntityUtils.toString(HanNongSite.getInstance().getHttpClient().execute(post).getEntity());
            System.out.println(up);
            assertTrue(up.contains("\"status\":1"));
            System.out.println(HanNongSite.getInstance().httpRequest(base + "basic/StoreInit.hoyip?behavior=updateStoreImgurl&fileid=1" + a));
            System.out.println("smsCode " + s.smsCode("x"));
        } finally {
            s.stop();
        }
        Server s2 = Server.start(18399);
        s2.stop();
    }
}
