/*
 * Shows a download dialog for an application package. download fetches the file through
 * FileDownloader on a new thread and sends each progress size to handler, which updates the bar
 * and percent text on the thread that built the dialog. When progress reaches the maximum, the
 * update button becomes clickable and installs the saved file. Any failure shows a toast and
 * dismisses the dialog. download must be called after the dialog is shown, because it uses
 * progressBar, which is set in onCreate.
 */
package com.zalriro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriro.service.DownloadProgressListener;
import com.zalriro.service.FileDownloader;
import com.zalriro.utils.AppUtils;
import com.zensania.core.R;

import java.io.File;

@SuppressLint("HandlerLeak")
public class UpdateApplicationDialog extends Dialog {
	private Activity mContext;
	private Button update;
	private TextView resultView;
	private ProgressBar progressBar;
	private String filePath;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries the downloaded size under "size", and -1 means the download failed.
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(msg.getData().getInt("size"));
				// Float division avoids an integer result of 0. With max 2000 and progress 500,
				// num is 0.25 and the text shows 25%.
				float num = (float) progressBar.getProgress() / progressBar.getMax();
				int result = (int) (num * 100);
				resultView.setText(result + "%");
				// Only an exact match with the maximum enables installing.
				if (progressBar.getProgress() == progressBar.getMax()) {
					update.setClickable(true);
					update.setText(R.string.str_update);
				}
				break;
			case -1:
				// 下载失败
				Toast.makeText(mContext, R.string.str_connect_weak, Toast.LENGTH_SHORT).show();
				dismiss();
				break;
			default:
				break;
			}
		};
	};
	
	public UpdateApplicationDialog(Activity context) {
		super(context, R.style.Full_Dialog);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.update_application);
		
		progressBar = (ProgressBar) findViewById(R.id.progress);
		resultView = (TextView) findViewById(R.id.result);
		
		update = (Button) findViewById(R.id.update);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.chmod("644", filePath);
				AppUtils.InstallApp(mContext, filePath);
				dismiss();
			}
		});
		// Must follow setOnClickListener, which makes the view clickable again.
		update.setClickable(false);
		update.setText(R.string.str_downloading);
	}
	
	public void download(final String path, final File savedir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileDownloader loader = new FileDownloader(mContext, path, savedir, 1);
					// filePath is written on this thread and read later by the update click. That
					// click can't happen before progress reaches the maximum and the button
					// becomes clickable.
					filePath = loader.getFilePath();
					progressBar.setMax(loader.getFileSize());
					try {
						loader.download(new DownloadProgressListener() {
							@Override
							public void onDownloadSize(int size) {
								Message msg = new Message();
								msg.what = 1;
								msg.getData().putInt("size", size);
								handler.sendMessage(msg);
							}
						});
					} catch (Exception e) {
						// The inner catch covers the transfer, and the outer one covers creating
						// the loader and reading the file size. Both report -1.
						handler.obtainMessage(-1).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(-1).sendToTarget();
				}
			}
		}).start();
	}
	
}
