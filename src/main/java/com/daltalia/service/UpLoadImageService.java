/*
 * Uploads an image file and sets a store image, each on a background AsyncTask that reports its
 * result through fire. The upload posts a multipart body whose output stream is wrapped to count
 * bytes as they are written. It publishes progress each time the buffer fills and once at the end,
 * and turns the first entry of the reply's data into an ImageModel. The store-image call sends a
 * file id with the user's credentials as a plain request. Any exception while parsing a reply,
 * including the null one left by a failed request, fires Pro_Error.
 */
package com.daltalia.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.ImageModel;
import com.daltalia.model.User;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpLoadImageService extends BaseService {

	/* 上传图片 */
	public void asyncUpLoadImage(final String filepath) {
		new AsyncTask<Void, String, String>() {
			// 已写入上传流的字节数
			private int mUploadLength;

			@SuppressWarnings("deprecation")
			@Override
			protected String doInBackground(Void... params) {
				String data = null;
				try {
					MultipartEntity entity = new MultipartEntity() {
						@Override
						public void writeTo(OutputStream outstream)
								throws IOException {
							BufferedOutputStream os = new BufferedOutputStream(
									outstream) {
								@Override
								public synchronized void write(byte[] buffer,
										int offset, int length)
										throws IOException {
									// count and buf are BufferedOutputStream's own fields. When
									// the buffer is already full, the total is published before
									// this chunk is added, so the value excludes the bytes of this
									// call.
									if (count >= buf.length) {
										publishProgress(
												"update_progress",
												String.valueOf(mUploadLength));
									}
									mUploadLength += length;
									super.write(buffer, offset, length);
								}

								@Override
								public synchronized void write(int oneByte)
										throws IOException {
									super.write(oneByte);
									mUploadLength += 1;
								}
							};
							// The parent writes every part through the counting stream. The final
							// publish then reports the full total, and flush pushes out bytes
							// still held in the buffer before close.
							super.writeTo(os);
							publishProgress(
									"update_progress",
									String.valueOf(mUploadLength));
							os.flush();
							os.close();
						}
					};

					// The file part is added only for a non-empty path to an existing file;
					// otherwise the post is sent with no parts.
					if (!TextUtils.isEmpty(filepath)) {
						File file = new File(filepath);
						if (file.exists()) {
							entity.addPart("file", new FileBody(file));
						}
					}
					
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					
					String url = HanNongSite.generateRequestUrl(
							HanNongSite.UploadImg,
							new String[] {"userid",user.mUserID, "tokenid",user.mTokenID});
					HttpClient client = HanNongSite.getInstance()
							.getHttpClient();

					client.getParams().setParameter(
							CoreProtocolPNames.PROTOCOL_VERSION,
							HttpVersion.HTTP_1_1);
					HttpPost post = new HttpPost(url);
					post.setEntity(entity);

					HttpResponse response = client.execute(post);
					data = EntityUtils.toString(response.getEntity());
				} catch (Exception e) {
					Log.e("", e);
					android.util.Log.i("message", "出错了" + e.toString());
				}
				return data;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						android.util.Log.i("message", "上传成功");
						JSONArray array = json.optJSONArray("data");
						// Only the first entry of data is used. A missing or empty data array
						// makes the next dereference throw, which ends in Pro_Error.
						JSONObject object = array.optJSONObject(0);
						ImageModel model = new ImageModel();
						model.mImgId = object.optString("id");
						model.mImgUrl = object.optString("url");
						fire("Up_Load_Image", model);
						break;
					default:
						handleOtherStatus(status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					android.util.Log.i("message", "出错了" + e.toString());
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}

	/* 更新店铺头像 */
	public void asyncUpdateStoreImgurl(final String filepath) {

		// Sends filepath as the fileid parameter; no file is read or sent here. Success fires
		// SetStoreImageOK with a null value. Every status other than 1, including -1, goes to
		// handleOtherStatus.
		new AsyncTask<Void, String, String>() {

			private int mUploadLength;

			@Override
			protected String doInBackground(Void... params) {
				String data = null;
				try {
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					String url = HanNongSite.UpStoreImage;

					url = HanNongSite
							.generateRequestUrl(
									url,
									new String[] { "userid", user.mUserID,
											"tokenid", user.mTokenID,
											"fileid", filepath });

					data = HanNongSite.getInstance().httpRequest(url);

				} catch (Exception e) {
					Log.e("", e);
					android.util.Log.i("message", "出错了" + e.toString());
				}
				return data;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:

						fire("SetStoreImageOK", null);
						break;

					default:
						handleOtherStatus(status, json);

						break;
					}

				} catch (Exception e) {
					Log.e("", e);
					android.util.Log.i("message", "出错了" + e.toString());
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}

	@Override
	public void handleOtherStatus(int status, JSONObject json) {
		super.handleOtherStatus(status, json);
	}

}
