/*
 * Stand-in for the Renren SDK's asynchronous API (social services are not rebuilt here). Each call
 * answers on its own thread, as the real API does: publishPhoto reads the picture, publishFeed
 * needs the feed's text.
 */
package com.renren.android.sdk;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class AsyncRenren {
	public AsyncRenren(Renren renren) {
	}

	public void publishPhoto(final PhotoUploadRequestParam param,
			final AbstractRequestListener<PhotoUploadResponseBean> listener) {
		new Thread(new Runnable() {
			public void run() {
				File file = param.getFile();
				if (file == null || !file.isFile() || !file.canRead()) {
					listener.onFault(new IOException("can't read " + file));
					return;
				}
				listener.onComplete(new PhotoUploadResponseBean("photos/" + file.getName()));
			}
		}).start();
	}

	public void publishFeed(final FeedPublishRequestParam param,
			final AbstractRequestListener<FeedPublishResponseBean> listener, boolean async) {
		new Thread(new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(param.getDescription())) {
					listener.onRenrenError(new RenrenError(null));
					return;
				}
				listener.onComplete(new FeedPublishResponseBean(System.currentTimeMillis()));
			}
		}).start();
	}
}
