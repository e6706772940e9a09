/*
 * Sends a batch of log text as a UTF-8 octet-stream POST to the given URL. It counts as success
 * only when the server answers HTTP 200 with a body equal to "OK", ignoring case. The request is
 * skipped when APNUtil reports no connected network for the shared CommonVars.context.
 */
package cn.uc.paysdk.common.utils;

import cn.uc.paysdk.common.CommonVars;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 日志上传工具类
 */
public class LogUploadUtil {

	/***
	 * 按批次传送日志(联网)
	 * @param host 联网地址
	 * @param entity 日志内容
	 * @return 是否成功
	 */
	public static boolean postLogToRemoteServerByBatch(String host, String entity) {
		boolean isOK = false;
		try {
			// 没有网络,则不作操作
			if (!APNUtil.isNetworkAvailable(CommonVars.context)) {
				return isOK;
			}
			// 为空串则联网成功
			if (entity != null && entity.length() == 0) {
				return true;
			}
			HttpPost httpRequest = new HttpPost(host);
			byte[] data = entity.getBytes("UTF-8");
			ByteArrayEntity byteEntity = new ByteArrayEntity(data);
			byteEntity.setContentType("binary/octet-stream");
			httpRequest.setEntity(byteEntity);
			// Each call makes its own client, and the finally block shuts down its connection
			// manager whether execute returns or throws.
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String retString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					if (retString != null && "OK".equalsIgnoreCase(retString)) {
						isOK = true;
					}
				}
			} finally {
				// 关闭连接，释放未读完的响应
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOK;
	}
}
