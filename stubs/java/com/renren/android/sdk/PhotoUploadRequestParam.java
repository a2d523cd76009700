/* Stand-in for the Renren SDK's photo upload parameters. */
package com.renren.android.sdk;

import java.io.File;

public class PhotoUploadRequestParam {
	private File file;

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
